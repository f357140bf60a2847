package evrato.quickviz;

import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.astro.Unit;

import evrato.quickviz.connections.ConnectionManager;
import evrato.quickviz.connections.GuideConnection;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * This algorithm computes the mean map of selected channels/frames.
 * NaN values are ignored.
 */
public class FrameMean extends FrameAlgorithm {

	private static String version = "1.1";

	/**
	 * Static, so it is shared by all instances and gives each result plane a distinct suffix. It
	 * is incremented only after a plane has been created.
	 */
	private static int meanNumber = 0;
	private double progression = 0.0;
	private AladinData origin = null;

	/**
	 * The mean of selected frames/channels.
	 */
	@Override
	protected void runAlgorithm(final List<Point2D.Double> ranges,
			final List<Unit> rangeUnits) throws Throwable {

		// Only the first selected spectrum is used. isAvailable requires every selected spectrum
		// to come from the same Aladin plane.
		final SpectrumView spectrum = getSelectedSpectra().get(0);
		final AladinOrigin spectrumSource = (AladinOrigin)spectrum.getOrigin();
		origin = spectrumSource.getAladinData();
		final String label = origin.getLabel();
		final String note = "<html><p style=\"font-size:90%\">"
			+ "<i>The mean is computed from the cube named <b>" + label + "</b></i></p></html>";

		hasBeenInterrupted();

		final List<Integer> selectedIndexes = spectrum.selectedIndexes(ranges, rangeUnits);
		int x, y, number;
		number = selectedIndexes.size();

		// An empty selection is rejected before any arrays are allocated.
		if (number == 0) {
			throw new QuickVizException("Your selection must contain at least one sample");
		}

		double[][][] temp = null;

		final double[][] mean = new double[origin.getWidth()][origin.getHeight()];
		int[][] freq = new int[origin.getWidth()][origin.getHeight()];

		// Initialize arrays
		for (x = 0; x < origin.getWidth(); x++) {
			for (y = 0; y < origin.getHeight(); y++) {
				mean[x][y] = 0.0;
				freq[x][y] = 0;
			}
		}

		hasBeenInterrupted();

		progression = 10.0;
		setProgress((int)progression, note);

		// Progress increment per frame
		final double progressionRange = 80.0 / number;

		for (final Integer i: selectedIndexes) {
			hasBeenInterrupted();

			progression += progressionRange;
			setProgress((int) progression);

			// Get the frame from origin
			try {
				// One frame is read at a time, with depth 1 at index i, so only that frame's
				// pixels are held, in temp[x][y][0].
				temp = origin.getCube(0, 0, i.intValue(),
						origin.getWidth(), origin.getHeight(), 1);
			} catch (final AladinException e) {
				throw new QuickVizException("The Aladin plane " + label + " no more exists or is not available");
			} catch (final OutOfMemoryError e) {
				throw new QuickVizException("Out of memory: frames cannot be extracted");
			}

			for (x = 0; x < origin.getWidth(); x++) {
				for (y = 0; y < origin.getHeight(); y++) {
					// NaN pixels are skipped. freq counts valid samples per pixel, so each pixel
					// is divided by its own count. For example 2, NaN and 4 give 3.
					if (!Double.isNaN(temp[x][y][0])) {
						mean[x][y] += temp[x][y][0];
						freq[x][y]++;
					}
				}
			}
		}

		hasBeenInterrupted();

		for (x = 0; x < origin.getWidth(); x++) {
			for (y = 0; y < origin.getHeight(); y++) {
				// A pixel with no valid sample in any frame becomes NaN rather than 0.
				if (freq[x][y] == 0) {
					mean[x][y] = Double.NaN;
				} else {
					mean[x][y] /= freq[x][y];
				}
			}
		}

		// Memory cleaning
		freq = null;
		// Dropping the references before building the Aladin image lets these arrays be collected
		// first.
		temp = null;

		hasBeenInterrupted();

		progression = 95.0;
		setProgress((int) progression);

		// Add result to Aladin
		final AladinData meanData = createAladinImage(
			"Mean-" + spectrumSource.getLabel() + "-" + meanNumber, mean, origin.getFitsBitPix());

		// Connect mean plane to source plane
		ConnectionManager.getInstance().add(meanData.getPlaneHashCode(),
			new GuideConnection(origin.getPlaneHashCode()));
		// Links the new mean plane to its source cube.
		Constants.logger.info(meanData.getLabel() + " has been connected to "
			+ origin.getLabel());

		// FITS 2D header interpretation
		final String header = FITSHeaderManagement.create2DHeader(origin);
		// The header comes from the source cube with third-axis keywords removed, so the map keeps
		// only 2D keywords.
		meanData.setFitsHeader(header);

		setCatalogOnTop();
		meanNumber++;
		setProgress(100);
	}

	@Override
	public String getAlgorithmName() { return "Mean"; }
	@Override
	public String getDescription() {
		return "Mean of selected frames. <br><i>"
			+ " Variances are <b>NOT</b> taken into account and <br>"
			+ " NaN values are rejected</i>";
	}
	@Override
	public String getAuthor() { return "Alex Morel"; }
	@Override
	public String getVersion() { return version; }

	/**
	 * This algorithm is only available if:
	 * - QuickViz has been run as an aladin's plug-in,
	 * - one or more spectra have been selected,
	 * - these spectra come from Aladin,
	 * - these spectra have the same plane hashcode.
	 */
	@Override
	public String isAvailable() {
		// Test if QuickViz is run as an Aladin's plugin
		if (!application.isAladinPlugin()) {
			return "QuickViz must be run as an Aladin's plugin";
		}

		// Test if at least one spectrum is selected
		final List<SpectrumView> spectra = getSelectedSpectra();
		if (spectra.size() < 1) {
			return "One spectrum at least is required";
		}

		// Test if spectra come from Aladin
		if (!comesFromAladin(spectra)) {
			return "Spectra must come from Aladin";
		}

		// Test if spectra have the same plane hashcodes
		if (!haveSamePlaneHashCode(spectra)) {
			return "Spectra must come from the same Aladin plane";
		}

		// Selected spectra represent Aladin's data of the same source
		return null;
	}
}
