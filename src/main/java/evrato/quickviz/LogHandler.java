/*
 * Routes java.util.logging records into a LogWindow. A single lazily created handler owns one
 * window and formats each loggable record with SimpleFormatter before appending it as a line.
 * Severe records also raise the window, beep and appear in bold.
 */
package evrato.quickviz;

import java.awt.Toolkit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Log handler that dispose events to the LogWindow.
 */
class LogHandler extends Handler
{
	// Attributes
	private LogWindow window = null;
	private static LogHandler handler = null;
	
	private LogHandler()
	{
		// Set configuration
		setLevel(Level.ALL);
		setFormatter(new SimpleFormatter());
		
		// Create a log window
		if (window == null)
			window = new LogWindow();
	}
	
	protected LogWindow getLogWindow() { return window; }
	
	// Get and create only one instance of this object
	protected static synchronized LogHandler getInstance()
	{
		// Synchronized so that concurrent first calls still build only one handler and therefore
		// only one window.
		if (handler == null)
			handler = new LogHandler();
		return handler;
	}

	// Override methods
	@Override
	public void close() { }
	@Override
	public void flush() { }
	
	@Override
	public void publish(LogRecord record)
	{
		String message = null;
	    if (isLoggable(record))
	    {
	      message = getFormatter().format(record);
	      SimpleAttributeSet attributes = null;
	      // Only SEVERE gets styling; other levels pass null attributes and keep the pane's
	      // default style, and they stay unseen until the window is shown.
	      if (record.getLevel() == Level.SEVERE)
	      {
	    	  window.setVisible(true);
	    	  Toolkit.getDefaultToolkit().beep();
	    	  // Bold text
	    	  attributes = new SimpleAttributeSet();
	    	  attributes.addAttribute(StyleConstants.CharacterConstants.Bold, Boolean.TRUE);
	      }
	      window.addLog(message + "\n", attributes);
	    }
	}
}
