/*
 * Makes a mouse press on any panel select that panel in the QuickViz panel manager. One
 * PanelListenerSelect instance is shared by all panels. enable attaches it to the existing panels
 * and registers ManagerListener, so that panels added later receive it and removed panels drop it.
 * disable undoes both steps, and the enabled flag keeps repeated calls from registering or
 * removing twice.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * This controller updates the selected Panel.
 */
public class SelectPanelController implements Controller {

	//ATTRIBUTES
	/**
	 * The QuickViz frame that the controller controls.
	 */
	private QuickViz quickviz;
	/**
	 * Is this controller enabled?
	 */
	private boolean enabled = false;
	/**
	 * Panel manager's listener.
	 */
	private PanelManagerListener managerListener;
	/**
	 * Panel's listener.
	 */
	private PanelListener panelListenerSelect;

	//CONSTRUCTION
	/**
	 * Constructor.
	 */
	public SelectPanelController(QuickViz quickviz){
		// Both listeners are built once, so the same instances that were added can later be
		// removed.
		this.managerListener = new ManagerListener();
		this.panelListenerSelect = new PanelListenerSelect();
		this.quickviz = quickviz;
	}

	//RUNNER
	/**
	 * Nested class that manages new Panel's creations.
	 */
	private class ManagerListener implements PanelManagerListener{

		/**
		 * Panels created while the controller is enabled get the selecting listener without a new
		 * enable call.
		 */
		public void panelAdded(PanelManager manager, Panel panel, int index) {
			panel.addPanelListener(panelListenerSelect);
		}

		public void panelRemoved(PanelManager manager, Panel panel, int index) {
			panel.removePanelListener(panelListenerSelect);
		}

		public void panelSelected(PanelManager manager, Panel panel, int index) {}
		public void panelUnselected(PanelManager manager, Panel panel, int index) {}
		public void panelLinked(PanelManager manager, Panel p1, int i1, Panel p2, int i2) {}
		public void panelUnlinked(PanelManager manager, Panel p1, int i1, Panel p2, int i2) {}
	}
	/**
	 * Nested class that effectively updates the selected Panel.
	 */
	private class PanelListenerSelect implements PanelListener{

		public void mouseReleased(Panel panel, MouseEvent e, double x, double y) {}
		public void mouseMoved(Panel panel, MouseEvent e, double x, double y) {}
		public void mouseDragged(Panel panel, MouseEvent e, double x, double y) {}
		public void mouseExited(Panel panel, MouseEvent e, double x, double y) {}
		public void mouseEntered(Panel panel, MouseEvent e, double x, double y) {}
		public void mouseClicked(Panel panel, MouseEvent e, double x, double y) {}
		public void rangesChanged(Panel panel, double xMin, double xMax, double yMin, double yMax) {}
		public void spectralUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {}
		public void intensityUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {}
		public void wheelMoved(Panel panel, MouseWheelEvent e, double x, double y) {}
		public void panelHasBeenRepainted(Panel panel, Graphics2D g2d) {}

		public void mousePressed(Panel panel, MouseEvent e, double x, double y) {
			PanelManager panelManager = quickviz.getPanelManager();
			// select is only called for a panel that is not already selected.
			if(!panelManager.isSelected(panel)){
				panelManager.select(panel);
			}
		}
	}

	//OTHER
	public boolean enable(){
		// This guard stops the listener from being added twice to the manager or to any panel.
		if(!this.isEnabled()){
			this.quickviz.getPanelManager().addPanelManagerListener(managerListener);
			for(Panel p: this.quickviz.getPanelManager().getPanels()){
				p.addPanelListener(panelListenerSelect);
			}
			this.enabled = true;
		}
		// Returns true once the controller has been enabled, whether by this call or by an earlier
		// one.
		return this.enabled;
	}

	public void disable(){
		// Listeners are only removed if enable has registered them, so calling disable twice does
		// nothing.
		if(this.isEnabled()){
			this.quickviz.getPanelManager().removePanelManagerListener(managerListener);
			for(Panel p: this.quickviz.getPanelManager().getPanels()){
				p.removePanelListener(panelListenerSelect);
			}
			this.enabled = false;
		}
	}

	public boolean isEnabled(){ return this.enabled;}
}
