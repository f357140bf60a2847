/*
 * Keeps the menu bar in step with the panels through a chain of listeners: a manager listener on
 * the panel manager, a panel listener on every panel, a painter listener on the selected panel's
 * painter and a selection listener on that painter's selection. Each event ends by re-running
 * updateMenu or by registering or selecting units in the spectral and intensity unit managers.
 * enable attaches the chain and disable detaches it. menuBar is held only while enabled, so the
 * listeners rely on enable having run first.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Controller that manages all widgets and components of a menu toolbar.<br>
 * <br>
 * It listens to the panel manager and update the menu/toolbar according to the selected panel.
 * 
 * @see MenuBar
 * 
 * @see PanelManager
 * @see Panel
 * @see PanelPainter
 */
public class MenuToolBarController implements Controller
{
	// Attributes
	private QuickViz quickviz;
	/**
	 * Guards enable and disable so repeated calls neither register listeners twice nor remove them
	 * twice.
	 */
	private boolean enabled;
	/**
	 * One instance of each listener is created up front so that the remove calls get the very
	 * objects that were added.
	 */
	private ManagerListener managerListener;
	private PanelListenerMB panelListenerMB;
    private PanelPainterListenerMB panelPainterListenerMB;
    private CalibratedSelectionListenerMB calibratedSelectionListenerMB;
	
	private MenuBar menuBar;
	
	{
		enabled = false;
		managerListener = new ManagerListener();
		panelListenerMB = new PanelListenerMB();
        panelPainterListenerMB = new PanelPainterListenerMB();
        calibratedSelectionListenerMB = new CalibratedSelectionListenerMB();
	}
	
	// Constructors
	public MenuToolBarController(QuickViz quickviz)
	{
		this.quickviz = quickviz;
	}
	
	// Methods
	// Inherits
	public boolean enable()
	{
		if (isEnabled() == false)
		{
            // Read here rather than in the constructor, so quickviz.menuBar must be set before the
            // first enable.
            menuBar = quickviz.menuBar;
			quickviz.getPanelManager().addPanelManagerListener(managerListener);
			for (Panel p : quickviz.getPanelManager().getPanels())
			{
				p.addPanelListener(panelListenerMB);
				// Each panel's units are registered under AUTODETECT so the unit menus list the
				// units of every panel.
				menuBar.spectralUnitManager.addUnit("AUTODETECT", p.getSpectralUnit());
				menuBar.intensityUnitManager.addUnit("AUTODETECT", p.getIntensityUnit());
            }
            // -1 designates the selected panel
            Panel selectedPanel = quickviz.getPanel(-1);
            // A selected panel goes through processSelected so the painter and selection listeners
            // are attached as well; with no selected panel, the menu is reset to its no-panel
            // state.
            if (selectedPanel != null)
                managerListener.processSelected(selectedPanel);
            else
                menuBar.updateMenu(null);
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
			for (Panel p : quickviz.getPanelManager().getPanels())
				p.removePanelListener(panelListenerMB);
            
            // Unselecting detaches the painter and selection listeners added by processSelected;
            // left attached, their events would reach the menuBar field cleared just below.
            Panel selectedPanel = quickviz.getPanel(-1);
            if (selectedPanel != null)
                managerListener.processUnselected(selectedPanel);
            
			// Cleared only after processUnselected, which still calls updateMenu on it.
			menuBar = null;
			enabled = false;
		}
	}
	// Inherits
	public boolean isEnabled() { return enabled; }
	
	// Listeners
	// Inherits
	private class ManagerListener implements PanelManagerListener
    {
        // Inherits
		public void panelAdded(PanelManager manager, Panel toAdd, int index)
		{
			// Mirrors the loop in enable so that panels added later are tracked the same way.
			toAdd.addPanelListener(panelListenerMB);
			menuBar.spectralUnitManager.addUnit("AUTODETECT", toAdd.getSpectralUnit());
			menuBar.intensityUnitManager.addUnit("AUTODETECT", toAdd.getIntensityUnit());
        }
        
		// Inherits
		public void panelRemoved(PanelManager manager, Panel toRemove, int index) { toRemove.removePanelListener(panelListenerMB); }
        
        public void processSelected(Panel selectedPanel)
        {
            menuBar.updateMenu(selectedPanel);
			menuBar.spectralUnitManager.selectUnit(selectedPanel.getSpectralUnit());
			menuBar.intensityUnitManager.selectUnit(selectedPanel.getIntensityUnit());
            selectedPanel.getPainter().addPanelPainterListener(panelPainterListenerMB);
            // Only the selection present now is subscribed; one added later is caught by
            // panelObjectAdded.
            CalibratedSelection selection = selectedPanel.getPainter().getSelection();
            if (selection != null)
                selection.addSelectionListener(calibratedSelectionListenerMB);
        }
        
        public void processUnselected(Panel unselectedPanel)
        {
            // Passing null disables every panel-dependent action until processSelected runs for
            // another panel.
            menuBar.updateMenu(null);
            unselectedPanel.getPainter().removePanelPainterListener(panelPainterListenerMB);
            CalibratedSelection selection = unselectedPanel.getPainter().getSelection();
            if (selection != null)
                selection.removeSelectionListener(calibratedSelectionListenerMB);
        }
        
		// Inherits
		public void panelSelected(PanelManager manager, Panel toSelect, int index) { processSelected(toSelect); }
		// Inherits
		public void panelUnselected(PanelManager manager, Panel toUnselect, int index) { processUnselected(toUnselect); }
		// Inherits
		public void panelLinked(PanelManager panelManager, Panel panelA, int linkA, Panel panelB, int linkB) { }
		// Inherits
        public void panelUnlinked(PanelManager panelManager, Panel panelA, int linkA, Panel panelB, int linkB) { }
	}
    
    // Inherits
    private class PanelPainterListenerMB implements PanelPainterListener
    {
        public void panelObjectAdded(PanelPainter painter, PaintedObject object)
        {
            // Exact class comparison: only plain CalibratedSelection objects are subscribed, not
            // subclasses.
            if (object.getClass().equals(CalibratedSelection.class))
                ((CalibratedSelection)object).addSelectionListener(calibratedSelectionListenerMB);
            // This listener sits only on the selected panel's painter, so its panel is the one the
            // menu reflects.
            menuBar.updateMenu(painter.getPanel());
            if (object instanceof SpectralDependent)
                menuBar.spectralUnitManager.addUnit("AUTODETECT", ((SpectralDependent)object).getSpectralUnit());
            if (object instanceof IntensityDependent)
                menuBar.intensityUnitManager.addUnit("AUTODETECT", ((IntensityDependent)object).getIntensityUnit());
        }
        
        public void panelObjectRemoved(PanelPainter painter, PaintedObject object)
        {
            if (object.getClass().equals(CalibratedSelection.class))
                ((CalibratedSelection)object).removeSelectionListener(calibratedSelectionListenerMB);
            menuBar.updateMenu(painter.getPanel());
        }
    }
    
    /**
     * Selector additions and removals change the selection size that drives the unselect and merge
     * actions; resizing does not change it, so it is ignored.
     */
    private class CalibratedSelectionListenerMB implements CalibratedSelectionListener
    {
        public void selectorAdded(CalibratedSelection selection, CalibratedSelector selector)
        {
            menuBar.updateMenu(quickviz.getPanel(-1));
        }
        
        public void selectorResized(CalibratedSelection selection, CalibratedSelector selector) { }
        
        public void selectorRemoved(CalibratedSelection selection, CalibratedSelector selector)
        {
            menuBar.updateMenu(quickviz.getPanel(-1));
        }
    }
	
    // Inherits
    private class PanelListenerMB implements PanelListener
    {
        // MouseEvent Listeners
        public void mouseDragged(Panel panel, MouseEvent e, double spectralValue, double intensityValue)
        { }
        
        /**
         * Mouse, wheel, range and repaint events carry nothing the menus show, so these bodies
         * stay empty.
         */
        public void mouseMoved(Panel panel, MouseEvent e, double spectralValue, double intensityValue)
        { }
        
        public void mouseExited(Panel panel, MouseEvent e, double spectralValue, double intensityValue)
        { }
        
        public void mouseEntered(Panel panel, MouseEvent e, double spectralValue, double intensityValue)
        { }
        
        public void mousePressed(Panel panel, MouseEvent e, double spectralValue, double intensityValue)
        { }
        
        public void mouseReleased(Panel panel, MouseEvent e, double spectralValue, double intensityValue)
        { }
        
        public void mouseClicked(Panel panel, MouseEvent e, double spectralValue, double intensityValue)
        { }
        
        
        // Mouse wheel Listener
        public void wheelMoved(Panel panel, MouseWheelEvent e, double spectralValue, double intensityValue)
        { }
        
        
        // Panel Listeners
        public void rangesChanged(Panel source, double rangeXMin, double rangeXMax, double rangeYMin, double rangeYMax)
        { }
        
        public void panelHasBeenRepainted(Panel panel, Graphics2D g2d)
        { }
		
		// Inherits
		public void intensityUnitChanged(Panel panel, Unit oldUnit, Unit newUnit)
		{
			if (panel == quickviz.getPanelManager().getPanel(-1))
			{
				// selectUnit returns false when the unit is not listed yet; for example, switching
				// the selected panel to a new unit adds that unit under AUTODETECT and then
				// selects it.
				if (menuBar.intensityUnitManager.selectUnit(newUnit) == false)
				{
					// Get the autodetect unit and select it
					menuBar.intensityUnitManager.addUnit("AUTODETECT", newUnit);
					menuBar.intensityUnitManager.selectUnit(newUnit);
				}
			}
			else
				menuBar.intensityUnitManager.addUnit("AUTODETECT", newUnit);
        }
        
        // Inherits
        public void spectralUnitChanged(Panel panel, Unit oldUnit, Unit newUnit)
        {
            Panel selected = quickviz.getPanel(-1);
            if ((selected != null) && (panel == selected))
            {
                if (menuBar.spectralUnitManager.selectUnit(newUnit) == false)
                {
                    menuBar.spectralUnitManager.addUnit("AUTODETECT", newUnit);
                    menuBar.spectralUnitManager.selectUnit(newUnit);
                }
            }
            else
            {
                // For a panel that is not selected, the unit is only listed, leaving the menu's
                // current choice alone.
                menuBar.spectralUnitManager.addUnit("AUTODETECT", newUnit);
            }
        }
    }
}
