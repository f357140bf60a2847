/*
 * Holds spectrum intensities in a double array, with an optional variance array of the same
 * length. It caches min, max, mean and standard deviation, and the variance envelope: the lowest
 * value minus sqrt(variance) and the highest value plus sqrt(variance). Setters clear the updated
 * or varUpdated flag, and the getters recompute on their next call, skipping NaN intensities.
 */
package evrato.quickviz;

/**
 * Implementation of the {@link SpectrumModel} in a double array.
 *
 */
public final class SpectrumArrayModel extends SpectrumModel {
    
    /**
     * The array-wrapping constructor stores the caller's array itself, so later writes to it from
     * outside skip the cache flags.
     */
    private double[] dataArray;
    /**
     * Null means the spectrum has no variance; otherwise this array has the same length as
     * dataArray.
     */
    private double[] variance = null;
    
    /**
     * Index 0 holds the min, 1 the max, 2 the mean and 3 the standard deviation; they are valid
     * only while updated is true.
     */
    private double[] quantities;
    /**
     * The envelope bounds are valid only while varUpdated is true.
     */
    private double maxV;
    private double minV;
    private boolean updated;
    private boolean varUpdated = false;

    /**
     * Default constructor. 
     * @param length : the length of the spectrum
     * @param calibration : the calibration of the spectrum
     * @throws QuickVizException if (length <= 0)
     */
    public SpectrumArrayModel(int length, WCSCalibration calibration) throws QuickVizException {
	super(calibration);
	if (length <= 0) throw new QuickVizException("SampledSpectrum(int, SampledCalibration) : length must be >= 1");
	this.dataArray = new double[length];
	// A new array is all zeros, so zero for every statistic is already exact, and marking it
	// updated skips a pass.
	this.quantities = new double[4];
	this.quantities[0] = 0;
	this.quantities[1] = 0;
	this.quantities[2] = 0;
	this.quantities[3] = 0;
	this.minV = 0;
	this.maxV = 0;
	this.updated = true;
	this.varUpdated = false;
    }

    /**
     * Constructor wrapping an existing data array. 
     * @param dataArray : the spectrum data
     * @param calibration : the calibration of the spectrum
     * @throws QuickVizException if dataArray is null or empty
     */
    public SpectrumArrayModel(double[] dataArray, WCSCalibration calibration) throws QuickVizException {
	super(calibration);
	if (dataArray == null || dataArray.length == 0) throw new QuickVizException("SampledSpectrum(double[], SampledCalibration): data array must not be null or empty");
	this.dataArray = dataArray;
	this.quantities = new double[4];
	// updated must be false here, because updateStatisticalValues does nothing when it is true.
	this.updated = false;
	this.varUpdated = false;
	this.updateStatisticalValues();
    }

    @Override
    public double get(int index) {
        return this.dataArray[index];
    }

    @Override
    public int length() {
        return this.dataArray.length;
    }

    @Override
    public void set(int index, double value) {
	this.dataArray[index] = value;
	this.updated = false;
	// The variance envelope depends on the data values too, so both caches are invalidated.
	this.varUpdated = false;
    }
    
    @Override
    public double getMinIntensity() {
	if (!this.updated) this.updateStatisticalValues();
	return this.quantities[0];
    }

    @Override
    public double getMaxIntensity() {
	if (!this.updated) this.updateStatisticalValues();
	return this.quantities[1];
    }

    @Override
    public double getMean() {
	if (!this.updated) this.updateStatisticalValues();
	return this.quantities[2];
    }

    @Override
    public double getStd() {
	if (!this.updated) this.updateStatisticalValues();
	return this.quantities[3];
    }
 
    private void updateStatisticalValues() {
	if (!this.updated) {    
	    double sum = 0;
	    int length = 0;
	    boolean minMaxComp = false;
	    
	    // All four values start as NaN, so a spectrum made only of NaN reports NaN for each of
	    // them.
	    this.quantities[0] = Double.NaN;
	    this.quantities[1] = Double.NaN;
	    this.quantities[2] = Double.NaN;
	    this.quantities[3] = Double.NaN;

	    if (!Double.isNaN(this.get(0))) {
		this.quantities[0] = this.get(0);
		this.quantities[1] = this.get(0);
		sum = get(0);
		minMaxComp = true;
		length++;
	    }
	    for (int i = 1; i < this.length(); i++) {
		if (!Double.isNaN(this.get(i))) {
		    sum += this.get(i);
		    length++;
		    // When the leading samples are NaN, the first non-NaN sample seeds min and max.
		    if (!minMaxComp) {
			this.quantities[0] = this.get(i);
			this.quantities[1] = this.get(i);
			minMaxComp = true;
		    } else {
			if (this.get(i) < this.quantities[0]) {
			    this.quantities[0] = this.get(i);
			}
			if (this.get(i) > this.quantities[1]) {
			    this.quantities[1] = this.get(i);
			}
		    }
		}
	    }
	    if (!(length == 0)) {
		this.quantities[2] = sum/length;
	    }
	    // Std. deviation is computed using the second pass formula
	    if (!Double.isNaN(this.quantities[2])) {
		sum = 0;
		length = 0;
		for (int i = 0; i < this.length(); i++) {
		    if (!Double.isNaN(this.get(i))) {
			length++;
			sum += (this.get(i)-quantities[2])*(this.get(i)-quantities[2]);
		    }
		}
		// The sum is divided by n-1 (sample deviation). For values 1, 2, 3 the mean is 2, the
		// squared deviations sum to 2, and 2/2 gives std 1. With one non-NaN sample, 0/0 yields
		// NaN.
		this.quantities[3] = Math.sqrt(sum/(length-1));
	    }
	    this.updated = true;
	}
    }

   
    @Override
    public boolean hasVariance() {
	if (this.variance != null) return true;
	return false;
    }
    
    @Override
    public double getMinVariance() throws QuickVizException {
	if (!this.hasVariance()) throw new QuickVizException("Variances are not available for this spectrum");
	if (!this.varUpdated) this.updateVarianceQuantities();
	return this.minV;
    }
    
    @Override
    public double getMaxVariance() throws QuickVizException {
	if (!this.hasVariance()) throw new QuickVizException("Variances are not available for this spectrum");
	if (!this.varUpdated) this.updateVarianceQuantities();
	return this.maxV;
    }
    
    @Override
    public double getVariance(int index) throws QuickVizException {
	if (this.variance == null) throw new QuickVizException("Spectrum.getVariance(int) : variance is not available");
	return this.variance[index];
    }
 
    @Override
    public void setVariance(double[] variance) throws QuickVizException {
	// Null removes the variance, zeroes the envelope and marks it current.
	if (variance == null) {
	    this.variance = variance;
	    this.maxV = 0;
	    this.minV = 0;
	    this.varUpdated = true;
	} else {
	    if (variance.length != this.length()) throw new QuickVizException("Spectrum.setVariance(double[]) : variance and data arrays must have the same size");
	    this.variance = variance;
	    // The envelope of a previous or removed variance is stale, so it is computed again.
	    this.varUpdated = false;
	    // Calling this at once means the envelope reflects the new array before any getter is
	    // called.
	    this.updateVarianceQuantities();
	}
    }

    @Override
    public void setVariance(int index, double value) throws QuickVizException {
	if (!this.hasVariance()) throw new QuickVizException("Variances are not available for this spectrum");
	this.variance[index] = value;
	// Only the envelope cache is cleared, because the intensity statistics do not depend on
	// variance.
	this.varUpdated = false;
    }
    
    public void updateVarianceQuantities() throws QuickVizException {
	if (!this.hasVariance()) throw new QuickVizException("Variances are not available for this spectrum");
	if (!this.varUpdated) {
	    double v;
	    boolean minMaxComp = false;
	    
	    this.minV = Double.NaN;
	    this.maxV = Double.NaN;

	    if (!Double.isNaN(this.get(0))) {
		// A NaN variance counts as zero width. For value 10 and variance 4 the envelope is 8..12,
		// and samples with NaN intensity are skipped.
		if (!Double.isNaN(this.variance[0])) v = Math.sqrt(this.variance[0]);
		else v = 0;
		this.minV = this.get(0)-v;
		this.maxV = this.get(0)+v;
		minMaxComp = true;
	    }
	    for (int i = 1; i < this.length(); i++) {
		if (!Double.isNaN(this.get(i))) {
		    if (!Double.isNaN(this.variance[i])) v = Math.sqrt(this.variance[i]);
		    else v = 0;
		    if (!minMaxComp) {
			this.minV = this.get(i)-v;
			this.maxV = this.get(i)+v;
			minMaxComp = true;
		    } else {
			if (this.get(i)-v < this.minV) {
			    this.minV = this.get(i)-v;
			}
			if (this.get(i)+v > this.maxV) {
			    this.maxV = this.get(i)+v;
			}
		    }
		}
	    }
	    this.varUpdated = true;
	}
    }
    
}
