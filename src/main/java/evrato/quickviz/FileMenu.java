/*
 * Builds the File menu with three entries: a JPEG export action, a log show/hide action and a quit
 * item. A menu listener relabels the log action each time the menu opens, so the text matches
 * whether the log window is currently visible, and the log action itself toggles that same window.
 * Export picks a target through a save dialog, makes sure the name ends in a JPEG extension and
 * passes it to the application's panel. Quit asks for confirmation before disposing the
 * application window.
 */
package evrato.quickviz;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

/**
 * The "File" menu.
 */
public class FileMenu extends JMenu {
	
	private QuickViz application;
	
	/**
	 * The action for exporting panel as JPEG image.
	 */
	protected ExportToJPEGAction exportAction;
	
	/**
	 * The action for opening the log window.
	 */
	protected OpenLogAction openLogAction;
	
	/**
	 * The quit item.
	 */
	protected JMenuItem quitItem;
	
	/**
	 * Menu related to file operations (quit, export).
	 * @param application the current instance of the application.
	 */
	public FileMenu(final QuickViz application) {
		super("File");
		this.application = application;
		
		setMnemonic('F');
		
		// Items specification
		
		// Export
		exportAction = new ExportToJPEGAction("Export to JPG",
			new ImageIcon(QuickViz.class.getResource("ressources/export.png")),
			"Export the panel state to JPG file", null);
		// The export action starts disabled, so its menu item is greyed out until setEnabled(true)
		// is called on it.
		exportAction.setEnabled(false);
		
		// Log opening
		openLogAction = new OpenLogAction("Show log",
			new ImageIcon(QuickViz.class.getResource("ressources/log.png")),
			"Show/Hide log", KeyStroke.getKeyStroke(KeyEvent.VK_L,
				InputEvent.CTRL_MASK));
		
		// Quit
		quitItem = new JMenuItem("Quit");
		quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
			InputEvent.CTRL_MASK));
		
		// Add items to menu
		add(exportAction);
		add(openLogAction);
		addSeparator();
		add(quitItem);
		quitItem.addActionListener(new quitItemListener());
		// menuSelected runs each time the menu is opened, so the log label is recomputed on every
		// opening rather than set once.
		addMenuListener(new FileMenuListener());
	}
	
	/**
	 *  Listener which updates potentially changed attributes of menu's items.
	 */
	protected class FileMenuListener implements MenuListener {
		@Override
		public void menuCanceled(final MenuEvent e) { } // Do nothing
		@Override
		public void menuDeselected(final MenuEvent e) { } // Do nothing
		@Override
		public void menuSelected(final MenuEvent e) {
			// Update "Show/Hide" log item
			if (application.logWindow.isVisible()) {
				// Changing Action.NAME updates the text of the menu item built from this action.
				openLogAction.putValue(Action.NAME, "Hide log");
			} else {
				openLogAction.putValue(Action.NAME, "Show log");
			}
		}
	}
	
	/**
	 * Listener for quit item.
	 */
	protected class quitItemListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			final int answer = JOptionPane.showConfirmDialog(
				application,
				"Exit QuickViz ?",
				"Confirm Exit",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
			
			// Only an explicit Yes disposes the window; No or closing the dialog leaves the
			// application running.
			if (answer == JOptionPane.YES_OPTION) {
				application.dispose();
			}
		}
	}

	/**
	 * Actions related to the opening of log window.
	 */
	protected class OpenLogAction extends AbstractAction {
		
		public OpenLogAction(final String text, final ImageIcon icon,
				final String desc, final KeyStroke accelerator) {
			super(text);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(ACCELERATOR_KEY, accelerator);
			putValue(SMALL_ICON, icon);
			UtilityFunctions.setLargeIconIfPossible(this, icon);
		}
		
		public void actionPerformed(final ActionEvent e) {
			// The branch follows the window's current visibility, so one action both shows and
			// hides it.
			if (!application.logWindow.isVisible()) {
				application.logWindow.showWindow();
			} else {
				application.logWindow.hideWindow();
			}
		}
	}
	
	/**
	 * Actions related to the export of panel content.
	 */
	protected class ExportToJPEGAction extends AbstractAction {
		
		public ExportToJPEGAction(final String text, final ImageIcon icon,
				final String desc, final KeyStroke accelerator) {
			super(text);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(ACCELERATOR_KEY, accelerator);
			putValue(SMALL_ICON, icon);
			UtilityFunctions.setLargeIconIfPossible(this, icon);
		}
		
		public void actionPerformed(final ActionEvent e) {
			final JFileChooser fc = new JFileChooser();
			fc.setDialogType(JFileChooser.SAVE_DIALOG);
			fc.setDialogTitle("Export");
			fc.setFileFilter(new FileFilter() {
				public String getDescription() {
					return "Jpeg images";
				}
				public boolean accept(final File f) {
					// Directories are accepted so the user can still browse into folders.
					if (f.isDirectory()) {
						return true;
					} else {
						final String name = f.getName().toLowerCase();
						// The filter tests the lowercased name for a "jpg" or "jpeg" ending
						// without a dot, so a file named "photojpg" is also listed.
						if (!name.endsWith("jpg") && !name.endsWith("jpeg")) {
							return false;
						} else {
							return true;
						}
					}
				}
			});
			
			final int returnVal = fc.showSaveDialog(application);
			
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				final File file = fc.getSelectedFile();
				String name = file.getAbsolutePath();
				// This check does require the dot: "photojpg" becomes "photojpg.jpg", while
				// "A.JPEG" is kept as is because the test is case-insensitive.
				if (!name.toLowerCase().endsWith(".jpg")
						&& !name.toLowerCase().endsWith(".jpeg")) {
					name += ".jpg";
				}
				try {
					// A failed export is logged as severe and printed to the error stream; the
					// user is not shown a dialog.
					application.getPanel(-1).exportAsJPEG(name);
				} catch (Exception e1) {
					Constants.logger.severe(e1.getLocalizedMessage());
					e1.printStackTrace();
				}
			}
		}
	}
}
