package evrato.quickviz;

import cds.astro.Unit;

import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Gaussian convolution algorithm.
 * The algorithm code is not optimized (simple double loop).
 *
 */
public class SpectrumGaussianConvolution extends SpectrumAlgorithm {
    
    static private String version = "1.1";
    private double progression = 0;
    
    /**
     * Return the value of the gaussian function with mean <i>mean</i> and variance <i>v</i> at point <i>x</i>.
     * @param x : The abscissa <b>x</b>
     * @param mean : The mean of the function
     * @param v : The variance of the function
     * @return The value <i>y</i>
     * @throws QuickVizException if the variance is not strictly positive
     */
    private static double getValue(double x, double mean, double v) throws QuickVizException {
	if (v <= 0) throw new QuickVizException("Variance must be > to 0");
	double output = 0.0;
	double t1 = (1.0/(Math.sqrt(2*Math.PI)*Math.sqrt(v)));
	double t2 = -((x-mean)*(x-mean))/(2*v);
	output = t1*Math.exp(t2);
	return output;
    }
    
    /**
     * Mirroring function, used to handle borders when convolving. <br>
     * Out-of-range positions are reflected back into [0, length).
     * @param x : The abscissa <b>x</b>
     * @param length : The length of the data-set which will be convolved with the kernel
     * @return The offset
     */
    private static int mirror(int x, int length) {
	// Reflects without repeating the edge sample: with length 5, -2 maps to 2, 5 to 3 and 6 to 2.
	int output;
	for (output = Math.abs(x); output >= length; output = Math.abs(output-(((output-length)+1)*2)));
	return output;
    }

    /**
     * Direct convolution.
     * <b>Source</b> and <b>target</b> must have the same length.
     * @param source : The source data-set
     * @param k : The kernel
     * @param target : The data-set receiving the result
     */
    private static void convolution1D(SpectrumModel source, double k[], SpectrumModel target) {

	int halfKernel = k.length/2;
	// Results are accumulated by adding to the current target value, so the target must start at
	// zero.
	target.reset(0);
	for (int i = 0; i < source.length(); i++) {
	    for (int j = 0; j < k.length; j++) {
		// Kernel index j is centred on sample i; the kernels built in this class are symmetric, so
		// their orientation does not matter.
		int k2 = i-j+halfKernel;
		k2 = mirror(k2, source.length());
		target.set(i, target.get(i)+k[j]*source.get(k2));
	    }
	}
    }
                         
    @Override
    protected void runAlgorithm(List<Point2D.Double> ranges, List<Unit> rangeUnits) throws Throwable {
	List<SpectrumView> selectedSpectra = this.getSelectedSpectra();
	this.hasBeenInterrupted();
	SpectrumView spectrum = selectedSpectra.get(0);
	List<Integer> selectedIndexes = spectrum.selectedIndexes(ranges, rangeUnits);
	int number = selectedIndexes.size();
	if (number == 0 || number == 1) throw new QuickVizException("Your selection must contain at least two samples");
	String kernelString = (String) JOptionPane.showInputDialog(this.application, "Kernel FWHM (in pixels) : ", "QuickViz", JOptionPane.QUESTION_MESSAGE, null, null, "2.0");
	// A cancelled dialog returns null and ends the run without a result.
	if (kernelString == null) return;
	double kernel = 0;
	try {
	    kernel = Double.parseDouble(kernelString);
	    // Zero or negative widths take the same error path as unparsable text.
	    if (kernel <= 0) throw new NumberFormatException();
	} catch(NumberFormatException error) {
	    throw new QuickVizException("Specified FWHM is not correct");
	}
	// FWHM to standard deviation: std = FWHM / 2.3548. The default 2.0 gives std ≈ 0.849, boundary
	// ceil(4.25) = 5 and an 11-tap kernel.
	double std = kernel/(2*Math.sqrt(2*Math.log(2)));
	int boundary = (int)Math.ceil(5*std);
	double variance = std*std;
	double[] gaussianKernel = new double[boundary*2+1];
	double sum = 0;
	for (int i = -boundary, k = 0; i <= boundary; i++, k++) {
	    // Creation of the convolution kernel
	    gaussianKernel[k] = getValue(i, 0.0, variance);
	    sum += gaussianKernel[k];
	}
	// Normalization.
	for (int i = 0; i < gaussianKernel.length; i++) {
	    // Dividing by the sum makes the truncated kernel total 1, so a constant spectrum stays
	    // unchanged.
	    gaussianKernel[i] = gaussianKernel[i]/sum;
	}

	SpectrumArrayModel result = new SpectrumArrayModel(number, new WCSCalibration(0.0, 1.0, 1.0, new Unit("nm"), new Unit("ct")));
	this.hasBeenInterrupted();
	this.setProgress((int)this.progression);
	convolution1D(spectrum.getSpectrumModel(), gaussianKernel, result);
	gaussianKernel = null;

	this.hasBeenInterrupted();
	this.setProgress(90);
	SpectrumView sview = SpectrumView.createDefaultSpectrumView(result, new AlgorithmOrigin());
	sview.setName("Convolution "+"("+kernel+" p.)");
	
	sview.setCalibration((spectrum.getCalibration().copy()));
	
	// Equals CRPIX minus the first selected index, so result index 0 has the source's coordinate
	// at that index: CRPIX 1 with first index 10 gives -9.
	double crpix = 1-(selectedIndexes.get(0)-spectrum.getCalibration().getCRPIX() + 1);
	
	sview.getCalibration().setCRPIX(crpix);
	
	
	sview.setColor(Constants.colorCycle.nextColor());
	this.addToQuickViz(new QVSpectrum(sview));
	this.setProgress(100);
    }

    /**
     * Returns the gaussian convolution algorithm
     * @return "Gaussian convolution"
     */  
    @Override
    public String getAlgorithmName() {
	return "Gaussian convolution";
    }
    
    /**
     * Returns the algorithm's description
     * @return The algorithm's description 
     */    
    @Override
    public String getDescription() {
	return "Convolution with a specified gaussian kernel. <br><i> Variances are <b>NOT</b> taken into account and <br> NaN values are <b>NOT</b> rejected</i>";
    }

    /**
     * Returns this algorithm's author
     * @return The author's name
     */        
    @Override
    public String getAuthor() {
	return "Sam Placeholder";
    }

    /** 
     * Returns this algorithm's version
     * @return "1.1" 
     */      
    @Override
    public String getVersion() {
	return SpectrumGaussianConvolution.version;
    }
    
    /** 
     * Returns this algorithm's feasability
     * @return Null if feasible, else an error message
     * @see Algorithm#isAvailable
     */    
    @Override
    public String isAvailable() {
	CalibratedSelection sel;
	if ((sel = this.getSelection()) != null) {
	    if (sel.size() >=  1) return "A convolution cannot be applied on a selection";
	}
	List<SpectrumView> spectra = this.getSelectedSpectra();
	if (spectra.size() != 1) return "A convolution can only be applied on one spectrum";
	return null;
    }
}
