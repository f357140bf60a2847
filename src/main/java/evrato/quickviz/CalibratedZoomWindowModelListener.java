/*
 * Callbacks a zoom model fires: once when a start corner and its units are set, then on every size
 * change.
 */
package evrato.quickviz;

import cds.astro.Unit;

public interface CalibratedZoomWindowModelListener {
	
	public void zoomWindowStartingLocationSet(final CalibratedZoomWindowModel zoomWindow, final double spectralValue, final double intensityValue, final Unit spectralUnit, final Unit intensityUnit);
	public void zoomWindowDimensionChanged(final CalibratedZoomWindowModel zoomWindow, final double width, final double height);
}
