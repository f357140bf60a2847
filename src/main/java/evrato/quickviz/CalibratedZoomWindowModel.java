/*
 * Holds the zoom rectangle as a start corner plus a signed width and height, in the units captured
 * when the drag starts, and notifies listeners of each change. setStartingUpperLeftCornerLocation
 * fixes the corner and units, zeroes the size and fires one event. setLowerRightCornerLocation
 * turns each later point into a new size and fires the other event. Getters hand out the live
 * Point2D and Unit fields.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.geom.Point2D;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

public class CalibratedZoomWindowModel {
	
	private Set<CalibratedZoomWindowModelListener> listeners;
	private Point2D.Double upperLeftCornerLocation;
	private Point2D.Double dimension;
	
	private Unit spectralUnit;
	private Unit intensityUnit;
	
	public CalibratedZoomWindowModel() {
		
		this.listeners = new HashSet<CalibratedZoomWindowModelListener>();
		this.upperLeftCornerLocation = new Point2D.Double(0, 0);
		this.dimension = new Point2D.Double(0, 0);

		// Both units are parsed once here; later starts change them through set rather than
		// replacing them, so the same Unit objects stay referenced.
		try {
			this.spectralUnit = new Unit("nm");
			this.intensityUnit = new Unit("ct");
		} catch (ParseException e) {
		
			e.printStackTrace();
		}
	}

	public void setStartingUpperLeftCornerLocation(final double spectral, final double intensity
												  ,final Unit spectralUnit, final Unit intensityUnit) {
		
		// Units and corner are all updated before the event fires, so listeners read one
		// consistent start.
		this.spectralUnit.set(spectralUnit);
		this.intensityUnit.set(intensityUnit);
		this.upperLeftCornerLocation.setLocation(spectral, intensity);
		this.dimension.setLocation(0, 0);
		fireZoomWindowStartingLocationSet();
	}
	
	public Point2D.Double getUpperLeftCornerLocation() {return this.upperLeftCornerLocation;}
	
	public Unit getSpectralUnit() {return this.spectralUnit;}
	
	public Unit getIntensityUnit() {return this.intensityUnit;}
	
	public void setDimension(final double xLen, final double yLen) {
		
		this.dimension.setLocation(xLen, yLen);
		fireZoomWindowDimensionChanged();
	}
	
	public Point2D.Double getDimension() {return this.dimension;}
	
	public double getWidth() {return this.dimension.x;}
	
	public double getHeight() {return this.dimension.y;}
	
	/**
	 * Width grows rightward and height grows downward from the start corner: start (500, 100) and
	 * point (490, 130) give dimension (-10, -30).
	 */
	public void setLowerRightCornerLocation(final double spectral, final double intensity) {
		
		final Point2D.Double dimension = new Point2D.Double();
		
		dimension.x = spectral - this.upperLeftCornerLocation.x;
		dimension.y = this.upperLeftCornerLocation.y - intensity;
		
		setDimension(dimension.x, dimension.y);
	}
	
	public void addZoomWindowListener(final CalibratedZoomWindowModelListener listener) {
		
		// A null listener is ignored, and the HashSet registers a duplicate once and notifies in
		// no fixed order.
		if (listener != null) this.listeners.add(listener);
	}
	
	public void removeZoomWindowListener(final CalibratedZoomWindowModelListener listener) {
		
		this.listeners.remove(listener);
	}
	
	public void fireZoomWindowStartingLocationSet() {
		
		for (final CalibratedZoomWindowModelListener listener : this.listeners) 
			listener.zoomWindowStartingLocationSet(this, this.upperLeftCornerLocation.x
													   , this.upperLeftCornerLocation.y
													   , this.spectralUnit
													   , this.intensityUnit);
	}
	
	public void fireZoomWindowDimensionChanged() {
		
		for (final CalibratedZoomWindowModelListener listener : this.listeners) 
			listener.zoomWindowDimensionChanged(this, this.dimension.x, this.dimension.y);
	}
}
