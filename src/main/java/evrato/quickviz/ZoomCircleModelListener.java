package evrato.quickviz;

/**
 * Listener to the model of the ZoomCircle.
 * 
 */
public interface ZoomCircleModelListener {

	/**
	 * The radius changed.
	 */

	public void zoomCircleRadiusChanged(ZoomCircleModel zoomCircle, int radius);

	/**
	 * The center changed.
	 */

	public void zoomCircleCenterChanged(ZoomCircleModel zoomCircle, int x, int y);

}
