/*
 * Gives a spectral unit and an intensity unit.
 */
package evrato.quickviz;

import cds.astro.Unit;

public interface Calibration {
	
	public Unit getSpectralUnit();
	public Unit getIntensityUnit();
}
