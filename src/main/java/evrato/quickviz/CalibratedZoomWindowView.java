/*
 * Paints the model's rectangle as a translucent filled box on each panel whose units are
 * compatible with the model's. The corners are converted from data units to pixels, and a negative
 * width or height is normalised. An inner listener keeps a shadow model holding the previous
 * rectangle. On each size change, for each panel returned by getDisplayingPanels, it computes the
 * old and new pixel boxes and repaints only their union, then moves the shadow to the new size.
 * getClippingBox uses the same conversion as paint, plus one pixel on each side length.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class CalibratedZoomWindowView extends PaintedObject {
	
	private ZoomListener listener;
	private CalibratedZoomWindowModel model;
	private int alpha;
	private Color color;

	public CalibratedZoomWindowView(final CalibratedZoomWindowModel model) {
		
		this.alpha = 64;
		// Blue at alpha 64 of 255 by default; setTransparency only stores alpha, which takes
		// effect when setColor next builds the colour.
		this.color = new Color(Color.BLUE.getRed(), Color.BLUE.getGreen(), Color.BLUE.getBlue(), this.alpha);
		
		this.model = model;
		this.listener = new ZoomListener();
		this.model.addZoomWindowListener(this.listener);
	}

	public void setTransparency(final int transparency) {
		
		this.alpha = transparency;
	}
	
	public int getTransparency() {
		
		return this.alpha;
	}

	public void setColor(final Color color) {
		
		this.color = new Color(color.getRed(), color.getGreen(), color.getBlue(), this.alpha);
	}
	
	public Color getColor() {
		
		return this.color;
	}
	
	/**
	 * A start at pixel x 100 and an end at 80 give width -20, so x becomes 80 and width 20, and
	 * the bounds are 21 wide to cover both edge pixels. Returns false and leaves output untouched
	 * if a unit conversion throws.
	 */
	public boolean getClippingBox(final CalibratedZoomWindowModel model, final Panel panel, final Rectangle output) {
		
		boolean updated = false;
		
		final Unit spectralUnit = model.getSpectralUnit();
		final Unit intensityUnit = model.getIntensityUnit();
		
		final Point2D.Double upperLeftCornerLocation = model.getUpperLeftCornerLocation();
		final Point2D.Double dimension = model.getDimension();
		
		try {
			
			int x = (int) Math.round(panel.spectralToPanel(upperLeftCornerLocation.x, spectralUnit));
			int y = (int) Math.round(panel.intensityToPanel(upperLeftCornerLocation.y, intensityUnit));
			
			int width = (int) Math.round(panel.spectralToPanel(upperLeftCornerLocation.x + dimension.x, spectralUnit)) - x;
			int height = (int) Math.round(panel.intensityToPanel(upperLeftCornerLocation.y - dimension.y, intensityUnit)) - y;
			
			if (width < 0) {
				
				x = x + width;
				width = -width;
			}
			
			if (height < 0) {
				
				y = y + height;
				height = -height;
			}
			
			output.setBounds(x, y, width + 1, height + 1);
			updated = true;
			
		} catch (QuickVizException e) {}
		
		return updated;
	}

	@Override
	public void paint(final Graphics2D g2D, final Panel panel) throws Exception {
		
		final Unit spectralUnit = this.model.getSpectralUnit();
		final Unit intensityUnit = this.model.getIntensityUnit();
		
		// A panel whose units can't take the model's units draws nothing.
		if (spectralUnit.isCompatibleWith(panel.getSpectralUnit()) && intensityUnit.isCompatibleWith(panel.getIntensityUnit())) {
			
			g2D.setColor(this.color);
			
			final Point2D.Double upperLeftCornerLocation = this.model.getUpperLeftCornerLocation();
			final Point2D.Double dimension = this.model.getDimension();
			
			int x = (int) Math.round(panel.spectralToPanel(upperLeftCornerLocation.x, spectralUnit));
			int y = (int) Math.round(panel.intensityToPanel(upperLeftCornerLocation.y, intensityUnit));
			
			int width = (int) Math.round(panel.spectralToPanel(upperLeftCornerLocation.x + dimension.x, spectralUnit)) - x;
			int height = (int) Math.round(panel.intensityToPanel(upperLeftCornerLocation.y - dimension.y, intensityUnit)) - y;
			
			if (width < 0) {
				
				x = x + width;
				width = -width;
			}
			
			if (height < 0) {
				
				y = y + height;
				height = -height;
			}
			
			g2D.fillRect(x, y, width, height);
		}
	}
	
	private class ZoomListener implements CalibratedZoomWindowModelListener {
		
		/**
		 * Private model that trails the real one by one size change, so the box painted last can
		 * still be located.
		 */
		private CalibratedZoomWindowModel oldModel;
		private Rectangle oldClippingBox;
		private Rectangle newClippingBox;
		
		public ZoomListener() {
			
			this.oldModel = new CalibratedZoomWindowModel();
			
			this.oldClippingBox = new Rectangle();
			this.newClippingBox = new Rectangle();
		}
		
		public void zoomWindowStartingLocationSet(final CalibratedZoomWindowModel zoomWindow, final double spectralValue, final double intensityValue, final Unit spectralUnit, final Unit intensityUnit) {
			
			// Copying the start also resets the shadow's size to zero, so the first change after a
			// press unions with an empty box.
			this.oldModel.setStartingUpperLeftCornerLocation(spectralValue, intensityValue, spectralUnit, intensityUnit);
		}
		
		public void zoomWindowDimensionChanged(final CalibratedZoomWindowModel zoomWindow, final double width, final double height) {
			
			for (final Panel p : getDisplayingPanels()) {
				
				// Both boxes must convert for the panel to be repainted; Rectangle.add grows the
				// old box to cover the new one.
				final boolean oldFlag = getClippingBox(this.oldModel, p, this.oldClippingBox);
				final boolean newFlag = getClippingBox(zoomWindow, p, this.newClippingBox);
				
				if (oldFlag && newFlag) {
				
					this.oldClippingBox.add(this.newClippingBox);
					p.repaint(false, false, this.oldClippingBox);
				}
			}	
			
			// Updated only after every panel has repainted, so each one compares against the same
			// previous rectangle.
			this.oldModel.setDimension(width, height);
		}
	}
}
