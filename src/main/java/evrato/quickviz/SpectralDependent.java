package evrato.quickviz;

import cds.astro.Unit;

/**
 * Interface implemented by objects displaying spectral data in a given spectral unit.
 *
 */
public interface SpectralDependent {
    
    /**
     * Return the current unit used to display the spectrum in the object (spectrum panel, spectrum image, etc)
     * @return The current Unit used to display the spectrum
     */
    public Unit getSpectralUnit();
    
    /**
     * Return the minimum spectral value displayed by the object  (spectrum panel, spectrum image, etc)
     * @return The minimum spectral value as a double in the getSpectralUnit() unit
     */
    public double getMinSpectralValue();
    
    /**
     * Return the maximum spectral value displayed by the object (spectrum panel, spectrum image, etc)
     * @return The maximum spectral value as a double in the getSpectralUnit() unit
     */
    public double getMaxSpectralValue();   
}
