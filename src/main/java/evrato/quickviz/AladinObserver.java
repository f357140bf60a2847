package evrato.quickviz;

import cds.aladin.Aladin;
import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.aladin.Obj;
import cds.tools.VOApp;
import cds.tools.VOObserver;

import evrato.quickviz.connections.ConnectionManager;
import evrato.quickviz.connections.GuideConnection;
import evrato.quickviz.connections.VarianceConnection;

import java.awt.Container;
import java.io.InputStream;

import javax.swing.JFrame;

/**
 * Contains the callbacks automatically called on some events when 
 * the VOApp interface is plugged in Aladin.<br><br>
 * 
 * <b>WARNING</b> : calls to {@link Aladin#getAladinImage()} can raise a Null Pointer
 * Exception if, for example, the user has suddenly closed the planes before the end of 
 * the execution of the callbacks. For this reason, each call to this method must be 
 * embedded in a <i>try/catch</i> statement.
 */

public class AladinObserver implements VOObserver, VOApp {

	/***********************************************
	 *              Fields declaration             *
	 ***********************************************/

	/**
	 * The {@link Aladin Aladin application instance}
	 */
	private Aladin aladin;
	/**
	 * The {@link QuickViz QuickViz application instance}
	 */
	private QuickViz application;
	/**
	 * The top-most parent container of the Aladin instance. During 
	 * the call to the callbacks methods, it is necessary to compare it
	 * frequently with the frame. Thus, it is more efficient to precompute it
	 * at startup.
	 */
	private Container topAladinContainer;

	/***********************************************
	 *                 Constructor                 *
	 ***********************************************/

	/**
	 * Constructs the Aladin Observer
	 * @param aladin The Aladin instance 
	 * @param application the QuickViz instance
	 */
	public AladinObserver(Aladin aladin, QuickViz application){
		this.aladin = aladin;
		this.application = application; 
		// Finds the top-most parent container to instance JFrame if the
		// current window is a JFrame
		topAladinContainer = aladin;
		// Climbs to the root of the component tree; dialogs use that root as owner when it is a
		// JFrame, otherwise the QuickViz window.
		while (topAladinContainer.getParent() != null){
			topAladinContainer = topAladinContainer.getParent();
		}
	}

	/**
	 * Executes the procedure associated to a command, when the user presses
	 * the corresponding key combination into Aladin.<br><br>
	 * 
	 * Command handled: "set" followed by a plane label and an object number
	 * ("label/number"), which extracts the spectra inside the given circle.
	 */
	public String execCommand(String command){
		// Returns null on every path; any failure below is only logged, never passed back to
		// Aladin.
		try{
			// Precomputes the main plane
			AladinData mainPlane = null;
			try{
				// A missing or closing plane can make this throw, which is handled the same as
				// having no plane.
				mainPlane = aladin.getAladinImage();
			}catch(Exception e){
				mainPlane = null;
			}
			// Other useful variables
			AladinData temp = null;

			// If the current plane does exist
			if (mainPlane != null){
				// Detects if it is possible to get the guided cube
				// associated to the current plane (catalog can {@code not}
				// be used for this purpose).
				if (!mainPlane.getPlaneType().equals("Overlay/Catalog") 
						&& !mainPlane.getPlaneType().equals("Folder")){
					try{
						// On success the main plane becomes the guided cube, so the later steps
						// work on the cube even when its companion plane was selected.
						temp = MUSEFeatures.getAssociatedGuidedPlane(aladin, mainPlane);
						mainPlane = temp;
					}catch(QuickVizException e){
						// Looks for a guided plane in Aladin
						temp = MUSEFeatures.searchMUSEGuidedPlane(aladin, mainPlane);
						// If one was found, adds the associated connection
						// to the ConnectionManager
						if (temp != null){
							// The key is the hash code of the plane the user selected, so this
							// must run before mainPlane is replaced by the found cube.
							ConnectionManager.getInstance().add(mainPlane.getPlaneHashCode(), 
									new GuideConnection(temp.getPlaneHashCode()));
							mainPlane = temp;
						}
					}	
				}
				// Finally, if the user-selected plane is a real guided cube
				if (mainPlane.getPlaneType().equals("Image/Cube")){
					// Recovers the keyword first
					String keyword = command.substring(0, 3);
					// Expected form: "set <label>/<n> <more>", e.g. "set Q1/3 x" gives label "Q1"
					// and object 3. The field ends at the second space, so without one the command
					// is ignored. A command shorter than three characters throws and is only
					// logged.
					if (keyword.equals("set")){
						int firstOcc = command.indexOf(" ");
						if (firstOcc != -1){
							int secondOcc = command.indexOf(" ",firstOcc+1);
							if (secondOcc != -1){
								String commandInfo = command.substring(firstOcc+1, secondOcc);
								firstOcc = commandInfo.indexOf("/");
								if (firstOcc != -1){
									String planeLabel = commandInfo.substring(0, firstOcc);
									// A non-numeric object number, or one outside the plane's
									// object array, throws and ends in the generic catch below.
									int objectNumber = Integer.parseInt(commandInfo.substring(firstOcc+1, commandInfo.length()));
									AladinData drawPlane = aladin.getAladinData(planeLabel);
									Obj o = drawPlane.seeObj()[objectNumber];

									// Creates the WCS calibration from the associated FITS header
									WCSCalibration calibration  = DataReader.createFromPlane(mainPlane, true, 
											(topAladinContainer instanceof JFrame ? (JFrame)topAladinContainer : application), "Missing WCS calibration keywords...");
									// Without a calibration no reader is started.
									if (calibration != null){
										// The reading runs as a separate task started here, so the
										// command callback does not wait for it; mono mode is read
										// from the menu at this moment.
										AverageCircleReader task = new AverageCircleReader(application, o.raj, o.dej, o.getRadius(),
												mainPlane, calibration,
												application.menuBar.modeMenu.monoMode.isSelected());
										task.start();
									}		
								}	
							}	
						}	
					}	
				}
			}
		}catch(AladinException e){
			Constants.logger.info("Error while extracting spectra from an user-defined area on a plane : "+e.getLocalizedMessage());
			e.printStackTrace();
		}catch(Exception e){
			Constants.logger.info("Error while extracting spectra from an user-defined area on a plane : "+e.getLocalizedMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds the given {@link VOObserver} to this observer.
	 * Currently unused in the application design.
	 */
	public void addObserver(VOObserver arg0, int arg1) {
	}

	/**
	 * Gets the {@link InputStream} associated to a given FITS image.
	 * Currently unused in the application design.
	 */
	public InputStream getFITS(String arg0) {
		return null;
	}

	// Not sure that VO Table manipulation within the application is possible
	// at the moment. Thus, these methods are ignored.
	public InputStream getVOTable(String arg0) {
		return null;
	}
	public String putFITS(InputStream arg0, String arg1) {
		return null;
	}
	public String putVOTable(InputStream arg0, String arg1) {
		return null;
	}
	public String putVOTable(VOApp arg0, InputStream arg1, String arg2) {
		return null;
	}
	public void selectVOTableObject(String[] arg0) {
	}
	public void setVisible(boolean arg0) {
	}
	public void showVOTableObject(String[] arg0) {
	}
	public void pixel(double arg0) {
	}

	/**
	 * Extracts a spectrum from the {@link Aladin} java plane when the user clicks into the main image.
	 * 
	 * @param ra right ascension under mouse cursor
	 * @param dec declination under mouse cursor
	 */
	public void position(double ra, double dec) {
		// Called by Aladin on each click; all failures are caught and logged here.
		try{
			// Precomputes the mainPlane
			AladinData mainPlane = null;
			try{
				mainPlane = aladin.getAladinImage();
			}catch(Exception e){
				mainPlane = null;
			}
			// Useful variables
			AladinData variancePlane = null, temp = null;

			// If the current plane does exist
			if (mainPlane != null){
				// Computes the X/Y image coordinates in order to detect
				// selections outside the image
				double[] xy = mainPlane.getXY(ra, dec);
				// getXY is 1-based with pixel centres at whole numbers: the 0-based index is
				// floor(xy - 0.5), and a point just outside the first pixel gives -1.
				int X = (int)Math.floor(xy[0] - 0.5);
				int Y = (int)Math.floor(xy[1] - 0.5);
				// Tests the validity of the coordinates
				if (X >= 0 && Y >= 0 && 
						X < mainPlane.getWidth() && Y < mainPlane.getHeight()){
					// Detects if it is possible to get the guided cube
					// associated to the current plane (catalog can {@code not}
					// be used for this purpose).
					if (!mainPlane.getPlaneType().equals("Overlay/Catalog") 
							&& !mainPlane.getPlaneType().equals("Folder")){
						try{
							// If the method has not raised an exception
							// the user has selected the guided cube or 
							// the variance cube.
							temp = MUSEFeatures.getAssociatedGuidedPlane(aladin, mainPlane);
							mainPlane = temp;	
						}catch(QuickVizException e){
							// Looks for a guided plane in Aladin
							temp = MUSEFeatures.searchMUSEGuidedPlane(aladin, mainPlane);
							// If one was found, adds the associated connection
							// to the ConnectionManager
							if (temp != null){
								ConnectionManager.getInstance().add(mainPlane.getPlaneHashCode(), 
										new GuideConnection(temp.getPlaneHashCode()));
								mainPlane = temp;
							}
						}
						// If variance edition then, associated variance plane must be
						// retrieved in Aladin
						if (application.isVarianceModeActive()){
							try {
								// Uses the already resolved guided cube, so this lookup must come
								// after the guided-plane step.
								variancePlane = MUSEFeatures.getAssociatedVariancePlane(aladin, mainPlane);
							} catch (QuickVizException e) {
								// Looks for a variance plane in Aladin
								variancePlane = MUSEFeatures.searchMUSEVariancePlane(aladin, mainPlane);
								// If no plane is found or selectable, asks to the user
								if (variancePlane == null){
									// A plane chosen by the user is not recorded in the
									// ConnectionManager; only an automatically found one is. If
									// this yields null, the reader gets no variance plane.
									variancePlane = MUSEFeatures.askForVariancePlane(aladin, application, mainPlane, true);
								}
								// Otherwise (a plane have been found), adds the associated connection
								// to the ConnectionManager.
								else{
									ConnectionManager.getInstance().add(mainPlane.getPlaneHashCode(), 
											new VarianceConnection(variancePlane.getPlaneHashCode()));
								}
							}
						}
					}

					// Finally, if the user-selected plane is a real guided cube
					if (mainPlane.getPlaneType().equals("Image/Cube")){

						// Computes the X/Y image coordinates again, since the main
						// plane may have changed
						xy = mainPlane.getXY(ra, dec);
						// The cube may use a different pixel grid, so a click inside the selected
						// plane can still fall outside the cube.
						X = (int)Math.floor(xy[0] - 0.5);
						Y = (int)Math.floor(xy[1] - 0.5);
						// Tests the validity of the coordinates
						if (X >= 0 && Y >= 0 && 
								X < mainPlane.getWidth() && Y < mainPlane.getHeight()){

							// Creates the WCS calibration from the associated FITS header
							WCSCalibration calibration  = DataReader.createFromPlane(mainPlane, true, 
									(topAladinContainer instanceof JFrame ? (JFrame)topAladinContainer : application), "Missing WCS calibration keywords...");
							if (calibration != null){
								// Executes the reading task
								BlockReader task = new BlockReader(application, mainPlane,
										calibration, variancePlane, X, Y, ra, dec,
										application.menuBar.modeMenu.monoMode.isSelected());
								// Runs apart from the callback, which returns without waiting for
								// the extraction.
								task.start();
							}
						}
					}
				}
			}
		}catch(AladinException e){
			Constants.logger.info("Error while extracting a spectrum from a plane : "+e.getLocalizedMessage());
			e.printStackTrace();
		}
		catch(Exception e){
			Constants.logger.info("Error while extracting a spectrum from a plane : "+e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
}
