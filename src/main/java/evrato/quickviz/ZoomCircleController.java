package evrato.quickviz;

import cds.astro.Unit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Ellipse2D;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * This class is a controller for viewing an area of plot. The simple way to go
 * working with this controller is enabling it and just moving the mouse in the plot.
 * 
 */

public class ZoomCircleController implements Controller {
	/**************************************************************************
	 * Attributes
	 *************************************************************************/

	/**
	 * Used to specify the quickviz where the controller is added.
	 */

	private QuickViz quickviz;

	/**
	 * This field checks if the this controller is enable or not.
	 */

	private boolean enabled = false;

	/**
	 * This field is used to specify the circle model in the controller.
	 */

	private ZoomCircleModel zoomCircleModel;

	/**
	 * This field is used to specify the view of the model in this controller.
	 */

	private ZoomCircleView zoomCircleView;

	/**
	 * The field checks if the zoom has moved or not.
	 */

	private boolean zoomMoved = false;

	/**
	 * This field is used to set the panel where the zoom shape is moving.
	 */

	private Panel zoomedPanel;

	/**
	 * The field listens to the panels added to or removed from the quickviz.
	 */

	private ManagerListener managerListener = new ManagerListener();

	/**
	 * The field listens the mouse in each panel in the quickviz.
	 */

	private PanelListenerZoomCircle panelListenerZoomCircle = new PanelListenerZoomCircle();

	/**
	 * The field listens the PaintedObjects existing in every panel (here these objects belongs to
	 * the quickviz wherever be).
	 */

	private PanelPainterListenerZC panelPainterListener = new PanelPainterListenerZC();

	/**
	 * This field represents the window where the zoom is being visible.
	 */

	private JWindow zoomFrame = null;

	/**
	 * This field represents the panel used in the zoom Frame to paint the objects.
	 */

	private Panel zoomPanel = null;

	/**
	 * Used to store the size of the zoom Frame.
	 */

	private Dimension size = new Dimension(300, 300);

	/**
	 * Used to know the shape of the zoom Frame.
	 */

	private boolean circleShaped = true;

	/**
	 * This field represents the geometry map of the zoom Frame.
	 */

	private Ellipse2D ellips = null;

	/**
	 * This field tracks the mouse in the zoom panel and draws its border.
	 */

	private ZoomPanelObserver zoomObserver = new ZoomPanelObserver();

	/**
	 * This field checks if the mouse is inside the zoom frame or not.
	 */

	private boolean inZoomFrame = false;

	/**************************************************************************
	 * Constructors
	 *************************************************************************/

	/**
	 * Constructs a ZoomCircleController associated to a quickviz.
	 * 
	 * @param quickviz
	 *            The quickviz.
	 * @return ZoomCircleController This controller.
	 */

	public static final ZoomCircleController createZoomCircleController(QuickViz quickviz) {
		ZoomCircleController controller = new ZoomCircleController(quickviz);
		return controller;
	}

	/**
	 * Hidden creator.
	 */

	private ZoomCircleController(QuickViz quickviz) {
		this.quickviz = quickviz;
	}

	/**************************************************************************
	 * Public methods
	 *************************************************************************/

	/**
	 * To set the controller enabled.
	 */

	public boolean enable() {
		if (!isEnabled()) {
			// The model and view are created on the first enable only and reused by later
			// enable/disable cycles, so the circle keeps its last radius.
			if ((zoomCircleModel == null) && (zoomCircleView == null)) {
				zoomCircleModel = new ZoomCircleModel();

				zoomCircleView = new ZoomCircleView(zoomCircleModel);
			}

			quickviz.getPanelManager().addPanelManagerListener(managerListener);
			for (Panel p : quickviz.getPanelManager().getPanels()) {
				p.addPanelListener(panelListenerZoomCircle);
			}

			// If the pointer is already over a panel when enabling, zooming starts at once instead
			// of waiting for the next mouseEntered.
			Panel under = quickviz.panelMouseController.getPanelUnderMouse();
			Point location = quickviz.panelMouseController.getMouseLocation();

			if ((under != null) && (location != null)) {
				under.getPainter().addObject(zoomCircleView, false);

				zoomCircleModel.setCenter(location.x, location.y);

				zoomMoved = true;
				zoomedPanel = under;
				zoomedPanel.getPainter().addPanelPainterListener(panelPainterListener);

				// Must run before updateZoom, which writes the ranges into the zoomPanel that this
				// call creates.
				initializeZoomFrame(under);

				updateZoom(under, zoomedPanel.panelToSpectral(location.x), zoomedPanel
						.panelToIntensity(location.y));

				zoomFrame.toFront();
			}

			enabled = true;
		}

		return enabled;
	}

	/**
	 * To set the controller disabled.
	 */

	public void disable() {
		if (isEnabled()) {
			quickviz.getPanelManager().removePanelManagerListener(managerListener);

			for (Panel p : quickviz.getPanelManager().getPanels()) {
				p.removePanelListener(panelListenerZoomCircle);
			}

			// The frame can outlive zoomMoved. When the pointer leaves the plot into the frame,
			// mouseExited keeps the frame, and leaving the frame only hides it, so a frame may
			// still exist while both flags are false.
			if (zoomMoved || zoomFrame != null) {
				uninitializeZoomFrame();

				if (zoomMoved) {
					if (zoomedPanel.getPainter().removeObject(zoomCircleView)) {
						zoomedPanel.repaint(false, false, null);
					}

					zoomedPanel.getPainter().removePanelPainterListener(panelPainterListener);

					zoomMoved = false;
					zoomedPanel = null;
				}
			}

			enabled = false;
		}

	}

	/**
	 * To get if the controller is enabled or not.
	 * 
	 * @return boolean Return true if the controller is enabled or false in other case.
	 */

	public boolean isEnabled() {
		return enabled;
	}

	/**************************************************************************
	 * Private class methods
	 *************************************************************************/

	private void updateZoom(Panel panel, double spectralValue, double intensity) {

		// Each bound goes from data value to pixel, is rounded, is shifted by the radius, then
		// goes back to data, so the zoom shows the pixels around the circle. With the center at
		// pixel x 100 and radius 20, xmin comes from pixel 80 and xmax from pixel 120.
		double xmin = panel.panelToSpectral((int) Math
				.round(panel.spectralToPanel(spectralValue)) - zoomCircleModel.getRadius());
		double xmax = panel.panelToSpectral((int) Math
				.round(panel.spectralToPanel(spectralValue)) + zoomCircleModel.getRadius());
		// Pixel y grows downward, so the smaller pixel gives the upper intensity bound.
		double ymax = panel.panelToIntensity((int) Math.round(panel.intensityToPanel(intensity))
				- zoomCircleModel.getRadius());
		double ymin = panel.panelToIntensity((int) Math.round(panel.intensityToPanel(intensity))
				+ zoomCircleModel.getRadius());

		zoomPanel.updateRanges(xmin, xmax, ymin, ymax);
		zoomPanel.repaint(false, false, null);
	}

	private void updateZoomFrameLocation(Panel panel) {
		// The frame is always centered horizontally on the screen. Vertically it goes in the
		// middle of the gap above the plot's root window if that gap is taller than the frame, or
		// in the gap below if that one is. Below wins when both fit, and the screen center is used
		// otherwise. With the window top at y 400 and a 300-pixel frame, the frame top lands at
		// 400 / 2 - 150 = 50.
		Point zoomFrameLocation = null;

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Component top = SwingUtilities.getRoot(panel);

		if (top.getLocation().y > zoomFrame.getSize().height)
			zoomFrameLocation = new Point(screenSize.width / 2 - zoomFrame.getSize().width / 2, top
					.getLocation().y
					/ 2 - zoomFrame.getSize().height / 2);

		if (screenSize.height - (top.getLocation().y + top.getSize().height) > zoomFrame.getSize().height)
			zoomFrameLocation = new Point(screenSize.width / 2 - zoomFrame.getSize().width / 2, (top
					.getLocation().y + top.getSize().height + screenSize.height - zoomFrame
					.getSize().height) / 2);

		if (zoomFrameLocation == null)
			zoomFrameLocation = new Point(screenSize.width / 2 - zoomFrame.getSize().width / 2,
					screenSize.height / 2 - zoomFrame.getSize().height / 2);

		zoomFrame.setLocation(zoomFrameLocation);
	}

	private void uninitializeZoomFrame() {
		// Does nothing when no frame exists, so it may be called again after the frame is gone.
		if (zoomFrame != null) {
			zoomFrame.dispose();
			zoomFrame.setVisible(false);
			zoomFrame = null;
			// The zoom panel's objects and observer are dropped along with the window; a later
			// initializeZoomFrame builds a new panel.
			zoomPanel.getPainter().removeObjects();
			zoomPanel.removePanelListener(zoomObserver);
			zoomPanel = null;
		}
	}

	private void initializeZoomFrame(Panel panel) {
		if (zoomFrame == null) {
			zoomFrame = new JWindow();
			zoomFrame.setSize(size);
			// A non-focusable window keeps keyboard focus on the plot window while the zoom shows.
			zoomFrame.setFocusableWindowState(false);

			circleShaped = true;
			zoomCircleView.setCircleShape();

			// The window shape is set through reflection on com.sun.awt.AWTUtilities. If the class
			// or method is absent or the call fails, the frame stays rectangular and the view
			// switches to a square outline so both match.
			try {
				Class<?> awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities");
				Method mSetWindowShape = awtUtilitiesClass.getMethod("setWindowShape", Window.class,
						Shape.class);
				mSetWindowShape.invoke(null, zoomFrame, new Ellipse2D.Double(0, 0, zoomFrame
						.getWidth(), zoomFrame.getHeight()));
			} catch (NoSuchMethodException ex) {
				circleShaped = false;
			} catch (SecurityException ex) {
				circleShaped = false;
			} catch (ClassNotFoundException ex) {
				circleShaped = false;
			} catch (IllegalAccessException ex) {
				circleShaped = false;
			} catch (IllegalArgumentException ex) {
				circleShaped = false;
			} catch (InvocationTargetException ex) {
				circleShaped = false;
			}

			if (!circleShaped)
				zoomCircleView.setSquareShape();

			// Used by mouseExited to test whether the pointer left the plot into the frame; it
			// stays an ellipse even when the frame is square.
			ellips = new Ellipse2D.Double(0, 0, zoomFrame.getWidth(), zoomFrame.getHeight());
		} else {
			// An existing window is reused, but its panel is replaced, since the new source
			// panel's units can differ.
			zoomFrame.remove(zoomPanel);
			zoomPanel.getPainter().removeObjects();
			zoomPanel.removePanelListener(zoomObserver);
			zoomPanel = null;
		}

		// The zoom panel takes the units of the source panel so the shared objects plot on the
		// same axes.
		zoomPanel = Panel.createEmptyPanel(new Unit(panel.getSpectralUnit()),
				new Unit(panel.getIntensityUnit()));
		zoomFrame.add(zoomPanel);
		// The circle outline itself is left out so it is not drawn inside the zoom.
		for (PaintedObject s : panel.getPainter().getPanelObjects()) {
			if (!(s instanceof ZoomCircleView)) {
				zoomPanel.addObject(s, false);
			}
		}

		updateZoomFrameLocation(panel);

		zoomPanel.getProperties().setDisplayShifts(new Point(0, 0));

		// Tracks the pointer entering or leaving the frame and draws the frame border.
		zoomPanel.addPanelListener(zoomObserver);

		zoomPanel.repaint(true, true, null);
		zoomFrame.setVisible(true);
	}

	/**************************************************************************
	 * Private classes
	 *************************************************************************/

	private class ManagerListener implements PanelManagerListener {

		public void panelAdded(PanelManager manager, Panel panel, int index) {
			// Panels added after enable get the mouse listener too, so the zoom also works on
			// them.
			panel.addPanelListener(panelListenerZoomCircle);
		}

		public void panelLinked(PanelManager manager, Panel panel1, int index1, Panel panel2,
				int index2) {
		}

		public void panelRemoved(PanelManager manager, Panel panel, int index) {
			// Removing the panel being zoomed tears the zoom down as mouseExited would, and always
			// closes the frame.
			if (zoomMoved && (zoomedPanel == panel)) {
				if (zoomedPanel.getPainter().removeObject(zoomCircleView)) {
					zoomedPanel.repaint(false, false, null);
				}

				zoomedPanel.getPainter().removePanelPainterListener(panelPainterListener);
				uninitializeZoomFrame();
				zoomMoved = false;
				zoomedPanel = null;
			}

			panel.removePanelListener(panelListenerZoomCircle);
		}

		public void panelSelected(PanelManager manager, Panel panel, int index) {
		}

		public void panelUnlinked(PanelManager manager, Panel panel1, int index1, Panel panel2,
				int index2) {
		}

		public void panelUnselected(PanelManager manager, Panel panel, int index) {
		}
	}

	private class PanelPainterListenerZC implements PanelPainterListener {

		public void panelObjectAdded(PanelPainter painter, PaintedObject po) {
			// Mirrors objects added to the zoomed panel into the zoom panel, except the circle
			// view.
			if (zoomMoved && (zoomPanel != null)) {
				if (!(po instanceof ZoomCircleView)) {
					zoomPanel.addObject(po, false);
					zoomPanel.repaint(false, false, null);
				}
			}
		}

		public void panelObjectRemoved(PanelPainter painter, PaintedObject po) {
			if (zoomMoved && (zoomPanel != null)) {
				zoomPanel.removeObject(po);
				zoomPanel.repaint(false, false, null);
			}
		}
	}

	private class PanelListenerZoomCircle implements PanelListener {

		public void mouseClicked(Panel panel, MouseEvent e, double spectralValue, double intensity) {
		}

		public void mouseDragged(Panel panel, MouseEvent e, double spectral, double intensity) {
			// Only the panel where the zoom started moves the circle; the event's panel must match
			// zoomedPanel.
			if (zoomMoved && (panel == zoomedPanel)) {
				zoomCircleModel.setCenter(e.getX(), e.getY());

				updateZoomFrameLocation(panel);

				updateZoom(panel, spectral, intensity);
				zoomFrame.toFront();
			}

		}

		public void mouseEntered(Panel panel, MouseEvent e, double spectral, double intensity) {

			// The first panel entered while no zoom is active becomes the zoomed panel.
			if (!zoomMoved) {
				panel.getPainter().addObject(zoomCircleView, false);

				zoomCircleModel.setCenter(e.getX(), e.getY());

				zoomMoved = true;
				zoomedPanel = panel;
				zoomedPanel.getPainter().addPanelPainterListener(panelPainterListener);

				initializeZoomFrame(zoomedPanel);
				updateZoom(panel, spectral, intensity);
				zoomFrame.toFront();
			}
		}

		public void mouseExited(Panel panel, MouseEvent e, double spectral, double intensity) {
			if (zoomMoved) {
				// The exit point is converted to frame coordinates. If it falls inside the frame's
				// ellipse, the pointer went into the zoom, so the frame stays open for
				// ZoomPanelObserver to handle.
				inZoomFrame = ellips.contains(SwingUtilities.convertPoint(panel, e.getPoint(),
						zoomFrame));

				if (!inZoomFrame) {
					uninitializeZoomFrame();
				}

				if (panel.getPainter().removeObject(zoomCircleView)) {
					panel.repaint(false, false, null);
				}

				zoomedPanel.getPainter().removePanelPainterListener(panelPainterListener);
				// zoomMoved is cleared even when the frame stays open; inZoomFrame then records
				// that a frame remains.
				zoomMoved = false;
				zoomedPanel = null;
			}
		}

		public void mouseMoved(Panel panel, MouseEvent e, double spectral, double intensity) {
			if (zoomMoved && (panel == zoomedPanel)) {
				zoomCircleModel.setCenter(e.getX(), e.getY());

				updateZoomFrameLocation(panel);

				updateZoom(panel, spectral, intensity);
				zoomFrame.toFront();
			}
		}

		public void mousePressed(Panel panel, MouseEvent e, double spectralValue, double intensity) {
		}

		public void mouseReleased(Panel panel, MouseEvent e, double spectral, double intensity) {
			
		}

		public void wheelMoved(Panel panel, MouseWheelEvent e, double spectral, double intensity) {

			if (zoomMoved) {
				// Each wheel notch changes the radius by 5 pixels, and negative rotation enlarges
				// it. From radius 20, a rotation of -2 gives 30; the model never goes below 5.
				int move = -e.getWheelRotation();

				zoomCircleModel.setRadius(zoomCircleModel.getRadius() + move * 5);

				updateZoomFrameLocation(panel);

				updateZoom(panel, spectral, intensity);
			}
		}

		public void spectralUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {
			if (zoomMoved) {
				zoomPanel.setSpectralUnit(newUnit, false);

				zoomPanel.repaint(false, false, null);
			}
		}

		public void intensityUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {
			if (zoomMoved) {
				zoomPanel.setIntensityUnit(newUnit, false);

				zoomPanel.repaint(false, false, null);
			}
		}

		public void rangesChanged(Panel panel, double xMin, double xMax, double yMin, double yMax) {
			if (zoomMoved && (panel == zoomedPanel)) {

				// Uses the stored pixel center rather than the event values, so after the panel's
				// ranges change the zoom shows whatever now lies under the circle.
				double xmin = panel.panelToSpectral(zoomCircleModel.getCenter().x
						- zoomCircleModel.getRadius());
				double xmax = panel.panelToSpectral(zoomCircleModel.getCenter().x
						+ zoomCircleModel.getRadius());
				double ymax = panel.panelToIntensity(zoomCircleModel.getCenter().y
						- zoomCircleModel.getRadius());
				double ymin = panel.panelToIntensity(zoomCircleModel.getCenter().y
						+ zoomCircleModel.getRadius());

				zoomPanel.updateRanges(xmin, xmax, ymin, ymax);

				zoomPanel.repaint(false, false, null);

			}
		}

		public void panelHasBeenRepainted(Panel panel, Graphics2D g2d) {
		}

	}

	private class ZoomPanelObserver implements PanelListener {

		public void mouseEntered(Panel panel, MouseEvent e, double spectralValue, double intensity) {
			inZoomFrame = true;
		}

		public void mouseExited(Panel panel, MouseEvent e, double spectralValue, double intensity) {
			// Hides the frame but leaves it allocated; uninitializeZoomFrame disposes of it later.
			inZoomFrame = false;
			zoomFrame.setVisible(false);
		}

		public void panelHasBeenRepainted(Panel panel, Graphics2D g2D) {
			if (zoomFrame != null) {
				// Drawing on a copy keeps the color and 4-pixel stroke out of the panel's own
				// graphics; the copy is disposed afterwards.
				Graphics2D temp = (Graphics2D) g2D.create();
				temp.setColor(Color.BLACK);
				temp.setStroke(new BasicStroke(4));
				if (circleShaped)
					temp.drawOval(0, 0, zoomFrame.getWidth(), zoomFrame.getHeight());
				else
					temp.drawRect(0, 0, zoomFrame.getWidth(), zoomFrame.getHeight());

				temp.dispose();
			}
		}

		public void mouseClicked(Panel panel, MouseEvent e, double spectralValue, double intensity) {
		}

		public void mouseDragged(Panel panel, MouseEvent e, double spectralValue, double intensity) {
		}

		public void mouseMoved(Panel panel, MouseEvent e, double spectralValue, double intensity) {
		}

		public void mousePressed(Panel panel, MouseEvent e, double spectralValue, double intensity) {
		}

		public void mouseReleased(Panel panel, MouseEvent e, double spectralValue, double intensity) {
		}

		public void rangesChanged(Panel panel, double xMin, double xMax, double yMin, double yMax) {
		}

		public void wheelMoved(Panel panel, MouseWheelEvent e, double spectralValue, double intensity) {
		}

		public void spectralUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {
		}

		public void intensityUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {
		}
	}
}
