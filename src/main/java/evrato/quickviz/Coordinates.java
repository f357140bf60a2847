/*
 * Holds the display settings of a panel's two axes (colors, tick counts and sizes, and flags for
 * ticks, tick labels and axis titles) and paints them. paint places the horizontal axis at the
 * panel row of the intensity range's first bound and the vertical axis at the panel column of the
 * spectral range's first bound, then draws ticks spaced evenly up to each axis end. Text along the
 * vertical axis is drawn rotated by a quarter turn about the panel centre; each rotated draw
 * restores the saved transform afterwards. Tick labels convert panel positions back to spectral or
 * intensity values through the panel.
 */
package evrato.quickviz;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 * Represents the spatial coordinates on a panel.
 * 
 * All objects to display regarding the x and y axis and their coordinates are defined
 * in this class (Ticks, labels,...).
 */
public class Coordinates extends PaintedObject
{
	private Color xAxisColor ; 
	private int xAxisTickNumber;
	private int xAxisTickSize; 
	
	private Color yAxisColor;
	private int yAxisTickNumber;
	private int yAxisTickSize;

	/**
	 * Panel positions of the axes, recomputed at the start of every paint and reused for all ticks
	 * and labels.
	 */
	private int y=0;
	private int x=0;
	
	private boolean displayXTicks=true;
	private boolean displayYTicks=true;
	private boolean displayXTickLabels=true;
	private boolean displayYTickLabels=false;
	private boolean displayXLabel=true;
	private boolean displayYLabel=true;
	
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean propertiesEdited=false;
	
	public boolean arePropertiesEdited()
	{
		return propertiesEdited;
	}
	
	public void setPropertiesEdited(boolean propertiesEdited)
	{
		this.propertiesEdited = propertiesEdited;
	}

	public boolean xTicksDisplayed()
	{
		return displayXTicks;
	}
	
	public boolean xLabelDisplayed()
	{
		return displayXLabel;
	}
	
	public boolean yLabelDisplayed()
	{
		return displayYLabel;
	}
	
	public boolean yTicksDisplayed()
	{
		return displayYTicks;
	}
	
	public boolean xTickLabelsDisplayed()
	{
		return displayXTickLabels;
	}
	
	public boolean yTickLabelsDisplayed()
	{
		return displayYTickLabels;
	}
	
	public void setXTickDisplaying(boolean enabled)
	{
		displayXTicks=enabled;
	}
	
	public void setXLabelDisplaying(boolean enabled)
	{
		displayXLabel=enabled;
	}
	
	public void setYLabelDisplaying(boolean enabled)
	{
		displayYLabel=enabled;
	}
	
	public void setXTickLabelDisplaying(boolean enabled)
	{
		displayXTickLabels=enabled;
	}
	
	public void setYTickDisplaying(boolean enabled)
	{
		displayYTicks=enabled;
	}
	
	public void setYTickLabelDisplaying(boolean enabled)
	{
		displayYTickLabels=enabled;
	}
	
	public void setxAxisColor(Color xAxisColor) {
		this.xAxisColor = xAxisColor;
	}

	public Color getxAxisColor() {
		return xAxisColor;
	}

	public void setxAxisTickNumber(int xAxisTickNumber) {
		this.xAxisTickNumber = xAxisTickNumber;
	}

	public int getxAxisTickNumber() {
		return xAxisTickNumber;
	}

	public void setxAxisTickSize(int xAxisTickSize) {
		this.xAxisTickSize = xAxisTickSize;
	}

	public int getxAxisTickSize() {
		return xAxisTickSize;
	}

	public void setyAxisColor(Color yAxisColor) {
		this.yAxisColor = yAxisColor;
	}

	public Color getyAxisColor() {
		return yAxisColor;
	}

	public void setyAxisTickNumber(int yAxisTickNumber) {
		this.yAxisTickNumber = yAxisTickNumber;
	}

	public int getyAxisTickNumber() {
		return yAxisTickNumber;
	}

	public void setyAxisTickSize(int yAxisTickSize) {
		this.yAxisTickSize = yAxisTickSize;
	}

	public int getyAxisTickSize() {
		return yAxisTickSize;
	}

	/**
	 * Defaults: black axes, 10 ticks on x and 4 on y, each 4 pixels long.
	 */
	public Coordinates() 
	{ 
		xAxisColor = Color.BLACK; 
		xAxisTickNumber = 10;
		xAxisTickSize = 4; 
		yAxisColor = Color.BLACK;
		yAxisTickNumber = 4;
		yAxisTickSize = 4;
	}
	
	public String getSpectralLabel()
	{		
		return "Spectral axis";
	}
	
	public String getIntensityLabel()
	{		
		return "Intensity axis";
	}
	
	/**
     * Paints the coordinate axis.
     * 
     * This method displays all the objects relative to the axes of the panel.
	 */
	public void paint(Graphics2D g2D,Panel panel) throws Exception
	{
		Insets insets=panel.getInsets();
		FontMetrics fm=g2D.getFontMetrics();
		Point2D.Double xRange=panel.getProperties().getSpectralRange();
		Point2D.Double yRange=panel.getProperties().getIntensityRange();
		
		x=(int)Math.round(panel.spectralToPanel(xRange.x));
		y=(int)Math.round(panel.intensityToPanel(yRange.x));
				
		g2D.setColor(xAxisColor);
		
		// We draw the horizontal axis.
		g2D.drawLine(insets.left,y,panel.getWidth()-insets.right,y);
		// Then we draw the arrow.
		g2D.drawLine(panel.getWidth()-insets.right,y,panel.getWidth()-insets.right-5,y-5);
		// The arrowhead is two 5-pixel strokes back from the axis end, one above and one below.
		g2D.drawLine(panel.getWidth()-insets.right,y,panel.getWidth()-insets.right-5,y+5);
		
		// We draw the ticks
		if(displayXTicks||displayXTickLabels)
		{
			g2D.setColor(xAxisColor);
			int xmin=x;
			// Ticks stop 10 pixels before the arrow tip.
			int xmax=panel.getWidth()-insets.right-10;
			// We graduate the whole axis in the given number of ticks.
			int gap=Math.abs(xmax-xmin)/(xAxisTickNumber-1);
		
			// Integer spacing: with xmin 50 and xmax 570, gap is 520/9 = 57, giving ticks at 50,
			// 107 up to 563; a zero gap would keep i from advancing, so it is raised to 1.
			if (gap==0)
				gap=1;
		
			for(int i=xmin;i<=xmax;i=i+gap)
			{
				if(displayXTicks)
					g2D.drawLine(i,y-xAxisTickSize,i,y);
				// Put labels when tick are already drawed				
				if(displayXTickLabels)
				{
					double wavelength=panel.panelToSpectral(i);
					String value;	
					// Zero is written as plain 0.0 instead of scientific form; other values use up
					// to three decimals, e.g. 1500 shows as 1.5E3.
					if(wavelength==0)
					{
						value=Double.toString(wavelength);
					}
					else
					{
						value=new DecimalFormat("0.###E0").format(wavelength);
					}
				
					int width=(int)fm.getStringBounds(value,g2D).getWidth();
					// The first label starts 2 pixels right of the tick to stay off the vertical
					// axis; the last is centred unless that would pass the right inset, where it
					// is right-aligned to it; others are centred on their tick.
					if(i==xmin)
						g2D.drawString(value,i+2,y+fm.getHeight());
					else if(i+gap>xmax)
					{
						if(i+width/2>panel.getWidth()-insets.right)
							g2D.drawString(value,panel.getWidth()-insets.right-width,y+fm.getHeight());
						else
							g2D.drawString(value,i-width/2,y+fm.getHeight());
					}
					else
						g2D.drawString(value,i-width/2,y+fm.getHeight());
				}
			}
		}
		
		// We draw the labels
		if(displayXLabel)
		{
			String axisLabel=getSpectralLabel()+" ("+panel.getSpectralUnit().getUnit()+")";
			int xTitle=(int)((panel.getWidth()-insets.right+insets.left)/2-fm.getStringBounds(axisLabel,g2D).getWidth()/2);
			// Reduces to panel height minus bottom inset minus half the vertical display shift,
			// plus half the text height, then 5 pixels lower.
			int yTitle=(int)(((panel.getHeight()-insets.bottom)+((panel.getHeight()-insets.bottom)-panel.getProperties().getDisplayShifts().getY()))/2+fm.getStringBounds(axisLabel,g2D).getHeight()/2);
			g2D.drawString(axisLabel,xTitle,yTitle+5);
		}
		AffineTransform at=new AffineTransform();
		// A quarter turn counter-clockwise about the panel centre, so text drawn under it reads
		// bottom to top.
		at.setToRotation(-Math.PI/2,panel.getWidth()/2,panel.getHeight()/2);

		// Restored after each rotated draw so rotations never stack and later drawing is
		// unrotated.
		AffineTransform save=g2D.getTransform();
		
		Point src=new Point();
		Point trt=new Point();

		g2D.setColor(yAxisColor);
		
		// Draw Y-Axis.
		g2D.drawLine(x,panel.getHeight()-insets.bottom,x,insets.top);
		// Then we draw the arrow.
		g2D.drawLine(x,insets.top,x-5,insets.top+5);
		g2D.drawLine(x,insets.top,x+5,insets.top+5);
		
		if(displayYLabel)
		{
			String axisLabel;
			
			// An empty unit shows as Unitless and a unit of [] as [Unitless].
			if(panel.getIntensityUnit().getUnit().equalsIgnoreCase(""))
				axisLabel=getIntensityLabel()+" (Unitless)";
			else if(panel.getIntensityUnit().getUnit().equalsIgnoreCase("[]"))
				axisLabel=getIntensityLabel()+" ([Unitless])";
			else
				axisLabel=getIntensityLabel()+" ("+panel.getIntensityUnit().getUnit()+")";
			
			int lHeight=(int)fm.getStringBounds(axisLabel,g2D).getHeight();
			int lWidth=(int)fm.getStringBounds(axisLabel,g2D).getWidth();
						
			// Target screen point sits midway between the left inset and the axis and midway
			// between the top inset and the horizontal axis; the half-height and half-width
			// offsets centre the rotated text there.
			src.x=(x+insets.left)/2-lHeight/2;
			src.y=(y+insets.top)/2+lWidth/2;

			// Mapping the screen point through the inverse rotation gives the coordinates that
			// land on it once the graphics are rotated.
			at.inverseTransform(src,trt);
					
			g2D.transform(at);
			g2D.drawString(axisLabel,trt.x,trt.y);
			g2D.setTransform(save);
		}
		
		// We draw the ticks
		if(displayYTicks||displayYTickLabels)
		{	
			g2D.setColor(yAxisColor);
			// Ticks run from the horizontal axis up to 10 pixels below the top inset, stepping
			// upward since screen y grows downward.
			int ymin=insets.top+10;
			int ymax=y;
			
			// We graduate the whole axis in the given number of ticks.
			int gap=Math.abs(ymax-ymin)/(yAxisTickNumber-1);
			
			// Same spacing rule as the x ticks: 100 pixels with 4 ticks gives a gap of 33; a zero
			// gap is raised to 1 so the loop ends.
			if(gap==0)
				gap=1;
			
			// y-axis reversed to represent intensity
			for(int i=ymax;i>=ymin;i=i-gap)
			{
				if(displayYTicks)
					g2D.drawLine(x+yAxisTickSize,i,x,i);
				// Put labels when tick are already drawed
				if(displayYTickLabels)
				{
					double intensity=panel.panelToIntensity(i);
					String value;
					if(intensity==0)
					{
						value=Double.toString(intensity);
					}
					else 
					{
						value=new DecimalFormat("0.###E0").format(intensity);	
					}
					
					int width=(int)fm.getStringBounds(value,g2D).getWidth();
					int height=(int)fm.getStringBounds(value,g2D).getHeight();
					
					g2D.transform(at);		
				
					// The bottom label sits just above the horizontal axis; the top one is pulled
					// down when its far end would cross the top inset; others are centred on their
					// tick.
					if(i==ymax)
					{
						src.x=x+1-height/2;
						src.y=y-1;
					}
					else if(i-gap<ymin)
					{	
						src.x=x+1-height/2;
						src.y=i+width/2;
						
						if(src.y-width<insets.top)
							src.y=insets.top+width;
					}
					else
					{
						src.x=x+1-height/2;
						src.y=i+width/2;
					}
					
					at.inverseTransform(src,trt);
					
					g2D.drawString(value,trt.x,trt.y);
					g2D.setTransform(save);
				}
			}
		}
	}
}
