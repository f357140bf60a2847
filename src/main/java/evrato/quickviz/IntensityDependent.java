package evrato.quickviz;

import cds.astro.Unit;

/**
 * Interface to set for all objects that have an intensity unit
 *
 */
public interface IntensityDependent {

	/**
	 * 
	 * @return Intensity unit
	 */
	public Unit getIntensityUnit();
	/**
	 * Bounds of this object's intensity values.
	 */
	public double getMinIntensityValue();
	public double getMaxIntensityValue();
	
}
