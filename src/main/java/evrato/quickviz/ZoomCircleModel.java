package evrato.quickviz;

import java.awt.Point;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the zoom circle in panel pixels: a center, and a radius never below minimumRadius.
 * Listeners hear about every set, even when the value is unchanged.
 */
public class ZoomCircleModel {

	/**
	 * A set with the listeners of this model.
	 */
	private Set<ZoomCircleModelListener> listeners;
	/**
	 * This variable defines the center of this model.
	 */
	private Point center;
	/**
	 * This variable represents the radius of this model.
	 */
	private int radius;
	/**
	 * This variable defines the minimum radius that this model can resize.
	 */
	private int minimumRadius;

	/**
	 * Contructs a ZoomCircle with default settings.
	 */
	public ZoomCircleModel() {
		listeners = new HashSet<ZoomCircleModelListener>();
		center = new Point(0, 0);
		// Set before setRadius so that the starting radius is already clamped.
		minimumRadius = 5;
		setRadius(20);
	}

	/**
	 * To get the center of this model.
	 * @return Point
	 * 		A point that represents the center of this model.
	 */

	public Point getCenter() {
		// Returns the live Point, which setCenter changes in place, so a caller holding it sees
		// later moves.
		return center;
	}

	/**
	 * To get the radius of this model.
	 * @return int
	 * 		An integer that represents the radius of this model.
	 */
	public int getRadius() {
		return radius;
	}

	/**
	 * To set the radius of this model.
	 * @param radius
	 * 		An integer that represents the radius of this model.
	 */
	public void setRadius(int radius) {
		// Clamps small values: setRadius(3) stores 5.
		this.radius = (radius < minimumRadius) ? minimumRadius
				: radius;

		fireZoomCircleRadiusChanged();
	}

	/**
	 * To set the center of this model.
	 * @param x
	 * 		An integer that represents the coordinate x in the panel.
	 * @param y
	 * 		An integer that represents the coordinate y in the panel.
	 */
	public void setCenter(int x, int y) {
		center.setLocation(x, y);
		fireZoomCircleCenterChanged();
	}

	/**
	 * To add a listener to this model.
	 * @param l
	 * 		A listener to identify the things that are happening in this model.
	 */
	public void addZoomCircleListener(ZoomCircleModelListener l) {
		// Null listeners are ignored. The set keeps one copy of each listener, and notification
		// order is not fixed.
		if (l != null)
			listeners.add(l);
	}

	/**
	 * To remove a listener that was added to this model.
	 * @param l
	 * 		A listener to remove.
	 */
	public void removeZoomCircleListener(ZoomCircleModelListener l) {
		listeners.remove(l);
	}

	public void fireZoomCircleRadiusChanged() {
		for (ZoomCircleModelListener l : listeners)
			l.zoomCircleRadiusChanged(this, radius);
	}

	public void fireZoomCircleCenterChanged() {
		for (ZoomCircleModelListener l : listeners)
			l.zoomCircleCenterChanged(this, center.x, center.y);
	}

}
