/*
 * Builds a Swing menu that adds a default panel, removes the selected panel, and holds a "Link"
 * submenu with one checkbox per panel. A listener registered in the constructor keeps that submenu
 * in step with the manager: it inserts or removes the checkbox at the index the event reports,
 * renumbers every title, and refreshes the check states. Ticking a box links that box's panel to
 * the selected panel through the manager, and unticking it unlinks them. Enabling of the Remove
 * action and the Link submenu follows the panel count and whether a panel is selected.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public class PanelManagerMenu extends JMenu {
	private PanelManager manager;
	/**
	 * Position i here matches panel index i in the manager and item i of linkMenu;
	 * addPanelToLinkMenu and removePanelFromLinkMenu change both lists at the same index so the
	 * three stay aligned.
	 */
	private List<JCheckBoxMenuItem> linkedItems = new ArrayList<JCheckBoxMenuItem>();
	private JMenu linkMenu;
	protected AddPanelAction addPanelAction;
	protected RemovePanelAction removePanelAction;
	
	public PanelManagerMenu(PanelManager manager, String menuName) {
		super(menuName);
		this.manager = manager;
		manager.addPanelManagerListener(new PanelManagerListenerMenu());
		
		addPanelAction = new AddPanelAction("Add panel", new ImageIcon(QuickViz.class.getResource("ressources/addpanel.png")), "Add and select a new panel", KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		removePanelAction = new RemovePanelAction("Remove panel", new ImageIcon(QuickViz.class.getResource("ressources/removepanel.png")), "Remove the selected panel", KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
		// Needs at least two panels and a selected one, so with a single panel the action stays
		// disabled and the last panel cannot be removed this way.
		removePanelAction.setEnabled(manager.getSize() > 1 && manager.getPanel(-1) != null);
		
		add(addPanelAction);
		add(removePanelAction);
		addSeparator();
		// linkMenu is assigned here, before the loop, because addPanelToLinkMenu inserts into it.
		add(linkMenu = new JMenu("Link"));
		for (int i = 0; i < manager.getPanels().size(); i++)
			addPanelToLinkMenu(manager.getPanel(i), i);
		updateLinkActionStates();
		updateLinkActionTitles();
		// index -1 asks the manager for the currently selected panel
		linkMenu.setEnabled(manager.getSize() > 1 && manager.getPanel(-1) != null);
	}
	
	private void addPanelToLinkMenu(Panel panel, int index) {
		// The action starts with no title; updateLinkActionTitles must run after an insert to give
		// it its label.
		JCheckBoxMenuItem check = new JCheckBoxMenuItem(new PanelLinkUnlinkAction(panel, null));
		// The index must lie between 0 and the current size, or List.add throws
		// IndexOutOfBoundsException.
		linkedItems.add(index, check);
		linkMenu.insert(check, index);
	}
	
	/**
	 * Removes by position, not by panel, so the index from the manager event must match the
	 * checkbox's position.
	 */
	private void removePanelFromLinkMenu(int index) {
		linkedItems.remove(index);
		linkMenu.remove(index);
	}
	
	/**
	 * Titles come from position, so removing from the middle renames later items: with three
	 * panels, removing index 1 turns "Panel #2" into "Panel #1".
	 */
	private void updateLinkActionTitles() {
		for (int i = 0; i < linkedItems.size(); i++)
			linkedItems.get(i).getAction().putValue(AbstractAction.NAME, "Panel #" + i);
	}
	
	/**
	 * Every box is cleared and enabled first, so with no selected panel all boxes end up unticked
	 * and clickable.
	 */
	private void updateLinkActionStates() {
		for (JCheckBoxMenuItem checkbox : linkedItems) {
			checkbox.setSelected(false);
			checkbox.setEnabled(true);
		}
		Panel selected = manager.getPanel(-1);
		if (selected != null) {
			int index = manager.getIndexOf(selected);
			// Relies on getIndexOf returning a position that exists in linkedItems.
			JCheckBoxMenuItem selectedCheckbox = linkedItems.get(index);
			selectedCheckbox.setSelected(true);
			// The selected panel's own box is ticked and disabled, so a panel cannot be linked to
			// itself from this menu.
			selectedCheckbox.setEnabled(false);
			Set<Panel> links = manager.getLinkedPanels(selected);
			if (links != null)
				for (JCheckBoxMenuItem c : linkedItems) {
					if (c != selectedCheckbox)
						c.setSelected(links.contains(((PanelLinkUnlinkAction) c.getAction()).panel));
				}
		}
	}
	
	private class PanelManagerListenerMenu implements PanelManagerListener {
		
		@Override
		public void panelAdded(PanelManager manager, Panel panel, int index) {
			addPanelToLinkMenu(panel, index);
			PanelManagerMenu.this.updateLinkActionTitles();
			PanelManagerMenu.this.updateLinkActionStates();
			linkMenu.setEnabled(manager.getSize() > 1 && manager.getPanel(-1) != null);
			removePanelAction.setEnabled(manager.getSize() > 1 && manager.getPanel(-1) != null);
		}
		
		@Override
		public void panelRemoved(PanelManager manager, Panel panel, int index) {
			removePanelFromLinkMenu(index);
			PanelManagerMenu.this.updateLinkActionTitles();
			PanelManagerMenu.this.updateLinkActionStates();
			linkMenu.setEnabled(manager.getSize() > 1 && manager.getPanel(-1) != null);
			removePanelAction.setEnabled(manager.getSize() > 1 && manager.getPanel(-1) != null);
		}
		
		@Override
		public void panelSelected(PanelManager manager, Panel panel, int index) {
			// A selection event implies a selected panel, so only the panel count is checked here.
			removePanelAction.setEnabled(manager.getSize() > 1);
			PanelManagerMenu.this.updateLinkActionStates();
			linkMenu.setEnabled(manager.getSize() > 1);
		}

		@Override
		public void panelUnselected(PanelManager manager, Panel panel, int index) {
			removePanelAction.setEnabled(manager.getSize() > 1 && manager.getPanel(-1) != null);
			PanelManagerMenu.this.updateLinkActionStates();
			linkMenu.setEnabled(manager.getSize() > 1 && manager.getPanel(-1) != null);
		}
		
		@Override
		public void panelLinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) {
			PanelManagerMenu.this.updateLinkActionStates();
		}
		
		@Override
		public void panelUnlinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) {
			PanelManagerMenu.this.updateLinkActionStates();
		}
	}
	
	/**
	 * Each instance is bound to the one panel whose checkbox it backs.
	 */
	private class PanelLinkUnlinkAction extends AbstractAction {
		private Panel panel;
		
		public PanelLinkUnlinkAction(Panel panel, String title) {
			super(title);
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
			// Swing toggles the checkbox before firing the action, so this is the new state the
			// user asked for.
			boolean link = source.isSelected();
			Panel selected = manager.getPanel(-1);
			// Without a selected panel the click changes nothing in the manager.
			if (selected != null) {
				if (link)
					manager.link(panel, selected);
				else
					manager.unlink(panel, selected);
			}
		}
	}
	
	protected class AddPanelAction extends AbstractAction {

		public AddPanelAction(String title, ImageIcon icon, String desc, KeyStroke accelerator) {
			super(title);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(ACCELERATOR_KEY, accelerator);
			putValue(SMALL_ICON, icon);
			UtilityFunctions.setLargeIconIfPossible(this, icon);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// A ParseException from building the units is only printed, and then no panel is
				// added.
				Panel p = Panel.createDefaultPanel(new Unit("nm"), new Unit("ct"));
				manager.addPanel(p, true);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		
	}
	
	protected class RemovePanelAction extends AbstractAction {

		public RemovePanelAction(String title, ImageIcon icon, String desc, KeyStroke accelerator) {
			super(title);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(ACCELERATOR_KEY, accelerator);
			putValue(SMALL_ICON, icon);
			UtilityFunctions.setLargeIconIfPossible(this, icon);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// With nothing selected the action does nothing.
			Panel selectedPanel = manager.getPanel(-1);
			if (selectedPanel != null)
				manager.removePanel(selectedPanel, true);
		}
		
	}
	
}
