package evrato.quickviz;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Error covering visualization mode.
 */
final class ErrorCovering extends VisualizationMode {
	
	/**
	 * Shared by every instance; returned as the mode version shown in the tool tip.
	 */
	private static String version = "1.2";

	private ImageIcon icon = null;

	/**
	 * Error covering mode is used to displays variance information as a covering.
	 */
	ErrorCovering() {
		super();
		// A missing icon resource leaves icon null rather than failing construction.
		final URL iconURL = QuickViz.class.getResource("ressources/error.png");
		if (iconURL != null) {
			icon = new ImageIcon(iconURL);
		}
	}

	/**
	 * This method draws error coverings if the displayed spectrum has variance information.
	 * @param g the graphics context used to draw on the displayer panel.
	 * @param panel the displayer panel.
	 * @param spectrum the spectrum to display.
	 */
	@Override
	protected void paint(final Graphics2D g, final Panel panel,
			final SpectrumView spectrum) throws Throwable {
		// Draw error covering if there is variance information
		if (spectrum.hasVariance()) {
			final SpectrumModel s = spectrum.getSpectrumModel();
			final Point2D.Double xRange = panel.getProperties().getSpectralRange();
			Point intersection = spectrum.selectedIndexRange(xRange,
					panel.getSpectralUnit());

			// Fix rounding errors
			if (intersection == null) {
				// When no index range is found, widen the spectral range outward instead: floor of
				// the start index, ceil of the end index. The pair is kept only if both ends fall
				// inside the model; otherwise nothing is drawn.
				final double tempx = Math.floor(s.spectralToIndex(
						xRange.x,
						panel.getSpectralUnit()));
				final double tempy = Math.ceil(s.spectralToIndex(
						xRange.y,
						panel.getSpectralUnit()));

				if (s.isIn(tempx) && s.isIn(tempy)) {
					intersection = new Point((int)tempx, (int)tempy);
				}
			}

			if (intersection != null) {
				Color spectrumColor = spectrum.getColor();
				final float[] hsb = Color.RGBtoHSB(spectrumColor.getRed(),
						spectrumColor.getGreen(),
						spectrumColor.getBlue(),
						null);
				// Fixed brightness 0.75 and halved saturation give a paler shade of the spectrum
				// colour. Alpha 128 makes the band half transparent so the curve under it stays
				// visible.
				hsb[2] = 0.75f;
				hsb[1] /= 2;
				spectrumColor = new Color(Color.HSBtoRGB(hsb[0],
						hsb[1], hsb[2]));
				g.setColor(new Color(spectrumColor.getRed(),
						spectrumColor.getGreen(),
						spectrumColor.getBlue(), 128));

				double i1, i2;
				double v1, v2;
				int x1, x2;
				// Reused for every segment. Row 0 holds x, row 1 holds y for the four polygon
				// corners.
				int[][] coordinates = new int[2][4];
				// Starts one index before the range so the segment entering the visible area is
				// also filled. Each step fills the band between samples i and i + 1.
				for (int i = intersection.x - 1; i <= intersection.y; i++) {
					// Both ends must lie inside the model, so the first and last steps never read
					// outside it.
					if (s.isIn(i) && s.isIn(i + 1)) {
						i1 = s.get(i);
						i2 = s.get(i + 1);
						v1 = s.getVariance(i);
						v2 = s.getVariance(i + 1);
						x1 = (int) Math.round(panel.spectralToPanel(
								s.indexToSpectral(i, panel.getSpectralUnit())));
						x2 = (int) Math.round(panel.spectralToPanel(
								s.indexToSpectral(i + 1, panel.getSpectralUnit())));

						if (!Double.isNaN(i1) && !Double.isNaN(v1)) {
							// A NaN next sample collapses the band onto x1, so no band is drawn
							// across the gap. A NaN current sample skips the pair entirely.
							if (Double.isNaN(i2) || Double.isNaN(v2)) {
								i2 = i1;
								v2 = v1;
								x2 = x1;
							}

							// Corners run upper-left, upper-right, lower-right, lower-left. The
							// band spans intensity plus or minus the square root of the variance,
							// e.g. i1 = 10 and v1 = 4 give 8 to 12.
							coordinates[0][0] = x1;
							coordinates[1][0] = (int)Math.round(panel.intensityToPanel(i1 + Math.sqrt(v1), spectrum.getIntensityUnit()));
							coordinates[0][1] = x2;
							coordinates[1][1] = (int)Math.round(panel.intensityToPanel(i2 + Math.sqrt(v2), spectrum.getIntensityUnit()));
							coordinates[0][2] = x2;
							coordinates[1][2] = (int)Math.round(panel.intensityToPanel(i2 - Math.sqrt(v2), spectrum.getIntensityUnit()));
							coordinates[0][3] = x1;
							coordinates[1][3] = (int)Math.round(panel.intensityToPanel(i1 - Math.sqrt(v1), spectrum.getIntensityUnit()));

							g.fillPolygon(coordinates[0], coordinates[1], 4);
						}
					}
				}
			}
		}
	}

	/**
	 * @return the mode name.
	 */
	@Override
	public String getVisualizationModeName() {
		return "Error covering";
	}

	/**
	 * @return the mode description.
	 */
	@Override
	public String getVisualizationModeDescription() {
		return "Display error coverings deduced <BR> from variance information ";
	}

	/**
	 * @return the mode author.
	 */
	@Override
	public String getVisualizationModeAuthor() {
		return "Alex Morel";
	}

	/**
	 * @return the mode version.
	 */
	@Override
	public String getVisualizationModeVersion() {
		return version;
	}

	/**
	 * @return the visualization mode's icon.
	 */
	@Override
	protected ImageIcon getVisualizationModeIcon() {
		return icon;
	}

	/**
	 * @return the visualization mode's tool tip.
	 */
	@Override
	public String getVisualizationModeToolTip() {
		String toolTipText = "<html><p style=\"font-size:90%\">";
		toolTipText += "<b>Description: </b> " + getVisualizationModeDescription();
		toolTipText += "<br> <b>Author: </b> " + getVisualizationModeAuthor();
		toolTipText += "<br> <b>Version: </b> " + getVisualizationModeVersion();
		toolTipText += "<br> <b>Customizable: </b> ";
		// The extra warning is added only when the java.home path contains "openjdk".
		if (System.getProperty("java.home").contains("openjdk")) {
			toolTipText += "<br> <b><i><u>Warning:<u></i></b> Error covering visualization mode is very slow with openjdk!<br>Install sun java JRE to speed up this mode.";
		}
		toolTipText += "</p></html>";
		return toolTipText;
	}

	/**
	 * Get the minimum value for the visualization mode.
	 * @param spectrum the spectrum to display.
	 * @return the visualization mode's minimum value.
	 */
	@Override
	public double getMinModeIntensityValue(final SpectrumView spectrum) {
		double output = Double.NaN;

		// With variance, the bounds come from the variance extrema and a QuickVizException leaves
		// NaN. Without variance, the intensity extrema are used.
		if (spectrum.hasVariance()) {
			try {
				output = spectrum.getSpectrumModel().getMinVariance();
			} catch (QuickVizException e) {
				e.printStackTrace();
			}
		} else {
			output = spectrum.getSpectrumModel().getMinIntensity();
		}

		return output;
	}

	/**
	 * Get the maximum value for the visualization mode.
	 * @param spectrum the spectrum to display.
	 * @return the visualization mode's maximum value.
	 */
	@Override
	public double getMaxModeIntensityValue(final SpectrumView spectrum) {
		double output = Double.NaN;

		if (spectrum.hasVariance()) {
			try {
				output = spectrum.getSpectrumModel().getMaxVariance();
			} catch (QuickVizException e) {
				e.printStackTrace();
			}
		} else {
			output = spectrum.getSpectrumModel().getMaxIntensity();
		}

		return output;
	}
}
