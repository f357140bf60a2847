/*
 * Averages the selected spectra sample by sample over the selected range and adds the result to
 * the application as a new spectrum. Every spectrum must contribute the same number of samples, at
 * least two. NaN values are left out of each position's average, and a position with no valid
 * value becomes NaN. The output takes the first spectrum's calibration, with its reference pixel
 * shifted so indexes line up with the selection.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Mean algorithm (on selected spectra)<br>
 *
 */
public class SpectrumMean extends SpectrumAlgorithm {
    
    static private String version = "1.1";
    /**
     * Percent progress, raised by progressionRange for each sample and passed to setProgress as an
     * int.
     */
    private double progression = 0;
    
    @Override
    protected void runAlgorithm(List<Point2D.Double> ranges, List<Unit> rangeUnits) throws Throwable {
	List<SpectrumView> displayedSpectra = this.getSelectedSpectra();
	this.hasBeenInterrupted();
	
	// -1 marks that no spectrum has set the required sample count yet.
	int depth = -1;
	List<Integer> selectedIndexes = null;
	int i;
	for (i = 0; i < displayedSpectra.size(); i++) {
	    // This first loop validates every spectrum before any summing starts.
	    selectedIndexes = displayedSpectra.get(i).selectedIndexes(ranges, rangeUnits);
	    int number = selectedIndexes.size(); 
	    if (number == 0 || number == 1) throw new QuickVizException("Your selection must contain at least two samples within each selected spectrum");  
	    if (depth == -1) depth  = number;
	    else if (number != depth) throw new QuickVizException("The number of selected samples must be identical for each spectrum");	 

	}

	this.hasBeenInterrupted();
	this.setProgress((int)this.progression);
	// The placeholder calibration is replaced at the end by a copy of the first spectrum's.
	SpectrumArrayModel result = new SpectrumArrayModel(depth, new WCSCalibration(0.0, 1.0, 1.0, new Unit("nm"), new Unit("ct")));
	result.reset(0);
	// Counts the non-NaN contributions at each position, so a position where some spectra hold NaN
	// is divided only by its valid count.
	int[] freq = new int[depth];
	for (i = 0; i < depth; i++) {
	    freq[i] = 0;
	}
	int spectrumNumber = displayedSpectra.size();
	// The summing loop uses 90 percent of the progress bar. For example, depth 100 and 3 spectra
	// give 0.3 per step.
	double progressionRange = 90.0/(depth*spectrumNumber);
	for (SpectrumView temp : displayedSpectra) {
	    selectedIndexes = temp.selectedIndexes(ranges, rangeUnits);
	    for (i = 0; i < depth; i++) {
		// The i-th selected sample of each spectrum goes into result position i.
		double value = temp.getSpectrumModel().get(selectedIndexes.get(i));
		if (!Double.isNaN(value)) {
		    result.set(i, result.get(i)+value);
		    freq[i]++;
		}
		this.hasBeenInterrupted();
		this.progression+=progressionRange;
		this.setProgress((int)this.progression);
	    }
	}
	for (i = 0; i < depth; i++) {
	    if (freq[i] == 0) {
		// No valid contribution gives NaN rather than 0/0.
		result.set(i, Double.NaN);
	    } else {
		result.set(i, result.get(i)/freq[i]);
	    }
	}
	freq = null;
	this.hasBeenInterrupted();
	SpectrumView sview = SpectrumView.createDefaultSpectrumView(result, new AlgorithmOrigin());
	sview.setName("Mean");
	
	SpectrumView spectrum = displayedSpectra.get(0);
	selectedIndexes = spectrum.selectedIndexes(ranges, rangeUnits);

	sview.setCalibration((spectrum.getCalibration().copy()));
	
	// This equals CRPIX minus the first selected index. For example, CRPIX 10 and first index 3
	// give 7, so output pixel 0 sits where source pixel 3 did relative to the reference.
	double crpix = 1-(selectedIndexes.get(0)-spectrum.getCalibration().getCRPIX() + 1);

	sview.getCalibration().setCRPIX(crpix);

	
	sview.setColor(Constants.colorCycle.nextColor());
	this.addToQuickViz(new QVSpectrum(sview));
	this.setProgress(100);
    }
    
    /**
     * Returns the spectrum mean algorithm 
     * @return "Mean"
     */     
    @Override
    public String getAlgorithmName() {
	return "Mean";
    }
    
    /**
     * Returns the algorithm's description
     * @return The algorithm's description 
     */       
    @Override
    public String getDescription() {
	return "Mean of selected spectra. <br><i> Variances are <b>NOT</b> taken into account and <br> NaN values are rejected</i>";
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
	return SpectrumMean.version;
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
	    if (sel.size() > 1) return "The mean algorithm requires 0 or 1 selection";
	}
	List<SpectrumView> spectra = this.getSelectedSpectra();
	if (spectra.size() < 2) return "The mean algorithm requires at least two selected spectra";
	// Identical calibrations are what make copying the first spectrum's calibration valid for the
	// mean.
	if (!this.haveSameCalibration(spectra)) return "Spectrum calibrations must be identical";
	return null;
    }
}
