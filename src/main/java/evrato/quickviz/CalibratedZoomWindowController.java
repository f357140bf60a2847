/*
 * Turns a press, drag and release of one mouse button on a plot panel into a translucent rectangle
 * and, on release, into new axis ranges for that panel. enable() hooks a panel listener onto every
 * existing panel and a manager listener that hooks panels added later, while disable() unhooks
 * both and cancels a drag in progress. During a drag, zoomMoved and clickedPanel hold the shared
 * state. One view object is added to the clicked panel and to its linked panels with compatible
 * units, and removed again on release. The model keeps the rectangle in the clicked panel's units,
 * and the view repaints from it.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.util.Set;

public class CalibratedZoomWindowController implements Controller {
	
	private QuickViz quickviz;
	/**
	 * Set by enable() and cleared by disable(); guards against registering the listeners twice.
	 */
	private boolean enabled;
	/**
	 * True from an accepted press until the matching release, a disable() or the removal of the
	 * clicked panel; while true, further presses are ignored.
	 */
	private boolean zoomMoved;
	/**
	 * The panel the drag started on, non-null exactly while zoomMoved is true; its cursor is reset
	 * when the drag ends.
	 */
	private Panel clickedPanel;

	private static Cursor cursor = new Cursor(Cursor.CROSSHAIR_CURSOR); 
	
	private CalibratedZoomWindowModel zoomWindow;
	private CalibratedZoomWindowView zoomWindowView;
	
	private ManagerListener managerListener;
	private PanelListenerZoom panelListenerZoom;

	private int pressedOnMask;
	private int pressedOffMask;
	private int releasedButton;

	/**
	 * Returns a controller driven by the right button; calling controlledByLeftMouseButton
	 * afterwards switches it, and it starts disabled until enable() is called.
	 */
	public static final CalibratedZoomWindowController createCalibratedZoomWindowController(final QuickViz quickviz) {
		
		final CalibratedZoomWindowController controller = new CalibratedZoomWindowController(quickviz);
		controller.controlledByRightMouseButton();
		return controller;
	}
	
	private CalibratedZoomWindowController(final QuickViz quickviz) {
		
		this.enabled = false;
		this.zoomMoved = false;
		
		managerListener = new ManagerListener();
		panelListenerZoom = new PanelListenerZoom();

		// A press counts only if the control button is down and nothing in pressedOffMask is, so
		// Shift, Ctrl, Alt or another button cancels it. releasedButton is compared with
		// getButton(), so it holds a button number rather than a down mask.
		pressedOnMask = MouseEvent.BUTTON3_DOWN_MASK;
		pressedOffMask = MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK
				| MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK;
		releasedButton = MouseEvent.BUTTON3;
		
		this.quickviz = quickviz;
	}
	
 	/**
 	 * Same mask scheme as the constructor with buttons 1 and 3 exchanged; a drag already under way
 	 * is finished with whichever releasedButton is current at release time.
 	 */
 	public void controlledByLeftMouseButton() {
		
		pressedOnMask = MouseEvent.BUTTON1_DOWN_MASK;
		pressedOffMask = MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK
				| MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK;
		releasedButton = MouseEvent.BUTTON1;
	}

	public void controlledByRightMouseButton() {
		
		pressedOnMask = MouseEvent.BUTTON3_DOWN_MASK;
		pressedOffMask = MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK
				| MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK;
		releasedButton = MouseEvent.BUTTON3;
	}

	public boolean enable() {
		
		if (!isEnabled()) {
			
			// The model and view are built on the first enable only and reused after a disable, so
			// the view's listener on the model stays in place.
			if ((this.zoomWindow == null) && (this.zoomWindowView == null)) {
				
				this.zoomWindow = new CalibratedZoomWindowModel();
				this.zoomWindowView = new CalibratedZoomWindowView(this.zoomWindow);
			}

			this.quickviz.getPanelManager().addPanelManagerListener(this.managerListener);
			
			// Covers only panels present now; panels added while enabled get the listener from
			// ManagerListener.panelAdded.
			for (final Panel panel : this.quickviz.getPanelManager().getPanels())
				panel.addPanelListener(this.panelListenerZoom);
			
			this.enabled = true;
		}
		
		return this.enabled;
	}

	public void disable() {
		
		if (isEnabled()) {
			
			this.quickviz.getPanelManager().removePanelManagerListener(this.managerListener);
			
			for (final Panel panel : this.quickviz.getPanelManager().getPanels()) {
				
				panel.removePanelListener(this.panelListenerZoom);
				
				// A drag is cut short here: the view is taken off each panel that held it, and
				// only those panels are repainted.
				if (this.zoomMoved && panel.getPainter().removeObject(this.zoomWindowView))
					panel.repaint(false, false, null);
			}
			
			if (this.zoomMoved) {
				
				this.clickedPanel.setCursor(Constants.defaultCursor);
				this.zoomMoved = false;
				this.clickedPanel = null;
			}
			
			this.enabled = false;
		}
	}
	
	public boolean isEnabled() {
		
		return this.enabled;
	}

	/**
	 * Keeps the zoom listener attached to panels as they come and go, and ends a drag whose panel
	 * disappears.
	 */
	private class ManagerListener implements PanelManagerListener {
		
		public ManagerListener() {
		}

		public void panelAdded(final PanelManager panelManager, final Panel panel, final int panelID) {
			
			panel.addPanelListener(CalibratedZoomWindowController.this.panelListenerZoom);
		}
		
		public void panelRemoved(final PanelManager panelManager, final Panel panel, final int panelID) {
			
			if (CalibratedZoomWindowController.this.zoomMoved) {
				
				if (panel.getPainter().removeObject(CalibratedZoomWindowController.this.zoomWindowView)) panel.repaint(false, false, null);
				
				// If the removed panel started the drag, the view is also cleared from every
				// remaining panel and the drag state is reset, so no later release refers to a
				// panel that is gone.
				if (CalibratedZoomWindowController.this.clickedPanel == panel) {
					
					for (final Panel p : CalibratedZoomWindowController.this.quickviz.getPanelManager().getPanels()) {
						
						if (p.getPainter().removeObject(CalibratedZoomWindowController.this.zoomWindowView)) p.repaint(false, false, null);
					}
					CalibratedZoomWindowController.this.clickedPanel.setCursor(Constants.defaultCursor);
					CalibratedZoomWindowController.this.zoomMoved = false;
					CalibratedZoomWindowController.this.clickedPanel = null;
				}
			}
			
			panel.removePanelListener(CalibratedZoomWindowController.this.panelListenerZoom);
		}
		
		public void panelSelected(final PanelManager panelManager, final Panel panel, final int panelID) {}
		
		public void panelUnselected(final PanelManager panelManager, final Panel panel, final int panelID) {}
		
		public void panelLinked(final PanelManager panelManager, final Panel panel1, final int panelID1, final Panel panel2, final int panelID2) {}

		public void panelUnlinked(final PanelManager panelManager, final Panel panel1, final int panelID1, final Panel panel2, final int panelID2) {}

	}
	
	private class PanelListenerZoom implements PanelListener {
		
		public void mousePressed(final Panel panel, final MouseEvent event, final double spectralValue, final double intensityValue) {
			
			// Right button with Ctrl held gives BUTTON3|CTRL after masking, which differs from
			// pressedOnMask, so the press is ignored.
			if (((event.getModifiersEx() & (CalibratedZoomWindowController.this.pressedOnMask | CalibratedZoomWindowController.this.pressedOffMask))
					== CalibratedZoomWindowController.this.pressedOnMask) && !CalibratedZoomWindowController.this.zoomMoved) {
				
				if (event.getClickCount() == 2)
					panel.repaint(true, true, null);
				else {
					
					panel.getPainter().addObject(CalibratedZoomWindowController.this.zoomWindowView, false);
					
					final Set<Panel> linkedPanels = CalibratedZoomWindowController.this.quickviz.getPanelManager().getLinkedPanels(panel); 
					
					// getLinkedPanels may return null when the panel has no links.
					if (linkedPanels != null) {
						
						for (final Panel linked : linkedPanels) {
						
							// Linked panels whose units don't match the clicked panel's units
							// never get the view.
							if (linked.unitCompatible(panel)) linked.getPainter().addObject(CalibratedZoomWindowController.this.zoomWindowView, false);
						}
					}
					
					// The start corner is recorded together with this panel's units, and the size
					// is reset to zero, so a press released without dragging leaves a zero
					// dimension.
					CalibratedZoomWindowController.this.zoomWindow.setStartingUpperLeftCornerLocation(spectralValue, intensityValue, panel.getSpectralUnit(), panel.getIntensityUnit());
					panel.setCursor(CalibratedZoomWindowController.cursor);
					CalibratedZoomWindowController.this.zoomMoved = true;
					CalibratedZoomWindowController.this.clickedPanel = panel;
				}
			}
		}
		
		public void mouseDragged(final Panel panel, final MouseEvent event, final double spectralValue, final double intensityValue) {
			
			// Coordinates go to the model unconverted, in the units of the panel that reports the
			// drag.
			if (CalibratedZoomWindowController.this.zoomMoved) CalibratedZoomWindowController.this.zoomWindow.setLowerRightCornerLocation(spectralValue, intensityValue);
		}
		
		public void mouseReleased(final Panel panel, final MouseEvent event, final double spectralValue, final double intensityValue) {
			
			// Only the button number is checked here, not the modifier keys, so pressing Shift
			// mid-drag doesn't stop the zoom.
			if ((event.getButton() == CalibratedZoomWindowController.this.releasedButton) && CalibratedZoomWindowController.this.zoomMoved) {
				
				// The rest runs only if this panel actually held the view, that is, when
				// removeObject returns true.
				if (panel.getPainter().removeObject(CalibratedZoomWindowController.this.zoomWindowView)) {
				
					final Point2D.Double dim = CalibratedZoomWindowController.this.zoomWindow.getDimension();
					final Point2D.Double upperLeft = CalibratedZoomWindowController.this.zoomWindow.getUpperLeftCornerLocation();

					// A zero width or height, from a plain click or a drag along one axis, skips
					// the range update but still clears the view and the drag state.
					if ((dim.x != 0) && (dim.y != 0)) {
						
						double xmin = upperLeft.x;
						// Start (500, 100) dragged to (520, 40) gives dim (20, 60), so x runs
						// 500..520 and y runs 40..100, in the units of the start corner.
						double xmax = upperLeft.x + dim.x;
						double ymin = upperLeft.y - dim.y;
						double ymax = upperLeft.y;
						
						double temp;

						// Dragging leftward, from x 500 to 480, gives dim.x -20, so xmin 500 and
						// xmax 480 are swapped to 480 and 500; the y swap below mirrors this.
						if (dim.x < 0) {
							
							temp = xmin;
							xmin = xmax;
							xmax = temp;
						}
						
						if (dim.y < 0) {
							
							temp = ymin;
							ymin = ymax;
							ymax = temp;
						}

						panel.updateRanges(xmin, xmax, ymin, ymax);
						panel.repaint(false, false, null);
					}
					
					final Set<Panel> linkedPanels = CalibratedZoomWindowController.this.quickviz.getPanelManager().getLinkedPanels(panel); 
					
					if (linkedPanels != null) {
						
						for (final Panel linked : linkedPanels) {
							
							if (linked.getPainter().removeObject(CalibratedZoomWindowController.this.zoomWindowView)) linked.repaint(false, false, null);
						}
					}
					
					CalibratedZoomWindowController.this.clickedPanel.setCursor(Constants.defaultCursor);
					CalibratedZoomWindowController.this.zoomMoved = false;
					CalibratedZoomWindowController.this.clickedPanel = null;
				}
			}
		}
		
		public void mouseMoved(final Panel panel, final MouseEvent e, final double spectralValue, final double intensityValue) {}
	
		public void mouseClicked(final Panel panel, final MouseEvent e, final double spectralValue, final double intensityValue) {}
		
		public void wheelMoved(final Panel panel, final MouseWheelEvent e, final double spectralValue, final double intensityValue) {}

		public void mouseEntered(final Panel panel, final MouseEvent e, final double spectralValue, final double intensityValue) {}

		public void mouseExited(final Panel panel, final MouseEvent e, final double spectralValue, final double intensityValue) {}

		public void spectralUnitChanged(final Panel panel, final Unit oldUnit, final Unit newUnit) {}

		public void intensityUnitChanged(final Panel panel, final Unit oldUnit, final Unit newUnit) {}

		public void rangesChanged(final Panel panel, final double xMinimum, final double xMaximum, final double yMinimum, final double yMaximum) {}
		
		public void panelHasBeenRepainted(final Panel panel, final Graphics2D g2D) {}
	}	
}
