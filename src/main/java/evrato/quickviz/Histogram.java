/*
 * Paints a spectrum as a step-shaped histogram. paint picks the sample indices that fall in the
 * panel's visible spectral range, then draws one bar per index with drawBar. Each bar is centred
 * on its sample, and its left edge joins the height of the previous bar so that neighbouring bars
 * form one continuous outline. Spectral positions and intensities reach panel pixels through the
 * Panel conversions, using the panel's current units.
 */
package evrato.quickviz;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------------------------------------


/**
 * This is a special {@link VisualizationMode} that paints the spectrum as histogram bars.
 */

final class Histogram extends VisualizationMode
{
	//========================================================================
	// Attributes


	private static String version = "1.1";
	/**
	 * Stays null when the resource cannot be found, so getVisualizationModeIcon may return null.
	 */
	private ImageIcon icon=null;

	//========================================================================
	// Constructors


	Histogram()
	{
		// Load the icon 
		URL iconURL = QuickViz.class.getResource("ressources/bar.png");
		if (iconURL != null) 
		{
			icon = new ImageIcon(iconURL);
		}
	}

	//========================================================================
	// Misc


	private int leftPosition(Panel panel, SpectrumView spectrum, int current) throws QuickVizException
	{
		SpectrumModel s=spectrum.getSpectrumModel();
		// The bar width is the pixel distance between this sample and the next one, so bars widen
		// or narrow with the sample spacing and the zoom.
		int barLeft = (int)Math.round(panel.spectralToPanel(s.indexToSpectral(current, panel.getSpectralUnit())));
		int barRight = (int)Math.round(panel.spectralToPanel(s.indexToSpectral(current+1, panel.getSpectralUnit())));
		// Shifts left by half a width so the sample sits mid-bar; for example, barLeft 100 and
		// barRight 110 give 95. Integer division rounds odd widths down, so a width of 7 shifts by
		// 3.
		return barLeft-(barRight-barLeft)/2;
	}

	//------------------------------------------------------------------------


	private void drawBar(Graphics2D g, Panel panel, SpectrumView spectrum, int current) throws Throwable
	{
		SpectrumModel s=spectrum.getSpectrumModel();
		Rectangle clip=new Rectangle();
		panel.getProperties().getClippingBox(clip);
		// Screen y grows downward, so the bottom of the clipping box is the baseline; a larger y
		// means a lower intensity.
		int bottomPosition=clip.y+clip.height;

		int barleft=leftPosition(panel, spectrum, current);
		Double barIntensityd=panel.intensityToPanel(s.get(current, panel.getIntensityUnit()));
		// The first sample has no left neighbour and the last has no right one; null marks each
		// case, and both resolve to the baseline below.
		Double barIntensitybd=(current==0)?null:panel.intensityToPanel(s.get(current-1, panel.getIntensityUnit()));
		Double barIntensityad=(current==spectrum.length()-1)?null:panel.intensityToPanel(s.get(current+1, panel.getIntensityUnit()));

		// A NaN intensity draws nothing for this sample, which leaves a gap in the outline.
		if (!Double.isNaN(barIntensityd))
		{
			int barIntensityb=(barIntensitybd==null)?bottomPosition:
					(Double.isNaN(barIntensitybd))?bottomPosition:(int)Math.round(barIntensitybd);
			int barIntensitya=(barIntensityad==null)?bottomPosition:
					(Double.isNaN(barIntensityad))?bottomPosition:(int)Math.round(barIntensityad);
			int barIntensity=(int)Math.round(barIntensityd);
			
			// A top below the baseline is outside the clip, so that bar is skipped.
			if (barIntensity<=bottomPosition)
			{
				int[] xPoints=new int[4];
				int[] yPoints=new int[4];
				
				// Rectangle
				xPoints[3]=barleft;	
				xPoints[0]=barleft;
				// The right edge is the next bar's left edge, so adjacent bars share a border and
				// leave no pixel gap.
				xPoints[1]=xPoints[2]=leftPosition(panel, spectrum, current+1);
				yPoints[1]=barIntensity;
				yPoints[0]=barIntensity;
				yPoints[3]=bottomPosition;
				yPoints[2]=bottomPosition;

				g.setColor(spectrum.getColor());
				g.drawLine(xPoints[0], barIntensity, xPoints[1], barIntensity);
				// The left side runs from this bar's top to the previous bar's top, not to the
				// baseline, which draws the step between the two heights.
				g.drawLine(xPoints[0], barIntensity, xPoints[0], barIntensityb);

				// Usually the next bar's left side already draws this step, so the right side is
				// drawn only when that bar will not: it is the last sample, its intensity is NaN,
				// or it lies below the baseline.
				if (barIntensitya>bottomPosition || current==spectrum.length()-1 || 
						(barIntensityad!=null && Double.isNaN(barIntensityad))) 
				{
					g.drawLine(xPoints[1], barIntensity, xPoints[1], barIntensitya);
				}
			}
		}
	}

	//========================================================================
	// VisualizationMode methods


	@Override
	protected void paint(Graphics2D g, Panel panel, SpectrumView spectrum) throws Throwable
	{
		SpectrumModel s=spectrum.getSpectrumModel();
		Point2D.Double xRange=panel.getProperties().getSpectralRange();

		// Null when no sample index falls inside the visible spectral range, for example when
		// zoomed in between two samples.
		Point intersection = spectrum.selectedIndexRange(xRange, panel.getSpectralUnit());

		// If there is no cross we search for the closest data
		if (intersection==null)
		{
			double tempx = Math.floor(s.spectralToIndex(xRange.x, panel.getSpectralUnit()));
			double tempy = Math.ceil(s.spectralToIndex(xRange.y, panel.getSpectralUnit()));
			// The floor and ceiling indices are used only when both lie within the spectrum;
			// otherwise nothing is painted.
			if (s.isIn(tempx) && s.isIn(tempy))
			{
				intersection = new Point((int)tempx,(int)tempy);
			}
		}
		if (intersection!=null)
		{
			// One extra index on each side draws bars that are partly visible at the edges; for a
			// range of (10, 20), indices 9 to 21 are tried, and isIn drops those outside the data.
			for (int i=intersection.x-1; i<=intersection.y+1; i++)
			{
				if (s.isIn(i)) drawBar(g, panel, spectrum, i);
			}
		}
		
	}

	//------------------------------------------------------------------------


	@Override
	public String getVisualizationModeName()
	{
		return "Histogram";
	}

	//------------------------------------------------------------------------


	@Override
	public String getVisualizationModeDescription()
	{
		return "Display a spectrum as histograms";
	}

	//------------------------------------------------------------------------


	@Override
	public String getVisualizationModeAuthor()
	{
		return "Martin Alex";
	}

	//------------------------------------------------------------------------


	@Override
	public String getVisualizationModeVersion()
	{
		return version;
	}

	//------------------------------------------------------------------------
	/**
	 * Override the getVisualizationModeIcon method to return the adequate icon image
	 * @return ImageIcon
	 */
	@Override
	protected ImageIcon getVisualizationModeIcon() 
	{
		return icon;
	}
}


//----------------------------------------------------------------------------------------------------------------------
