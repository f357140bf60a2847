/*
 * Draws a spectrum as one small filled square per sample, limited to the samples in the panel's
 * spectral range whose intensity is a number and lies in the intensity range. The constructor
 * loads an icon resource, which stays null when the resource is absent.
 */
package evrato.quickviz;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Draws a spectrum as a set of points.
 */
final class SamplePoint extends VisualizationMode {

	//ATTRIBUTES
	/**
	 * Version number.
	 */
	private static String version = "1.1";
	/**
	 * Icon.
	 */
	private ImageIcon icon = null;

	//CONSTRUCTORS
	/**
	 * Basic constructor.
	 */
	SamplePoint(){
		super();
		URL iconURL = QuickViz.class.getResource("ressources/point.png");
		if(iconURL!=null){
			this.icon = new ImageIcon(iconURL);
		}
	}

	@Override
	protected void paint(Graphics2D g, Panel panel, SpectrumView spectrum) throws Throwable {

		SpectrumModel s = spectrum.getSpectrumModel();
		Point2D.Double xRange = panel.getProperties().getSpectralRange();

		// The result is the inclusive index range x..y of the samples inside the shown spectral
		// range; null means no overlap, and then nothing is drawn.
		Point intersection = spectrum.selectedIndexRange(xRange, panel.getSpectralUnit());

		if ( intersection != null ) {
			g.setColor(spectrum.getColor());
			double intensity;
			for(int i=intersection.x; i<=intersection.y; ++i){
				intensity = s.get(i, panel.getIntensityUnit());
				// NaN values and intensities outside the shown range are skipped rather than
				// drawn.
				if( !Double.isNaN(intensity) && panel.isInIntensityRange(intensity)){
					// The index becomes a spectral value in the panel's unit and then a pixel
					// position, rounded, and that point is the top-left corner of a 2×2 square.
					g.fillRect((int)Math.round(panel.spectralToPanel(s.indexToSpectral(i, panel.getSpectralUnit()))),
							(int)Math.round(panel.intensityToPanel(intensity)),
							2,
							2);
				}
			}
		}
	}

	//Getters
	@Override
	public String getVisualizationModeName() { return "Point";}

	@Override
	public String getVisualizationModeDescription() { return "Display a spectrum as a set of points";}

	@Override
	public String getVisualizationModeAuthor(){ return "John Smith";}

	@Override
	public String getVisualizationModeVersion(){ return version;}

	@Override
	protected ImageIcon getVisualizationModeIcon() { return this.icon;}

}
