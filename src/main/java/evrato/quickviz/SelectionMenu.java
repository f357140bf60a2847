/*
 * Builds the Swing "Selection" menu whose actions edit the spectral selection of the panel
 * returned by getPanel(-1). Each action looks that selection up from the panel's painter when it
 * runs, so it always works on the panel current at that moment. New, Chop and Select All first
 * create a CalibratedSelection and add it to the panel if none exists. Unselect All and Merge do
 * nothing without one. Every action that changes a selection ends with firePanelsNeedToBeRepainted
 * so that views redraw.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

 /**
  * This menu manages every spectral selection's tasks :<BR>
  * - Creating a new selector<BR>
  * - Merging selectors<BR>
  * - Selecting all spectral range<BR>
  * - Remove all selectors (unselect all)<BR>
  * - Histogram => chop the spectral range into several selectors<BR>
  * - Save spectral selections, restore them and delete them<BR>
  */
public class SelectionMenu extends JMenu
{
	private QuickViz application;
	protected NewSelectorAction newSelectorAction;
	protected SplitRangeAction splitRangeAction;
	protected SelectAllAction selectAllAction;
	protected UnselectAllAction unselectAllAction;
	protected MergeAction mergeAction;
	protected SelectionManagementMenu selectionManagementMenu;

	public SelectionMenu(QuickViz application)
	{
		super("Selection");
		this.application = application;
		setMnemonic('S');

		newSelectorAction = new NewSelectorAction("New", "Define a new selection", null);
		add(newSelectorAction);
		// The five actions start disabled here; this constructor enables none of them.
		newSelectorAction.setEnabled(false);

		splitRangeAction = new SplitRangeAction("Chop", new ImageIcon(QuickViz.class.getResource("ressources/split.png")), "Chop the spectral axis into a given number of chunks of the same size", null);
		add(splitRangeAction);
		splitRangeAction.setEnabled(false);

		selectAllAction = new SelectAllAction("Select All", new ImageIcon(QuickViz.class.getResource("ressources/selectall.png")), "Select the entire spectral range", KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK));
		add(selectAllAction);
		selectAllAction.setEnabled(false);

		unselectAllAction = new UnselectAllAction("Unselect All", new ImageIcon(QuickViz.class.getResource("ressources/unselect.png")), "Cancel the selection", KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK));
		add(unselectAllAction);
		unselectAllAction.setEnabled(false);

		mergeAction = new MergeAction("Merge", "Merge the selection", null);
		add(mergeAction);
		mergeAction.setEnabled(false);

		addSeparator();

		// appendTo registers a listener on this menu and adds Save and Restore after the
		// separator. When the menu opens, the listener enables Save only for a non-empty current
		// selection and Restore only once something has been saved.
		selectionManagementMenu = new SelectionManagementMenu(application);
		selectionManagementMenu.appendTo(this);
	}

	protected class NewSelectorAction extends AbstractAction
	{
		public NewSelectorAction(String text, String desc, KeyStroke accelerator)
		{
			super(text);
			this.putValue(SHORT_DESCRIPTION, desc);
			this.putValue(ACCELERATOR_KEY, accelerator);
		}

		public void actionPerformed(ActionEvent e)
		{
			Panel panel = application.getPanel(-1);
			CalibratedSelector sel = null;
			try
			{
				// The 0 to 0 nm selector only seeds the dialog's fields and decides which units it
				// offers. The catch is empty, so a parse failure leaves sel null.
				sel = new CalibratedSelector(0.0, 0.0, new Unit("nm"));
			}
			catch (ParseException e1)
			{
			}
			// The editor keeps only the units from the full list that are compatible with the
			// selector's unit, nm here.
			SelectionPropertyEditor dialog = new SelectionPropertyEditor(application, "New selection area", sel, SpectralUnitManager.getEntireUnitList());

			// The dialog is modal, so this call blocks until Ok or Cancel. It returns null on
			// Cancel or when the window is closed.
			EditSelectionProperties output = dialog.showDialog();

			if (output != null)
			{
				// The dialog's Ok handler swaps the spinner values when needed, so the lower
				// boundary never exceeds the upper one here.
				sel.setBoundaries(output.getLowerBoundary(), output.getUpperBoundary(), output.getUnit());
				sel.setColor(output.getColor());
				CalibratedSelection selection = panel.getPainter().getSelection();
				if (selection == null)
				{
					selection = new CalibratedSelection();
					panel.addObject(selection, false);
				}
				selection.add(sel);
				selection.firePanelsNeedToBeRepainted();
			}
		}
	}

	protected class SplitRangeAction extends AbstractAction
	{
		private ImageIcon icon = null;

		public SplitRangeAction(String text, ImageIcon icon, String desc, KeyStroke accelerator)
		{
			super(text);
			this.icon = icon;
			this.putValue(SHORT_DESCRIPTION, desc);
			this.putValue(ACCELERATOR_KEY, accelerator);
			// The icon is scaled to 22x22 for both the small and the large icon. The unscaled one
			// stays in the field for the input dialog.
			this.putValue(SMALL_ICON, new ImageIcon(icon.getImage().getScaledInstance(22, 22, Image.SCALE_SMOOTH)));
			UtilityFunctions.setLargeIconIfPossible(this, new ImageIcon(icon.getImage().getScaledInstance(22, 22, Image.SCALE_SMOOTH)));
		}

		public void actionPerformed(ActionEvent e)
		{
			Panel panel = application.getPanel(-1);
			// Create the input dialog and ask user to enter a number of cut
			String cutString = (String) JOptionPane.showInputDialog(application, "Number of parts : ", "QuickViz", JOptionPane.QUESTION_MESSAGE, icon, null, "1");

			// If the user did not cancel the dialog
			if (cutString != null)
			{
				try
				{
					// Non-numeric text makes parseInt throw, and zero or a negative count is
					// thrown by hand below. Both land in the same error message.
					int cut = Integer.parseInt(cutString);

					// If number is negative or is equal to zero, throw an exception
					if (cut <= 0)
						throw new NumberFormatException();

					CalibratedSelection selection = panel.getPainter().getSelection();

					if (selection == null)
					{
						selection = new CalibratedSelection();
						panel.addObject(selection, false);
					}
					// Any existing selectors are cleared first, so Chop replaces the selection
					// instead of adding to it.
					selection.clear();

					// Get the current spectral range
					Point2D.Double xRange = panel.getProperties().getSpectralRange();

					// Get the spectral selection size
					double size = (xRange.y - xRange.x) / cut;

					// Split the spectral range with respect to the given size ...
					double pos = xRange.x;
					// For example, a range of 400 to 700 with cut 3 gives size 100 and selectors
					// [400,500], [500,600] and [600,700]. Neighbouring chunks share a boundary.
					// Because pos is accumulated, the last upper bound can differ from xRange.y by
					// floating-point rounding.
					for (int i = 0; i < cut; i++)
					{
						// The bounds come from the panel's spectral range, so each selector takes
						// a new Unit built from the panel's spectral unit.
						selection.add(pos, pos + size, new Unit(panel.getSpectralUnit()));
						pos += size;
					}

					selection.firePanelsNeedToBeRepainted();
				}
				// If the given text is not an integer greater than 0 :
				catch (NumberFormatException error1)
				{
					// Print a message
					JOptionPane.showMessageDialog(application, "Part number is invalid : please enter an integer value greater than 0", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	protected class SelectAllAction extends AbstractAction
	{
		public SelectAllAction(String text, ImageIcon icon, String desc, KeyStroke accelerator)
		{
			super(text);
			this.putValue(SHORT_DESCRIPTION, desc);
			this.putValue(ACCELERATOR_KEY, accelerator);
			this.putValue(SMALL_ICON, icon);
			UtilityFunctions.setLargeIconIfPossible(this, icon);
		}

		public void actionPerformed(ActionEvent e)
		{
			Panel panel = application.getPanel(-1);
			CalibratedSelection selection = panel.getPainter().getSelection();
			if (selection == null)
			{
				selection = new CalibratedSelection();
				panel.addObject(selection, false);
			}
			// Select All also replaces the whole selection, leaving a single selector that spans
			// the panel's spectral range.
			selection.clear();
			Point2D.Double xRange = panel.getProperties().getSpectralRange();
			selection.add(xRange.x, xRange.y, new Unit(panel.getSpectralUnit()));
			selection.firePanelsNeedToBeRepainted();
		}
	}

	protected class UnselectAllAction extends AbstractAction
	{
		public UnselectAllAction(String text, ImageIcon icon, String desc, KeyStroke accelerator)
		{
			super(text);
			this.putValue(SHORT_DESCRIPTION, desc);
			this.putValue(ACCELERATOR_KEY, accelerator);
			this.putValue(SMALL_ICON, icon);
			UtilityFunctions.setLargeIconIfPossible(this, icon);
		}

		public void actionPerformed(ActionEvent e)
		{
			CalibratedSelection selection = application.getPanel(-1).getPainter().getSelection();
			// Unlike the creating actions, this builds no selection when there is none. It empties
			// the existing one but keeps it attached to the panel.
			if (selection != null)
			{
				selection.clear();
				selection.firePanelsNeedToBeRepainted();
			}
		}
	}

	protected class MergeAction extends AbstractAction
	{
		public MergeAction(String text, String desc, KeyStroke accelerator)
		{
			super(text);
			this.putValue(SHORT_DESCRIPTION, desc);
			this.putValue(ACCELERATOR_KEY, accelerator);
		}

		public void actionPerformed(ActionEvent e)
		{
			CalibratedSelection selection = application.getPanel(-1).getPainter().getSelection();
			// Merging is done only when the panel already has a selection. Otherwise the action is
			// a no-op and nothing is repainted.
			if (selection != null)
			{
				selection.mergeSelection();
				selection.firePanelsNeedToBeRepainted();
			}
		}
	}
}
