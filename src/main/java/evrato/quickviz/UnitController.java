/*
 * Keeps the spectral and intensity unit menus matching the units of the selected panel. A listener
 * on the panel manager attaches a unit listener to each panel as it is added. It also refreshes
 * both menus when a panel is selected. The unit listener refreshes one menu whenever the selected
 * panel changes that unit. enable hooks the manager and the existing panels and syncs the menus
 * once; disable unhooks the same listeners.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Controller that keeps the entries of the unit menus in step with the units of the selected
 * panel: on panel selection and on each unit change (previous unit to next unit) of that panel.
 * 
 * @see UnitManager#updateMenuEntries(Unit)
 */
public class UnitController implements Controller
{
	// Attributes
	private final QuickViz quickviz;
	private boolean enabled;
	/**
	 * Both listeners are single instances, so disable removes exactly the objects that enable and
	 * panelAdded registered.
	 */
	private final ManagerListener managerListener = new ManagerListener();
	private final UnitListener panelListener = new UnitListener();
	
	// Constructors
	public UnitController(QuickViz quickviz)
	{
		this.quickviz = quickviz;
	}
	
	// Methods
	// Inherits
	public boolean enable()
	{
		// The guard keeps a second enable from registering the listeners twice, which would
		// refresh the menus twice per event; a repeated call just returns true.
		if (isEnabled() == false)
		{
			quickviz.getPanelManager().addPanelManagerListener(managerListener);
			for (Panel p : quickviz.getPanelManager().getPanels())
				p.addPanelListener(panelListener);
			// With no selected panel, the menus keep their current state until a panel gets
			// selected.
			Panel selectedPanel = quickviz.getPanel(-1);
			if (selectedPanel != null)
				updateMenus(selectedPanel);
			enabled = true;
		}
		return enabled;
	}
	// Inherits
	public void disable()
	{
		if (isEnabled() == true)
		{
			quickviz.getPanelManager().removePanelManagerListener(managerListener);
			// Panels added while enabled got the listener through panelAdded, so this loop covers
			// them too; the menus are left as they are.
			for (Panel p : quickviz.getPanelManager().getPanels())
				p.removePanelListener(panelListener);
			enabled = false;
		}
	}
	// Inherits
	public boolean isEnabled() { return enabled; }
	
	/**
	 * updateMenuEntries selects the panel's unit and enables only the entries compatible with it;
	 * a null unit disables every entry.
	 */
	private void updateMenus(Panel panel)
	{
		quickviz.getSpectralUnitManager().updateMenuEntries(panel.getSpectralUnit());
		quickviz.getIntensityUnitManager().updateMenuEntries(panel.getIntensityUnit());
	}
	
	// Listeners
	private class ManagerListener implements PanelManagerListener
	{
		public void panelAdded(PanelManager manager, Panel panel, int index) { panel.addPanelListener(panelListener); }
		public void panelRemoved(PanelManager manager, Panel panel, int index) { panel.removePanelListener(panelListener); }
		public void panelSelected(PanelManager manager, Panel panel, int index) { updateMenus(panel); }
		public void panelUnselected(PanelManager manager, Panel panel, int index) { }
		public void panelLinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) { }
		public void panelUnlinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) { }
	}
	
	private class UnitListener implements PanelListener
	{
		public void spectralUnitChanged(Panel source, Unit oldUnit, Unit newUnit)
		{
			// Unit changes of any other panel are ignored, since the menus describe only the
			// selected one.
			if (source == quickviz.getPanel(-1))
				quickviz.getSpectralUnitManager().updateMenuEntries(newUnit);
		}
		public void intensityUnitChanged(Panel source, Unit oldUnit, Unit newUnit)
		{
			if (source == quickviz.getPanel(-1))
				quickviz.getIntensityUnitManager().updateMenuEntries(newUnit);
		}
		public void mouseMoved(Panel source, MouseEvent e, double spectralValue, double intensity) { }
		public void mouseDragged(Panel source, MouseEvent e, double spectralValue, double intensity) { }
		public void mouseClicked(Panel source, MouseEvent e, double spectralValue, double intensity) { }
		public void mousePressed(Panel source, MouseEvent e, double spectralValue, double intensity) { }
		public void mouseReleased(Panel source, MouseEvent e, double spectralValue, double intensity) { }
		public void wheelMoved(Panel source, MouseWheelEvent e, double spectralValue, double intensity) { }
		public void mouseEntered(Panel source, MouseEvent e, double spectralValue, double intensity) { }
		public void mouseExited(Panel source, MouseEvent e, double spectralValue, double intensity) { }
		public void rangesChanged(Panel source, double xMin, double xMax, double yMin, double yMax) { }
		public void panelHasBeenRepainted(Panel panel, Graphics2D g2D) { }
	}
}
