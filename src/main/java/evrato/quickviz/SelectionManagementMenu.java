package evrato.quickviz;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

 /**
  * This menu contains all necessary tools to save spectral selection
  * on memory and re-apply it on a panel when needed
  */
public class SelectionManagementMenu
{
	/** The QuickViz GUI */
	private QuickViz quickviz;

	/** The list of saved spectral selections */
	private List<RestoreSelectionAction> savedSelections;

	/** The action saving the current spectral selection into the saved selections list */
	private SaveSelectionAction saveAction;

	/** The menu containing the list of saved spectral selections */
	private JMenu restoreMenu;

	/** The action deleting all saved spectral selections */
	private ClearAction clearAction;

	/**
	 * Constructor.
	 * 
	 * @param quickviz the QuickViz GUI
	 */
	public SelectionManagementMenu(QuickViz quickviz)
	{
		// Kept for the panel lookups made each time the menus open and when an action runs.
		this.quickviz = quickviz;

		// Save selection action
		savedSelections = new ArrayList<RestoreSelectionAction>();
		saveAction = new SaveSelectionAction("Save", null, null, "Save the current selection", null);

		// Restore menu
		restoreMenu = new JMenu("Restore");
		// Unit compatibility is checked again each time the Restore submenu opens, because the
		// current panel's unit can change between openings.
		restoreMenu.addMenuListener(new RestoreMenuListener());

		// Clear action
		clearAction = new ClearAction("Clear", null, null, "Clear the list of saved selections", null);
		// Saved entries are always inserted above this separator, so indices 0..n-1 hold the n
		// saved selections and the separator and Clear stay last.
		restoreMenu.addSeparator();
		restoreMenu.add(clearAction);
	}

	/**
	 * Create the whole selection management menu and appends it to the given menu
	 * 
	 * @param menu the menu where to add this selection management menu
	 */
	public void appendTo(JMenu menu)
	{
		// The save and restore entries are enabled again each time the parent menu opens, from the
		// current panel state.
		menu.addMenuListener(new SelectionMenuListener());
		menu.add(saveAction);
		menu.add(restoreMenu);
	}

	/**
	 * Listener of the menu containing the list of saved spectral selections
	 */
	private class RestoreMenuListener implements MenuListener
	{
		/**
		 * Action performed when the menu is canceled : nothing to do
		 */
		public void menuCanceled(MenuEvent e)
		{
		}

		/**
		 * Action performed when the menu is deselected : nothing to do
		 */
		public void menuDeselected(MenuEvent e)
		{
		}

		/**
		 * Action performed when the menu is selected :
		 * Disable all options that concerns saved spectral selections
		 * which units are not compatible with the current panel spectral unit
		 */
		public void menuSelected(MenuEvent e)
		{
			boolean compatible = false;

			for (RestoreSelectionAction action : savedSelections)
			{
				// Only the first selector's unit is checked, so every saved selection must hold at
				// least one selector; Save is enabled only while the current selection is
				// non-empty.
				compatible = quickviz.getPanel(-1).getSpectralUnit().isCompatibleWith(action.getSelection().get(0).getSpectralUnit());
				action.setEnabled(compatible);
				if (!compatible)
				{
					// The details tooltip is replaced by the reason the entry is disabled.
					action.putValue(Action.SHORT_DESCRIPTION, "<HTML><I>Selection units are not compatible with the current panel unit</I></HTML>");
				}
				else
				{
					// Puts the details tooltip back once the units match again.
					action.buildToolTip();
				}
			}
		}
	}

	/**
	 * Listener of the selection menu enabling or disabling
	 * the save and restore options
	 */
	private class SelectionMenuListener implements MenuListener
	{
		/**
		 * Action performed when the menu is canceled : nothing to do
		 */
		public void menuCanceled(MenuEvent e)
		{
		}

		/**
		 * Action performed when the menu is deselected : nothing to do
		 */
		public void menuDeselected(MenuEvent e)
		{
		}

		/**
		 * Action performed when the menu is selected :
		 * Disable all options that concerns the current spectral selection
		 * if there is none
		 */
		public void menuSelected(MenuEvent e)
		{
			CalibratedSelection selection = quickviz.getPanel(-1).getPainter().getSelection();

			// A panel with no selection object at all disables both Save and Restore.
			if (selection != null)
			{
				saveAction.setEnabled(selection.size() > 0);
				// Clear sits inside this submenu, so it cannot be reached while the list is empty.
				restoreMenu.setEnabled(savedSelections.size() > 0);
			}
			else
			{
				saveAction.setEnabled(false);
				restoreMenu.setEnabled(false);
			}
		}
	}

	/**
	 * The action deleting all saved spectral selections
	 */
	private class ClearAction extends AbstractAction
	{
		public ClearAction(String text, ImageIcon littleIcon, ImageIcon bigIcon, String desc, KeyStroke accelerator)
		{
			super(text);
			this.putValue(SHORT_DESCRIPTION, desc);
			this.putValue(ACCELERATOR_KEY, accelerator);
			this.putValue(SMALL_ICON, littleIcon);
			UtilityFunctions.setLargeIconIfPossible(this, bigIcon);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Removes index 0 once per saved entry, which takes off exactly the saved items and
			// leaves the separator and Clear. This must run before clear(), since the loop count
			// comes from the list size.
			for (RestoreSelectionAction s : savedSelections)
			{
				restoreMenu.remove(0);
			}
			savedSelections.clear();
		}
	}

	/**
	 * The action saving the current spectral selection into the saved selections list
	 */
	private class SaveSelectionAction extends AbstractAction
	{
		public SaveSelectionAction(String text, ImageIcon littleIcon, ImageIcon bigIcon, String desc, KeyStroke accelerator)
		{
			super(text);
			this.putValue(SHORT_DESCRIPTION, desc);
			this.putValue(ACCELERATOR_KEY, accelerator);
			this.putValue(SMALL_ICON, littleIcon);
			UtilityFunctions.setLargeIconIfPossible(this, bigIcon);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Get the selection name
			String selName = "";
			// Asks again for an empty name, and stops only on a non-empty name or on Cancel, which
			// returns null.
			boolean ok = false;
			while (!ok)
			{
				selName = JOptionPane.showInputDialog(quickviz, "Name of the selection", "QuickViz", JOptionPane.QUESTION_MESSAGE);
				if (selName == null)
				{
					ok = true;
				}
				else
				{
					if (selName.length() != 0)
					{
						ok = true;
					}
				}
			}

			// A null name means the dialog was cancelled, so nothing is saved.
			if (selName != null)
			{
				// Get the current spectral selection
				CalibratedSelection selection = quickviz.getPanel(-1).getPainter().getSelection();

				if (selection != null)
				{
					// Create a new action to save this current spectral selection
					RestoreSelectionAction temp = new RestoreSelectionAction(selection.copy(), selName);
					savedSelections.add(temp);
					// Only the first ten saved entries get a shortcut: Ctrl plus key codes
					// 96..105, which are VK_NUMPAD0..VK_NUMPAD9. The first save gets Ctrl+NumPad0.
					// Numbering starts again after Clear empties the list.
					if (savedSelections.size() <= 10)
						temp.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(95 + savedSelections.size(), KeyEvent.CTRL_MASK));
					// Index size-1 appends after the earlier saved entries and stays above the
					// separator.
					restoreMenu.insert(temp, savedSelections.size() - 1);
				}
			}
		}
	}

	/**
	 * The action to restore a saved spectral selection
	 */
	private class RestoreSelectionAction extends AbstractAction
	{
		/** The spectral selection to restore */
		private CalibratedSelection selection;

		/**
		 * Constructor.
		 * 
		 * @param selection the spectral selection
		 * @param name the action name
		 */
		public RestoreSelectionAction(CalibratedSelection selection, String name)
		{
			super(name);
			this.selection = selection;
			buildToolTip();
		}

		/**
		 * Build the tool-tip for this action, using a simple HTML code
		 */
		public void buildToolTip()
		{
			if (selection != null)
			{
				// Locale.ENGLISH keeps a dot as the decimal separator whatever the default locale.
				// With "0.00", 656.2817 is shown as "656.28".
				NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
				DecimalFormat formatter = (DecimalFormat) nf;
				formatter.applyPattern("0.00");
				int i = 1;
				String tt = "<HTML>";
				tt += "<B> Selection size : </B>" + selection.size();
				for (CalibratedSelector s : selection.getSelectorList())
				{
					tt += "<BR><B> Selector #" + i + "</B> : [" + formatter.format(s.getLowerBoundary()) + " , " + formatter.format(s.getUpperBoundary()) + "] " + s.getSpectralUnit().getUnit();
					i++;
				}
				tt += "</HTML>";
				this.putValue(SHORT_DESCRIPTION, tt);
			}
			else
			{
				this.putValue(SHORT_DESCRIPTION, null);
			}
		}

		/**
		 * Return the saved spectral selection
		 * 
		 * @return the saved spectral selection
		 */
		public CalibratedSelection getSelection()
		{
			return selection;
		}

		/**
		 * Shortcuts can fire without the menu being opened, so the unit check that menuSelected
		 * does is repeated here.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Get the panel
			Panel panel = quickviz.getPanel(-1);

			// Get the current spectral selection
			CalibratedSelection sel = panel.getPainter().getSelection();

			// If there's no selection, create a new one
			if (sel == null)
			{
				// The new selection is registered with the panel so the restored selectors become
				// its active selection.
				sel = new CalibratedSelection();
				panel.addObject(sel, false);
			}

			// Set the same selection as this action
			if (sel != null && panel.getSpectralUnit().isCompatibleWith(selection.get(0).getSpectralUnit()))
			{
				sel.setSelection(selection);
				sel.firePanelsNeedToBeRepainted();
			}
		}
	}
}
