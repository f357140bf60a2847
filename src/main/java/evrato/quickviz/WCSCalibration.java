/*
 * Converts between zero-based sample indices and spectral values with the linear relation crval +
 * cdelt * (pixel - crpix), where pixels count from one, and keeps the spectral and intensity units
 * beside these parameters. The constructor hands every value to set, which stores each one through
 * its own setter. indexToSpectral and spectralToIndex are exact inverses of each other. equalsTo
 * matches units by their getUnit results and matches the three parameters exactly, and copy builds
 * a new instance from new Unit objects.
 */
package evrato.quickviz;

import cds.astro.Unit;

/**
 * Defines a spectral calibration based on the World Coordinate System (WCS).
 */
public class WCSCalibration implements Calibration {

    // WCS calibration parameters
    private double crval;
    /**
     * Spectral step between adjacent samples; its sign alone decides spectralAxisInverted.
     */
    private double cdelt;
    /**
     * Pixel position, counted from one, at which the spectral value equals crval.
     */
    private double crpix;

    private Unit spectralUnit;
    private Unit intensityUnit;
    
    
    /**
     * Constructor.
     */
    public WCSCalibration(double crval,
			  double cdelt,
			  double crpix,
			  Unit spectralUnit ,
			  Unit intensityUnit) {
	set(crval,cdelt,crpix,spectralUnit,intensityUnit);
    }//WCSCalibration
    
    /**
     * @see evrato.quickviz.Calibration#set(double, double, double, cds.astro.Unit, cds.astro.Unit)
     */
    public void set(double crval,
		    double cdelt,
		    double crpix,
		    Unit spectralUnit ,
		    Unit intensityUnit) {
	setCRVAL(crval);
	setCDELT(cdelt);
	setCRPIX(crpix);

	setSpectralUnit(spectralUnit);
	setIntensityUnit(intensityUnit);
    }//set

    /**
     * @see evrato.quickviz.Calibration#getCRPIX()
     */
    public double getCRPIX() { return crpix; }

    /**
     * @see evrato.quickviz.Calibration#setCRPIX(double)
     */
    public void setCRPIX(double crpix) { this.crpix=crpix; }

    /**
     * @see evrato.quickviz.Calibration#getCRVAL()
     */
    public double getCRVAL() { return crval; }

    /**
     * @see evrato.quickviz.Calibration#setCRVAL(double)
     */
    public void setCRVAL(double crval) { this.crval=crval; }

    /**
     * @see evrato.quickviz.Calibration#getCDELT()
     */
    public double getCDELT() { return cdelt; }

    /**
     * @see evrato.quickviz.Calibration#setCDELT(double)
     */
    public void setCDELT(double cdelt) { this.cdelt=cdelt; }



    /**
     * @see evrato.quickviz.Calibration#getSpectralUnit()
     */
    public Unit getSpectralUnit() { return spectralUnit; }

    /**
     * @see evrato.quickviz.Calibration#setSpectralUnit(cds.astro.Unit)
     */
    public void setSpectralUnit(Unit spectralUnit) {
	this.spectralUnit=spectralUnit;
    }

    /**
     * @see evrato.quickviz.Calibration#getIntensityUnit()
     */
    public Unit getIntensityUnit() { return intensityUnit; }

    /**
     * @see evrato.quickviz.Calibration#setIntensityUnit(cds.astro.Unit)
     */
    public void setIntensityUnit(Unit intensityUnit) { this.intensityUnit=intensityUnit; }




    /**
     * @see evrato.quickviz.Calibration#indexToSpectral(int)
     */
    public double indexToSpectral(int index) {
	// The index is shifted by one to become a pixel number; with crval=100, cdelt=2, crpix=1,
	// index 0 gives 100 and index 3 gives 100+2*(4-1)=106.
	return crval+cdelt*((double)(index+1)-crpix);
    }//indexToSpectral

    /**
     * @see evrato.quickviz.Calibration#spectralToIndex(double)
     */
    public double spectralToIndex(double value) {
	// Undoes indexToSpectral, so 106 maps back to 6/2+1-1=3; values between samples give
	// fractional indices.
	return (value-crval)/cdelt+crpix-1.;
    }//spectralToIndex

    /**
     * @see evrato.quickviz.Calibration#spectralAxisInverted()
     */
    public boolean spectralAxisInverted() {
	// A zero step is not treated as inverted.
	if (cdelt < 0)
	    return true;
	return false;
    }//spectralAxisInverted


    
    /**
     * @see evrato.quickviz.Calibration#equalsTo(evrato.quickviz.Calibration)
     */
    public boolean equalsTo(Calibration calibration) {
	boolean equal=false;
	// Any other Calibration type, or null, leaves the result false.
	if (calibration instanceof WCSCalibration) {
	    WCSCalibration calib = (WCSCalibration)calibration;
	    
	    equal = intensityUnit.getUnit().equals(calib.intensityUnit.getUnit()) && 
		spectralUnit.getUnit().equals(calib.spectralUnit.getUnit()) ;
	    
	    // Double.compare counts NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
	    equal = equal && 
		(Double.compare(cdelt,calib.cdelt)==0) && 
		(Double.compare(crval,calib.crval)==0) && 
		(Double.compare(crpix,calib.crpix)==0);
	}
	return equal;
    }//equalsTo

    /**
     * @see evrato.quickviz.Calibration#copy()
     */
    public WCSCalibration copy() {
	return new WCSCalibration(crval,cdelt, crpix,
				  new Unit(spectralUnit),
				  new Unit(intensityUnit));
    }//copy


   
}//WCSCalibration class
