package evrato.quickviz;

import cds.astro.Unit;

import java.awt.geom.Point2D;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

public class CalibratedCursorModel {
	/**
	 * Because this is a set, a listener added twice is notified once, and the notification order
	 * is unspecified.
	 */
	private Set<CalibratedCursorModelListener> listeners;

	private Point2D.Double location;
	private Unit spectralUnit;
	private Unit intensityUnit;
		
	public CalibratedCursorModel() {
		listeners = new HashSet<CalibratedCursorModelListener>();
		location = new Point2D.Double(0, 0);
		// These default units apply until the first setLocation call that supplies units.
		try {
			spectralUnit = new Unit("nm");
			intensityUnit = new Unit("ct");
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Set a new location of physical coordinates for this Cursor and then fires a change.
	 * @param spectral The spectral coordinate value of the cursor.
	 * @param intensity The intensity coordinate value of the cursor.
	 * @param spectralUnit The spectral unit of the cursor.
	 * @param intensityUnit The intensity unit of the cursor.
	 */
	public void setLocation(double spectral, double intensity, Unit spectralUnit, Unit intensityUnit) {
		
		// The model's own Unit instances are updated in place rather than replaced, so the objects
		// returned by the getters stay the same.
		this.spectralUnit.set(spectralUnit);
		this.intensityUnit.set(intensityUnit);
		// Units are stored before firing, so listeners see the new units together with the new
		// location.
		this.setLocation(spectral, intensity);
	}
	
	/**
	 * Set a new location of physical coordinates for this Cursor and then fires a change.
	 * @param spectral The spectral coordinate value of the Cursor.
	 * @param intensity The intensity coordinate value of the Cursor.
	 */
	public void setLocation(double spectral, double intensity) {
		location.setLocation(spectral, intensity);
		fireLocationChanged();
	}
	
	/**
	 * @return The spectral coordinate of the Cursor.
	 */
	public double getSpectralLocation(){
		return location.x;
	}
	/**
	 * @return The intensity coordinate of the Cursor.
	 */
	public double getIntensityLocation(){
		return this.location.y;
	}
	
	/**
	 * @return The spectral unit of the Cursor.
	 */
	public Unit getSpectralUnit(){
		return this.spectralUnit;
	}	
	
	/**
	 * @return The intensity unit of the Cursor.
	 */
	public Unit getIntensityUnit(){
		return this.intensityUnit;
	}
	
	/**
	 * Add a model listener to the current CalibratedCursorModel.
	 * @param l The listener to add; <code>null</code> is ignored.
	 */
	public void addCursorListener(CalibratedCursorModelListener l) {
		if (l != null) {
			listeners.add(l);
		}
	}
	
	/**
	 * Remove a model listener from the current CalibratedCursorModel.
	 * @param l The listener to remove.
	 */
	public void removeCursorListener(CalibratedCursorModelListener l) {
		// Removing an absent or null listener has no effect.
		listeners.remove(l);
	}
	
	/**
	 * Fire a change to all the CalibratedCursorModelListeners listening to the current CalibratedCursorModel.
	 */
	public void fireLocationChanged() {
		for (CalibratedCursorModelListener l : listeners) {
			// Listeners receive the model's own Unit objects, so changing their values changes the
			// model.
			l.cursorLocationChanged(this, location.x, location.y, spectralUnit, intensityUnit);
		}
	}
	
}
