package evrato.quickviz;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * A visualization mode drawing each value of a spectrum as a cross
 */
final class Cross extends VisualizationMode
{
	private static String version="1.1";
	private ImageIcon icon=null;
	/**
	 * Arms span crossSize/2 = 3 px each side, so each cross is 7 px wide and tall.
	 */
	private int crossSize = 7;
	
	Cross()
	{
	   // Without the resource the icon stays null and getVisualizationModeIcon returns null.
	   URL iconURL=QuickViz.class.getResource("ressources/cross.png");
		if(iconURL!=null)
		icon=new ImageIcon(iconURL);
	}
	
	private void drawCrosses(Graphics2D g2D, int x, int y)
	{	
		g2D.drawLine(x-crossSize/2, y , x+crossSize/2,y);
		g2D.drawLine(x, y-crossSize/2, x, y+crossSize/2);
	}

	protected void paint(Graphics2D g,Panel panel,SpectrumView spectrum) throws Throwable
	{
		SpectrumModel s=spectrum.getSpectrumModel();

		// Intensities are converted to the panel's intensity unit within the intensity getter (see SpectrumModel).

		// Find the index range corresponding to the panel range in its unit.
		Point2D.Double xRange=panel.getProperties().getSpectralRange();
		Point intersection=spectrum.selectedIndexRange(xRange,panel.getSpectralUnit());

		// When null, nothing is drawn; otherwise both ends of x..y are visited.
		if(intersection!=null)
		{
			// One colour per spectrum, set once before the loop.
			g.setColor(spectrum.getColor());

			// Draw a cross at each value; NaN values and values outside the intensity range are skipped.

			double intensity;
			for(int i=intersection.x;i<=intersection.y;i++)
			{
				intensity=s.get(i,panel.getIntensityUnit());
				if(!Double.isNaN(intensity) && panel.isInIntensityRange(intensity))
					drawCrosses(g,
							(int)Math.round(panel.spectralToPanel(s.indexToSpectral(i,panel.getSpectralUnit()))),
							(int)Math.round(panel.intensityToPanel(intensity)));
			}
		}
	}

	public String getVisualizationModeName()
	{
		return "Cross";
	}

	public String getVisualizationModeDescription()
	{
		return "Display a spectrum as set of crosses";
	}

	public String getVisualizationModeAuthor()
	{
		return "Alex Martin";
	}

	public String getVisualizationModeVersion()
	{
		return version;
	}

	protected ImageIcon getVisualizationModeIcon()
	{
		return icon;
	}
}
