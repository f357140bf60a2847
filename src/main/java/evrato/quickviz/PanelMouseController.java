/*
 * Tracks which panel the mouse is over and its pixel position inside that panel, by attaching one
 * shared panel listener to every panel while enabled. A manager listener attaches that panel
 * listener to panels added later and detaches it from removed ones, clearing the tracked panel if
 * it was the removed one. enable and disable do nothing when already in the requested state;
 * disable detaches everything and forgets the panel, so getPanelUnderMouse then returns null.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class PanelMouseController implements Controller {
	private QuickViz quickviz;
	private Panel underMouse;
	/**
	 * One mutable Point is reused for every update, and getMouseLocation hands out this same
	 * object, so callers see it change as the mouse moves.
	 */
	private Point location = new Point();
	/**
	 * Nothing is attached until enable is called.
	 */
	private boolean enabled = false;
	private ManagerListener managerListener = new ManagerListener();
	private PanelListenerMouseController panelListenerMouseController = new PanelListenerMouseController();

	public PanelMouseController(QuickViz quickviz) {
		this.quickviz = quickviz;
	}

	/**
	 * Permet d'obtenir le panel sur lequel est actuellemen la souris.
	 * @return le panel sur lequel se trouve actuellement la souris, ou <code>null</code> si elle n'est sur aucun.
	 */
	public Panel getPanelUnderMouse() {
		return underMouse;
	}
	
	/**
	 * Permet d'obtenir les cooronnés de la souris par rapport au panel ou elle se trouve.
	 * @return un objet Point indiquant les coordonées (en pixels) de la souris par rapport au panel ou elle est, ou <code>null</code> si elle n'est sur aucun.
	 */
	public Point getMouseLocation() {
		// location keeps its last coordinates after the mouse leaves, so null is decided from
		// underMouse instead.
		return underMouse == null ? null : location;
	}

	@Override
	public boolean enable() {
		// The guard stops the listeners from being registered twice.
		if (!isEnabled()) {
			quickviz.getPanelManager().addPanelManagerListener(managerListener);
			for (Panel p : quickviz.getPanelManager().getPanels())
				p.addPanelListener(panelListenerMouseController);
			enabled = true;
		}
		// Always true after this call, whether it attached listeners now or earlier.
		return enabled;
	}

	@Override
	public void disable() {
		if (isEnabled()) {
			quickviz.getPanelManager().removePanelManagerListener(managerListener);
			for (Panel p : quickviz.getPanelManager().getPanels())
				p.removePanelListener(panelListenerMouseController);
			// Clearing the panel makes getMouseLocation return null while disabled.
			underMouse = null;
			enabled = false;
		}
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	private class ManagerListener implements PanelManagerListener {

		@Override
		public void panelAdded(PanelManager manager, Panel panel, int index) {
			panel.addPanelListener(panelListenerMouseController);
		}

		@Override
		public void panelRemoved(PanelManager manager, Panel panel, int index) {
			// Cleared before detaching so a removed panel is never reported as under the mouse.
			if (panel == underMouse)
				underMouse = null;
			panel.removePanelListener(panelListenerMouseController);
		}

		@Override
		public void panelSelected(PanelManager manager, Panel panel, int index) {
		}

		@Override
		public void panelUnselected(PanelManager manager, Panel panel, int index) {
		}

		@Override
		public void panelLinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) {
		}
		@Override
		public void panelUnlinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) {
		}
	}

	private class PanelListenerMouseController implements PanelListener {

		@Override
		public void mouseEntered(Panel panel, MouseEvent e, double spectral, double intensity) {
			// Entering sets both the panel and the position; moves and drags update only the
			// position.
			underMouse = panel;
			location.x = e.getX();
			location.y = e.getY();
		}

		@Override
		public void mouseExited(Panel panel, MouseEvent e, double spectral, double intensity) {
			// The position is left as it was; getMouseLocation hides it because underMouse is now
			// null.
			underMouse = null;
		}

		@Override
		public void mouseMoved(Panel panel, MouseEvent e, double spectral, double intensity) {
			location.x = e.getX();
			location.y = e.getY();
		}

		@Override
		public void mouseDragged(Panel panel, MouseEvent e, double spectral, double intensity) {
			location.x = e.getX();
			location.y = e.getY();
		}
		
		/**
		 * The remaining events do not affect the tracked panel or position.
		 */
		@Override
		public void mouseClicked(Panel panel, MouseEvent e, double spectralValue, double intensity) {
		}
		
		@Override
		public void wheelMoved(Panel panel, MouseWheelEvent e, double spectral, double intensity) {
		}
		
		@Override
		public void mousePressed(Panel panel, MouseEvent e, double spectral, double intensity) {
		}
		
		@Override
		public void mouseReleased(Panel panel, MouseEvent e, double spectral, double intensity) {
		}
		
		@Override
		public void spectralUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {
		}
		
		@Override
		public void rangesChanged(Panel panel, double xMin, double xMax, double yMin, double yMax) {
		}

		@Override
		public void intensityUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {
		}
		
		@Override
		public void panelHasBeenRepainted(Panel panel, Graphics2D g2d) {
		}
		
	}
}
