/*
 * Shows log text in a read-only scrollable text pane, appending each message with optional
 * character attributes to the end of the pane's document; the frame can be hidden and disposed,
 * then shown again.
 */
package evrato.quickviz;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

/**
 * Window that display logs issued with the log module.
 */
class LogWindow extends JFrame
{
	// Attributes
	private JTextPane logArea;
	
	// Constructors
	protected LogWindow()
	{
		super("QuickViz Log");
		// SystemLookAndFeel
		try
		{
			// Switches the look and feel for the whole application, not only this frame; on
			// failure the stack trace is printed and the current look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (ClassNotFoundException e) { e.printStackTrace(); }
		catch (InstantiationException e) { e.printStackTrace(); }
		catch (IllegalAccessException e) { e.printStackTrace(); }
		catch (UnsupportedLookAndFeelException e) { e.printStackTrace(); }
		SwingUtilities.updateComponentTreeUI(this);

		setSize(550, 600);
		// Log component
		logArea = new JTextPane();
		logArea.setEditable(false);
		// Adding Scrollbar
		add(new JScrollPane(logArea));

		// Exit
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}
	
	// Methods
	protected void addLog(String logString, SimpleAttributeSet attributes)
	{
		addLogPrivate(logString, attributes);
	}
	
	private void addLogPrivate(String logString, SimpleAttributeSet attributes)
	{
		try
		{
			StyledDocument document = logArea.getStyledDocument();
			// Inserting at the current document length appends, so messages keep their arrival
			// order; null attributes give plain text.
			document.insertString(document.getLength(), logString, attributes);			
		}
		catch (BadLocationException e) { e.printStackTrace(); }
		validate();
	}
	
	protected void hideWindow()
	{
		setVisible(false);
		// Dispose frees native resources; a later showWindow makes the frame displayable again.
		dispose();
	}
	
	protected void showWindow() { setVisible(true); }
}
