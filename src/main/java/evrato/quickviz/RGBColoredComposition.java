/*
 * Builds a colour composite in Aladin from a spectral cube by averaging, pixel by pixel, the cube
 * frames whose spectral indexes fall in each of three selections, one per red, green and blue
 * channel, with NaN samples left out. isAvailable decides whether a run may start, and
 * runAlgorithm then reads the cube behind the first selected spectrum. runAlgorithm fills a
 * channel-by-width-by-height array of means, turns each channel into an image plane, and asks
 * Aladin through script commands to combine the three planes. Every new plane is linked back to
 * the source plane through ConnectionManager and moved into one folder. A static counter gives
 * each run's folder and planes distinct names.
 */
package evrato.quickviz;

import cds.aladin.Aladin;
import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.astro.Unit;

import evrato.quickviz.connections.ConnectionManager;
import evrato.quickviz.connections.GuideConnection;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Build a RGB colored composition out of the current selected spectrum.
 */
public class RGBColoredComposition extends FrameAlgorithm {

	//ATTRIBUTES
	/**
	 * Version number.
	 */
	private static String version = "1.1";
	/**
	 * Counter on the number of RGB composition computed.
	 */
	private static int RGBNumber = 0;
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
	public RGBColoredComposition(){
		super();
	}

	//GETTERS
	@Override
	public String getAlgorithmName()  { return "RGB Composition";}

	@Override
	public String getDescription() { return "RGB composition of three selected areas. <br><i> "+
				"Variances are <b>NOT</b> taken into account and " +
				"<br> NaN values are rejected</i>";}

	@Override
	public String getAuthor(){ return "John Smith";}

	@Override
	public String getVersion(){ return version;}

	/**
	 * Returns null when the algorithm can run, otherwise the message of the first failed check, in
	 * this order: plugin mode, at least one selected spectrum, exactly three selections, spectra
	 * from Aladin, one shared plane.
	 */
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
		if( spectraNumber < 1){
			return "One spectrum at least is required";
		}
		/*
		 * Need three selections
		 */
		CalibratedSelection sel = this.getSelection();
		// A missing selection gets the same message as a wrong selection count.
		if(sel !=null){

			int selNumber = sel.size();
			if(selNumber != 3){
				return "Three selections are required (R,G and B channels)";
			}
		}
		else{
			return "Three selections are required (R,G and B channels)";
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

	@Override
	protected void runAlgorithm(List<Point2D.Double> ranges, List<Unit> rangeUnits)	throws Throwable {

		// Selection i feeds channel i: 0 is red, 1 is green and 2 is blue.
		CalibratedSelection selection = this.getSelection();
		List<SpectrumView> displayedSpectra = this.getSelectedSpectra();
		Aladin aladin = this.getAladin();

		//Select one spectrum only
		SpectrumView spectrum = displayedSpectra.get(0);

		this.hasBeenInterrupted();

		//The origin is an Aladin plane
		AladinOrigin spectrumSource = (AladinOrigin) spectrum.getOrigin();
		this.origin = spectrumSource.getAladinData();
		String label = this.origin.getLabel();

		//progression informative message
		String note = "<html><p style=\"font-size:90%\"><i>"
			+ "The RGB composition is computed from the cube named <b>"
			+ label
			+ "</b></i></p></html>";

		//Checks
		List<Integer> selectedIndexes = null;
		// All three channels are checked before any array is allocated or frame is read, so an
		// empty channel fails at once with a message naming it.
		for(int i=0; i<3; ++i){
			selectedIndexes = spectrum.selectedIndexes(selection.get(i));
			if(selectedIndexes.size() == 0){
				if(i==0){
					throw new QuickVizException("Your selection for the red channel must contain at least one sample");
				}
				else if(i==1){
					throw new QuickVizException("Your selection for the green channel must contain at least one sample");
				}
				else if(i==2){
					throw new QuickVizException("Your selection for the blue channel must contain at least one sample");
				}
			}
		}
		//Target data structure
		double[][][] temp = null;
		// RGB is indexed as [channel][x][y] over the full frame size, and freq holds the per-pixel
		// count of non-NaN samples for the channel being built.
		double[][][] RGB = new double[3][this.origin.getWidth()][this.origin.getHeight()];
		int[][] freq = new int[this.origin.getWidth()][this.origin.getHeight()];

		this.hasBeenInterrupted();

		//RGB initialization
		for(int x=0; x<this.origin.getWidth(); ++x){
			for(int y=0; y<this.origin.getHeight(); ++y){
				for(int z=0; z<3; ++z){
					RGB[z][x][y] = 0;
				}
			}
		}
		this.hasBeenInterrupted();

		//Progression
		this.progression = 20.0;
		setProgress((int)this.progression, note);

		//Selection colors
		selection.get(0).setColor(Color.RED);
		selection.get(1).setColor(Color.GREEN);
		selection.get(2).setColor(Color.BLUE);
		this.refreshDisplay(false);

		for(int i=0; i<3; ++i){

			for(int x=0; x<this.origin.getWidth(); ++x){
				for(int y=0; y<this.origin.getHeight(); ++y){
					// freq is cleared for every channel so that each channel's mean divides only
					// by its own sample counts.
					freq[x][y] = 0;
				}
			}

			double progressionRange = 70.0/3;

			this.hasBeenInterrupted();
			selectedIndexes = spectrum.selectedIndexes(selection.get(i));
			int number = selectedIndexes.size();

			for(Integer j: selectedIndexes){

				this.hasBeenInterrupted();
				// Each channel gets 70/3, about 23.3 progress points, split evenly over its
				// frames; with 10 red frames each step adds about 2.33, and from the starting 20
				// the three channels end near 90.
				this.progression += (progressionRange / number);
				setProgress((int)this.progression);

				try{
					// Reads one whole frame of depth 1 at spectral index j, so temp[x][y][0] is
					// that pixel's value.
					temp = this.origin.getCube(0,0,j,this.origin.getWidth(),this.origin.getHeight(),1);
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
						if(!Double.isNaN(temp[x][y][0])){ //TODO - VARIANCE
							RGB[i][x][y] += temp[x][y][0]; //TODO - VARIANCE
							++freq[x][y];
						}
					}
				}
			}
			this.hasBeenInterrupted();
			for(int x=0; x<this.origin.getWidth(); ++x){
				for(int y=0; y<this.origin.getHeight(); ++y){
					// Example: a pixel reading 2, NaN and 4 gives sum 6 and freq 2, so a mean of
					// 3; a pixel that is NaN in every frame has freq 0 and stays NaN.
					if(freq[x][y] == 0){
						RGB[i][x][y] = Double.NaN;
					}
					else{
						RGB[i][x][y] = RGB[i][x][y]/freq[x][y];
					}
				}
			}
		}
		//Cleaning
		this.hasBeenInterrupted();
		temp = null;
		freq = null;
		//Create a folder
		String folderName = "RGB-" + spectrumSource.getLabel() + "-" + RGBNumber;
		aladin.execCommand("md " + folderName);
		//Feed Aladin
		String[] planeNames = new String[3];
		for(int i=0; i<3; ++i){
			//Names
			switch(i){
				case 0:
					planeNames[0] = "Red-" + RGBNumber;
					break;
				case 1:
					planeNames[1] = "Green-" + RGBNumber;
					break;
				case 2:
					planeNames[2] = "Blue-" + RGBNumber;
					break;
			}
			// Each channel plane keeps the source cube's FITS bit depth.
			AladinData RGBData = this.createAladinImage(planeNames[i], RGB[i], this.origin.getFitsBitPix());
			//Connections
			ConnectionManager.getInstance().add(
					RGBData.getPlaneHashCode(),
					new GuideConnection(this.origin.getPlaneHashCode()));
			Constants.logger.info(RGBData.getLabel() + " has been connected to "
					+ this.origin.getLabel());

			RGBData.setFitsHeader(FITSHeaderManagement.create2DHeader(this.origin));
			//Reverse then restore the colormap
			aladin.execCommand("cm "
					+ planeNames[i]
					+ " reverse");
			// Reversing and then restoring leaves the plane with a non-reversed colormap.
			aladin.execCommand("cm "
					+ planeNames[i]
					+ " noreverse");
			//Move
			aladin.execCommand("mv "
				+ planeNames[i]
				+ " "
				+ folderName);
		}
		//Progession
		this.hasBeenInterrupted();
		this.progression = 95.0;
		setProgress((int)this.progression);
		//Compute!
		String compName = "RGB-" + RGBNumber;
		// Sends Aladin a script of the form "RGB-N = RGB Red-N Green-N Blue-N", which builds the
		// composite from the three planes just made, then fetches it by that name.
		aladin.execCommand(compName
				+ " = RGB "
				+ planeNames[0]
				+ " "
				+ planeNames[1]
				+ " "
				+ planeNames[2]);

		AladinData compData = aladin.getAladinData(compName);
		//Connections
		ConnectionManager.getInstance().add(
				compData.getPlaneHashCode(),
				new GuideConnection(this.origin.getPlaneHashCode()));
		Constants.logger.info(compData.getLabel() + " has been connected to "
				+ this.origin.getLabel());
		//Move
		aladin.execCommand("mv "
				+ compName
				+ " "
				+ folderName);
		//Keep the catalog on top
		this.setCatalogOnTop();
		//Counter
		++RGBNumber;
		setProgress(100);
	}
}
