/*
 * Draws a spectrum as a polyline that joins consecutive samples across the panel's visible
 * spectral range. The index range comes from the view, or else from the range ends rounded
 * outward. The line is broken wherever a sample's intensity converts to NaN. The mode's icon is
 * loaded from a class resource and stays null when that resource is missing.
 */
package evrato.quickviz;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.ImageIcon;

final class Line extends VisualizationMode {


	/**
	 * Reported through getVisualizationModeVersion.
	 */
	private static String version = "1.1";

	private ImageIcon icon = null;

	Line() {
		URL iconURL = QuickViz.class.getResource("ressources/line.png");
		if(iconURL != null) {
			icon = new ImageIcon(iconURL);
		}
	}

	@Override
	protected void paint(Graphics2D g, Panel p, SpectrumView s) throws Throwable {

		SpectrumModel spectrum = s.getSpectrumModel();
		Point2D.Double xRange = p.getProperties().getSpectralRange();
		// Null when the view gives no index range; the floor/ceil fallback below is used only if
		// both ends are valid indices.
		Point intersection = s.selectedIndexRange(xRange, p.getSpectralUnit());
		if(intersection == null) {
			double tempx = Math.floor(spectrum.spectralToIndex(xRange.x, p.getSpectralUnit()));
			double tempy = Math.ceil(spectrum.spectralToIndex(xRange.y, p.getSpectralUnit()));
			if(spectrum.isIn(tempx) && spectrum.isIn(tempy)) {
				intersection = new Point((int)tempx, (int)tempy);
			}
		}

		if(intersection != null) {
			g.setColor(s.getColor());



			// Starting one index early and pairing i with i+1 also draws the segments that cross
			// the left and right edges. Example: for (10, 20) it draws 9-10 through 20-21, each
			// only if both samples exist.
			for(int i = intersection.x-1; i<=intersection.y; i++) {
				if(spectrum.isIn(i) && spectrum.isIn(i+1)) {
					double x1 = p.spectralToPanel(spectrum.indexToSpectral(i, p.getSpectralUnit()));
					double y1 = p.intensityToPanel(spectrum.get(i), s.getIntensityUnit());
					double x2 = p.spectralToPanel(spectrum.indexToSpectral(i+1, p.getSpectralUnit()));
					double y2 = p.intensityToPanel(spectrum.get(i+1), s.getIntensityUnit());

					// A NaN end skips that segment, leaving a gap instead of a line to an
					// undefined point.
					if(!Double.isNaN(y1) && !Double.isNaN(y2)) {
						g.drawLine((int)Math.round(x1), (int)Math.round(y1), (int)Math.round(x2), (int)Math.round(y2));
					}
				}
			}
		}


	}


	@Override
	public String getVisualizationModeName() {
		return "Line";
	}

	@Override
	public String getVisualizationModeDescription() {
		return "Display a spectrum as set of lines";
	}

	@Override
	public String getVisualizationModeAuthor() {
		return "Alex Martin";
	}


	@Override
	public String getVisualizationModeVersion() {
		return version;
	}

	@Override
	protected ImageIcon getVisualizationModeIcon() {
		return icon;
	}



}
