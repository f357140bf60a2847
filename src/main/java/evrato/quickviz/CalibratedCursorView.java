package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.DecimalFormat;

/**
 * Construct a cursor that will follow a model according to its physical coordinates and then display it on the panel.
 * 
 *
 */
public class CalibratedCursorView extends PaintedObject {
	private CalibratedCursorModel model;

	private Color verticalColor = Color.CYAN;
	private Color horizontalColor = Color.CYAN;
	private Color labelColor = Color.BLACK;
	private boolean labelEnabled = false;
	
	
	/**
	 * Creates the view of a Cursor, and attaches it to the model.
	 * The Cursor follows the physical coordinates given by <code>model</code>.
	 * @param model The model used by the Cursor.
	 */
	public CalibratedCursorView(CalibratedCursorModel model) {
		super();
		this.model = model;
		this.model.addCursorListener(new CursorListener());
	}
	
	/**
	 * Returns the model of the calibrated cursor.
	 * @return The model of the calibrated cursor.
	 */
	public CalibratedCursorModel getModel(){
		return model;
	}
	
	/**
	 * Set if a label containing the location of the cursor has to be printed near the cursor on the panel.
	 * @param labelEnabled <code>true</code> if the label is to be printed, <code>false</code> else.
	 */
	public void enableLabel(boolean labelEnabled) {
		this.labelEnabled = labelEnabled;
	}

	/**
	 * Sets the color for the Vertical cursor.
	 * @param color The color for the Vertical cursor.
	 */
	public void setVerticalColor(Color color) {
		this.verticalColor = color;
	}
	
	/**
	 * @return The color for the Vertical cursor.
	 */
	public Color getVerticalColor() {
		return this.verticalColor;
	}
	
	/**
	 * Sets the color for the horizontal cursor.
	 * @param color The color for the horizontal cursor.
	 */
	public void setHorizontalColor(Color color) {
		horizontalColor = color;
	}
	
	/**
	 * @return The color for the horizontal cursor.
	 */
	public Color getHorizontalColor() {
		return horizontalColor;
	}
	
	@Override
	public void paint(Graphics2D g2D, Panel panel) throws Exception {
		// Both lines are drawn only if the panel can convert both of the model's units; otherwise
		// nothing is drawn.
		if (model.getSpectralUnit().isCompatibleWith(panel.getSpectralUnit())
				&& model.getIntensityUnit().isCompatibleWith(panel.getIntensityUnit())){
			drawVerticalCursor(g2D, panel);
			drawHorizontalCursor(g2D, panel);
		}
	}
	
	/**
	 * Paint the vertical Cursor on the given Graphics according its physical coordinates and the parameters of the Cusor.
	 * @param g The Graphics used to paint the Cursor.
	 * @param panel The panel used to paint the Cursor.
	 */
	private void drawVerticalCursor(Graphics g, Panel panel) {
		try {
			Insets insets = panel.getInsets();
			
			Unit spectralUnit = model.getSpectralUnit();
			double x = model.getSpectralLocation();
			int position = (int) Math.round(panel.spectralToPanel(x,spectralUnit));
		
			g.setColor(verticalColor);
			g.drawLine(position, insets.top, position, panel.getHeight() - insets.bottom);
			
			if (labelEnabled) {
				FontMetrics fm = g.getFontMetrics();
				int textShift = 5;
				
				// Two exponent digits are used, so 656.33 is shown as 6.5633E02.
				DecimalFormat formatter = new DecimalFormat("0.####E00");
				String wavelength = formatter.format(x)+spectralUnit.getUnit();
				
				g.setColor(this.labelColor);
				
				// If the label would reach the right inset, it is flipped to the left of the line.
				// For example, with a width of 20, position 500 and the right limit at 515,
				// 20+500+5 ≥ 515 gives a shift of -25, so the label is drawn at x=475.
				if(fm.stringWidth(wavelength) + position + textShift >= panel.getWidth()-insets.right)
				{
					textShift = - textShift - fm.stringWidth(wavelength);
				}
				g.drawString(wavelength, position + textShift, 10 + insets.top);
			}
		} catch (QuickVizException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paint the horizontal Cursor on the given Graphics according its physical coordinates and the parameters of the Cusor.
	 * @param g The Graphics used to paint the Cursor.
	 * @param panel The panel used to paint the Cursor.
	 */
	public void drawHorizontalCursor(Graphics g, Panel panel) {
		try {
			Insets insets = panel.getInsets();
			
			Unit intensityUnit = model.getIntensityUnit();
			double y = model.getIntensityLocation();
			int position = (int) Math.round(panel.intensityToPanel(y, intensityUnit));
			
			g.setColor(horizontalColor);
			g.drawLine(insets.left, position, panel.getWidth() - insets.right, position);
			
			if (labelEnabled) {
				FontMetrics fm = g.getFontMetrics();
				int textShift = 10;
				
				DecimalFormat formatter = new DecimalFormat("0.####E0");
				String intensity;
				
				// Dimensionless units are shown without a suffix.
				if(intensityUnit.getUnit().equals("[]") || intensityUnit.getUnit().equals(""))
				{
					intensity = formatter.format(y);
				}
				else
				{
					intensity = formatter.format(y)+intensityUnit.getUnit();
				}
				
				g.setColor(this.labelColor);
				// If the label would cross the top inset, it is moved below the line instead of
				// above it.
				if(position - textShift - fm.getHeight() <= insets.top)
				{
					textShift= - textShift - fm.getHeight();
				}
				g.drawString(intensity, 10 + insets.left, position - textShift);
			}
		} catch (QuickVizException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Used to optimize the repaint of the Cursor, it gets the smallest box to repaint for a horizontal cursor given a specific model.
	 * @param model The model used for the repaint.
	 * @param panel The panel used for the repaint.
	 * @param output Receives the box to clip.
	 * @return <code>true</code> if a box is available, <code>false</code> else.
	 */
	public boolean getClippingBoxHorizontalCursor(CalibratedCursorModel model, Panel panel, Rectangle output){
		boolean updated = false;
		
		Unit intensityUnit	= model.getIntensityUnit();
		Insets insets = panel.getInsets();
		try{
			int position = (int) Math.round(panel.intensityToPanel(model.getIntensityLocation(), intensityUnit));
			// The box spans from the left inset to the right inset inclusive. For example, a width
			// of 400 with insets of 10 gives 381 pixels starting at x=10.
			output.setBounds(insets.left, position, panel.getWidth()-insets.right - insets.left+1, 1);
			// The label is drawn above the line, or flipped below it, so the box grows by the text
			// shift and the label height on both sides.
			if (labelEnabled) output.grow(0, 10 + 2 * panel.getFontMetrics(panel.getFont()).getHeight());
			updated = true;
		} catch (QuickVizException e) {
			
		}
		
		// Returns false when the unit conversion fails, and the caller then skips the repaint.
		return updated;		
	}
	
	/**
	 * Used to optimize the repaint of the Cursor, it gets the smallest box to repaint for a vertical cursor given a specific model.
	 * @param model The model used for the repaint.
	 * @param panel The panel used for the repaint.
	 * @param output Receives the box to clip.
	 * @return <code>true</code> if a box is available, <code>false</code> else.
	 */
	public boolean getClippingBoxVerticalCursor(CalibratedCursorModel model, Panel panel, Rectangle output){
		boolean updated = false;
		
		Unit spectralUnit	= model.getSpectralUnit();
		Insets insets = panel.getInsets();
		try{
			int position = (int) Math.round(panel.spectralToPanel(model.getSpectralLocation(), spectralUnit));
			output.setBounds(position, insets.top, 1, panel.getHeight()-insets.bottom - insets.top+1);
			if (labelEnabled) {
				// The label is drawn beside the line, with its baseline 10 pixels below the top inset;
				// the box takes the whole width of that text line.
				FontMetrics fm = panel.getFontMetrics(panel.getFont());
				output.add(new Rectangle(insets.left, 10 + insets.top - fm.getAscent(), panel.getWidth()-insets.right - insets.left+1, fm.getHeight()));
			}
			updated = true;
		} catch (QuickVizException e) {
		}

		return updated;		
	}
	
	
	
	
	
	private class CursorListener implements CalibratedCursorModelListener {
		/**
		 * Holds the previous cursor location, so the old line can be erased in the same repaint
		 * that draws the new one.
		 */
		private CalibratedCursorModel oldModel = null;

		private Rectangle oldClippingBox = new Rectangle();
		private Rectangle newClippingBox = new Rectangle();
		
		public void cursorLocationChanged(CalibratedCursorModel cursor,
				double spectral, double intensity, Unit spectralUnit,
				Unit intensityUnit) {
			if (oldModel != null) {
				// After an incompatible unit change the old location cannot be converted, so it is
				// dropped.
				if (!spectralUnit.isCompatibleWith(oldModel.getSpectralUnit())
						|| !intensityUnit.isCompatibleWith(oldModel.getIntensityUnit())) {
					oldModel = null;
				}
			}
			
			// On the first event, or after a reset, the old location equals the new one, so only
			// the new line is repainted.
			if (oldModel == null) {
				oldModel = new CalibratedCursorModel();
				oldModel.setLocation(spectral, intensity, spectralUnit, intensityUnit);
			}

			for (Panel p : getDisplayingPanels()) {
				boolean oldFlag, newFlag;
				
				oldFlag = getClippingBoxHorizontalCursor(oldModel, p, oldClippingBox);
				newFlag = getClippingBoxHorizontalCursor(cursor, p, newClippingBox);
				if (oldFlag && newFlag) {
					// The union covers both the old line, which needs erasing, and the new one,
					// which needs drawing.
					oldClippingBox.add(newClippingBox);
					p.repaint(false, false, oldClippingBox);
				}
				
				oldFlag = getClippingBoxVerticalCursor(oldModel, p, oldClippingBox);
				newFlag = getClippingBoxVerticalCursor(cursor, p, newClippingBox);
				if (oldFlag && newFlag) {
					oldClippingBox.add(newClippingBox);
					p.repaint(false, false, oldClippingBox);
				}
			}
			
			// The current location becomes the old one for the next event.
			oldModel.setLocation(spectral, intensity, spectralUnit, intensityUnit);
		}		

	}	
}
