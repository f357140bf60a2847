package evrato.quickviz;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * A controller that listens to key events. Essentially, when the <b>K</b>
 * character is pressed, all selected unique spectra are kept permanently
 * by prompting the user to give them a name. Before doing this, a dialog
 * is showed.</p>
 */
public class QVUniqueSpectrumKeyController implements Controller
{
/** Flag indicating whether the listener is working or not. */
private boolean enabled = false;
/** Listener that does the action. */
private KeyAction keyAction = new KeyAction();
/** Reference to QuickViz main window. */
private QuickViz quickviz;
/** Key event associated to this controller. */
private int keyEvent = KeyEvent.VK_K;

/**
 * Builds the key listener.
 * @param quickviz QuickViz main window.
 */
public QVUniqueSpectrumKeyController(QuickViz quickviz)
{
	this.quickviz = quickviz;
}

@Override
public boolean enable()
{
	// Calling enable twice binds the key only once; the return value is the state after the call.
	if(!isEnabled())
	{
		// Bound on the menu bar with WHEN_IN_FOCUSED_WINDOW so K works wherever focus is inside
		// the window.
		InputMap inputMap = quickviz.menuBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = quickviz.menuBar.getActionMap();
		// Modifiers 0 means plain K only. The hashCode key must equal the one used in disable, or
		// the action cannot be removed.
		inputMap.put( KeyStroke.getKeyStroke(keyEvent, 0 ), 
				keyAction.hashCode() );
		actionMap.put(keyAction.hashCode(), keyAction);

		enabled = true;
	}
	
	return enabled;
}

@Override
public void disable()
{
	if(isEnabled())
	{
		InputMap inputMap = quickviz.menuBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = quickviz.menuBar.getActionMap();
		actionMap.remove( keyAction.hashCode() );
		inputMap.remove( KeyStroke.getKeyStroke(keyEvent, 0 ));
		
		enabled = false;
	}
}

@Override
public boolean isEnabled()
{
	return enabled;
}

/**
 * Defines what to do once the key action is triggered. All selected spectra will be
 * processed.
 */
private class KeyAction extends AbstractAction
{
	@Override
	public void actionPerformed(ActionEvent e)
	{
		QVList list = quickviz.getQVList();
		QVListModel model = (QVListModel) list.getModel();
		
		// Previously selected indices
		int[] selection = list.getSelectedIndices();

		// For each selected item, we prompt a message
		for(int index : selection)
		{
			Object element = model.getElementAt(index);
			
			// Only unique spectra are affected
			if(element instanceof QVUniqueSpectrum)
			{
				QVUniqueSpectrum spectrum = (QVUniqueSpectrum) element;
		
				String newName = (String) JOptionPane.showInputDialog(
											quickviz, "New name: ", "Name the spectrum",
							                JOptionPane.QUESTION_MESSAGE, null, null, "Unknown");
                
                // Cancel returns null and leaves the spectrum untouched.
                if(newName != null)
                {
                	// An empty name falls back to the default one
                	if(newName.length() == 0)
                	{
                		newName = "Unknown";
                	}
                	// The row is deselected before removal and reselected after insertion so the
                	// new object stays selected.
                	list.removeSelectionInterval(index, index);
                	model.remove(spectrum);
                	
                	// The new QVSpectrum wraps the same SpectrumView, so renaming changes the view
                	// itself; the wrapper no longer passes the unique-spectrum check.
                	QVSpectrum toBeAdded = new QVSpectrum(spectrum.getSpectrumView());
                	toBeAdded.getSpectrumView().setName(newName);
                	model.insert(index, toBeAdded);
                	
                	list.addSelectionInterval(index, index);
                }
			} //end item is a spectrum
		} // End selection loop
	} // End method
} // End class KeyAction

}
