package evrato.quickviz;

import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.astro.Unit;

import evrato.quickviz.connections.ConnectionManager;
import evrato.quickviz.connections.GuideConnection;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Computes the mean frame within each selection.
 */
public class SelectedFrameMean extends FrameAlgorithm{

	//ATTRIBUTES
	/**
	 * Version number.
	 */
	private static String version = "1.1";
	/**
	 * Number of the mean computed.
	 */
	private static int meanNumber = 0;
	/**
	 * Progression value. 
	 */
	private double progression = 0;
	/**
	 * The Aladin's plane which is the origin of the spectrum set selected.
	 */
	private AladinData origin = null;

	//CONSTRUCTORS
	/**
	 * Basic constructor.
	 */
	public SelectedFrameMean(){
		super();
	}

	//GETTERS
	@Override
	public String getAlgorithmName() { return "Mean by selection";}

	@Override
	public String getDescription() { return "Mean within each selection. <br><i> "+
				"Variances are <b>NOT</b> taken into account and " +
				"<br> NaN values are rejected</i>";}

	@Override
	public String getAuthor(){ return "John Smith";}

	@Override
	public String getVersion(){ return version;}

	@Override
	public String isAvailable() {

		/*
		 * Need an Aladin's plugin version
		 */
		if(!this.application.isAladinPlugin()){
			return "QuickViz must be run as an Aladin's plugin";
		}
		/*
		 * Need spectra
		 */
		List<SpectrumView> spectra = this.getSelectedSpectra();
		int spectraNumber = spectra.size();
		if( spectraNumber <1){
			return "One spectrum at least is required";
		}
		/*
		 * Need selections
		 */
		CalibratedSelection sel = this.getSelection();
		if(sel !=null){
			int selNumber = sel.size();
			if(selNumber == 0){
				return "One selection is required at least";
			}
		}
		else{
			return "One selection is required at least";
		}

		/*
		 * Need Aladin's spectra
		 */
		if(!this.comesFromAladin(spectra)){
			return "Spectra must come from Aladin";
		}
		/*
		 * Need spectra from the same cube
		 */
		if(!this.haveSamePlaneHashCode(spectra)){
			return "Spectra must come from the same Aladin plane";
		}

		return null;
	}

	/**
	 * Builds one mean image for each entry of ranges, from the cube of the first selected
	 * spectrum. ranges and rangeUnits are read in pairs, so they must have the same length.
	 */
	@Override
	protected void runAlgorithm(List<Point2D.Double> ranges, List<Unit> rangeUnits) throws Throwable {

		SpectrumView spectrum = this.getSelectedSpectra().get(0);

		AladinOrigin spectrumSource = (AladinOrigin)spectrum.getOrigin();
		this.origin = spectrumSource.getAladinData();

		String label = this.origin.getLabel();
		String note = "<html><p style=\"font-size:90%\"><i>"
			+ "Means are computed from the cube named <b>"
			+ label
			+ "</b></i></p></html>";

		this.hasBeenInterrupted();

		// Only the ranges taken together must hold a sample. A single range may still be empty and
		// is handled below.
		List<Integer> selectedIndexes = spectrum.selectedIndexes(ranges, rangeUnits);

		//Check selection size
		int number = selectedIndexes.size();
		if(number == 0){
			throw new QuickVizException("Your selection must contain at least one sample");
		}

		//Target data structure

		double[][][] temp = null;
		double[][] mean = new double[this.origin.getWidth()][this.origin.getHeight()];
		int[][] freq = new int[this.origin.getWidth()][this.origin.getHeight()];

		this.hasBeenInterrupted();
		this.progression = 10;
		this.setProgress((int)this.progression, note);

		// mean and freq are reused for every range and reset at its start. Each pixel averages
		// only its non-NaN slice values.
		for(int i=0; i<ranges.size(); ++i){

			// Progress runs from 10 to 90, split evenly across ranges and then across each range's
			// slices. For example, 2 ranges of 4 slices give 10 per slice.
			double progressionRange = 80.0/ranges.size();

			for(int x=0; x<this.origin.getWidth(); ++x){
				for(int y=0; y<this.origin.getHeight(); ++y){
						mean[x][y] = 0;
						freq[x][y] = 0;
				}
			}
			//Check selection size
			selectedIndexes = spectrum.selectedIndexes(ranges.get(i), rangeUnits.get(i));
			number = selectedIndexes.size();

			for(Integer index: selectedIndexes){

				this.hasBeenInterrupted();
				this.progression += (progressionRange / number);
				this.setProgress((int)this.progression);

				//Obtains the slice with its coordinates in the whole cube
				try{
					// Reads one full frame at spectral index index. The result is indexed
					// [x][y][0].
					temp = this.origin.getCube(0,0,index,this.origin.getWidth(),this.origin.getHeight(),1);
				}
				catch(AladinException e){
					throw new QuickVizException("The Aladin plane "
					+ label
					+ " no more exists or is not available");
				}
				catch(OutOfMemoryError e){
					throw new QuickVizException("Out of memory: frames cannot be extracted");
				}
				for(int x=0; x<this.origin.getWidth(); ++x ){
					for(int y=0; y<this.origin.getHeight(); ++y){
						if(!Double.isNaN(temp[x][y][0])){
							mean[x][y] += temp[x][y][0] ; //TODO - VARIANCE
							++freq[x][y];
						}
					}
				}
			}

			//Check the case of a no valid mean
			this.hasBeenInterrupted();
			// A range with no samples creates no image and leaves meanNumber unchanged.
			if(number != 0){

				//Computes the mean frame
				for(int x=0; x<this.origin.getWidth(); ++x){
					for(int y=0; y<this.origin.getHeight(); ++y){
						// A pixel with no valid value in the range becomes NaN rather than 0.
						if(freq[x][y] == 0){ //if no samples for the current frame position ...
							mean[x][y] = Double.NaN;
						}
						else{ //... or the mean otherwise
							mean[x][y] = mean[x][y]/freq[x][y];
						}
					}
				}
				//Feed Aladin
				this.hasBeenInterrupted();

				AladinData meanData = this.createAladinImage(
						"SelMean-"
							+ spectrumSource.getLabel()
							+ "-"
							+ meanNumber,
						mean,
						this.origin.getFitsBitPix());

				//Connections
				ConnectionManager.getInstance().add(
						meanData.getPlaneHashCode(),
						new GuideConnection(this.origin.getPlaneHashCode()));
				Constants.logger.info(meanData.getLabel() + " has been connected to "
						+ this.origin.getLabel());

				//Adds a 2D header built from the origin plane
				meanData.setFitsHeader(FITSHeaderManagement.create2DHeader(this.origin));
				//Keep the catalog on top
				this.setCatalogOnTop();
				//Aladin's plane name counter
				++meanNumber;
			}
		}
		//Trash
		freq = null;
		temp = null;
		//end
		this.setProgress(100);
	}
}
