/*
 * Ties a SpectrumModel, which holds the samples and the calibration, to display settings (name,
 * color, origin) and to a SpectrumPainter holding its visualization modes. Calibration, length and
 * index/spectral conversions are passed straight to the model, so setCalibration changes the
 * calibration of the shared model object. Drawing and axis extents go through the painter instead.
 * paint clips to the panel and draws only when the units match the panel's. The min/max value
 * methods report the displayed modes' extents, not the model's data range.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class SpectrumView extends PaintedObject implements SpectralDependent, 
														   IntensityDependent, 
														   Catalogable {

	private SpectrumModel spectrumModel;
	private SpectrumPainter painter;
	private Rectangle clippingBoxPanel = new Rectangle(0,0,0,0);
	private String name = "UnknownName";
	private Color color = Color.BLACK;
	private Origin origin;

	public static SpectrumView createEmptySpectrumView(SpectrumModel spectrum, Origin origin) {
		SpectrumView output = new SpectrumView(spectrum, origin);
		return output;
	}

	/**
	 * Same as createEmptySpectrumView but with the Line mode already active, so the view draws
	 * something once added to a panel.
	 */
	public static SpectrumView createDefaultSpectrumView(SpectrumModel spectrum, Origin origin) {
		SpectrumView output = createEmptySpectrumView(spectrum, origin);
		output.getPainter().activate(Line.class);
		return output;
	}

	/**
	 * Protected so that views come from the two factories or from subclasses; the painter keeps a
	 * reference back to this view.
	 */
	protected SpectrumView(SpectrumModel spectrum, Origin origin) {
		spectrumModel = spectrum;
		painter = new SpectrumPainter(this);
		this.origin = origin;
	}

	public SpectrumModel getSpectrumModel() {
		return spectrumModel;
	}

	public SpectrumPainter getPainter() {
		return painter;
	}

	public Unit getSpectralUnit() {
		return getCalibration().getSpectralUnit();
	}

	public Unit getIntensityUnit() {
		return getCalibration().getIntensityUnit();
	}

	public String getPaintedObjectName() {
		return getName();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public boolean comesFromAladin() {
		return ( getOrigin() instanceof AladinOrigin);
	}

	public Origin getOrigin() {
		return origin;
	}

	public void setCalibration(WCSCalibration calibration) {
		getSpectrumModel().setCalibration(calibration);
	}

	public WCSCalibration getCalibration() {
		return getSpectrumModel().getCalibration();
	}

	public int length() {
		return getSpectrumModel().length();
	}

	public double indexToSpectral (int index) {
		return getSpectrumModel().indexToSpectral(index);
	}
		
	public double indexToSpectral (int index, Unit targetUnit) throws QuickVizException {
		return getSpectrumModel().indexToSpectral(index, targetUnit);
	}

	public double spectralToIndex (double value) {
		return getSpectrumModel().spectralToIndex(value);
	} 

	public double spectralToIndex (double value, Unit inputUnit) throws QuickVizException {
		return getSpectrumModel().spectralToIndex(value, inputUnit);
	}

	public boolean hasVariance() {
		return getSpectrumModel().hasVariance();
	}

    public Point selectedIndexRange (Point2D.Double range, Unit rangeUnit) 
		throws QuickVizException {
		return getSpectrumModel().selectedIndexRange(range, rangeUnit);
	}
	
    public List<Integer> selectedIndexes(Point2D.Double range, Unit rangeUnit) 
		throws QuickVizException {
		return getSpectrumModel().selectedIndexes(range, rangeUnit);
	}

	/**
	 * @throws QuickVizException
	 **/
    public List<Integer> selectedIndexes(List<Point2D.Double> ranges, List<Unit> rangeUnits) 
		throws QuickVizException {
		return getSpectrumModel().selectedIndexes(ranges, rangeUnits);
	}

	/**
	 * @throws QuickVizException
	 **/
	public List<Integer> selectedIndexes(CalibratedSelection s) throws QuickVizException {
		// Concatenates the index ranges of the selection members in member order. Members that
		// miss the spectrum add nothing, and overlapping members add duplicate indexes. Unlike the
		// list overload, the units of different members are not compared.
		ArrayList<Integer> output = new ArrayList<Integer>();
		Point indexes = null;
		Point2D.Double p = null;

		for(int i=0; i<s.size(); i++) {
			p = s.get(i).getBoundaries();
			indexes = selectedIndexRange(p, s.get(i).getSpectralUnit());
			if (indexes != null) {
				for (int j=indexes.x; j<=indexes.y; j++) output.add(j);
			}
		}

		return output;
	}

	/**
	 * @throws QuickVizException
	 **/
	public List<Integer> selectedIndexes(CalibratedSelector s) 
		throws QuickVizException {
		ArrayList<Integer> output = new ArrayList<Integer>();
		Point indexes = null;

		// Single-selector form of the method above: an empty list when the selector's range misses
		// the spectrum.
		indexes = selectedIndexRange(s.getBoundaries(), s.getSpectralUnit());
		if (indexes != null) {
			// L'intersection est non nulle :
			for (int j=indexes.x; j<=indexes.y; j++) output.add(j);
		}
		return output;
	}

	public Point intersection (Point xRange) {
		return getSpectrumModel().intersection(xRange);
	}

	public boolean isIn(double index) {
		return getSpectrumModel().isIn(index);
	}

	public void paint(Graphics2D g2D, Panel panel) throws Throwable {
		Shape oldClip = g2D.getClip();
		panel.getProperties().getClippingBox(clippingBoxPanel);
		// The clip becomes the panel's clipping box intersected with any clip the caller had set,
		// since clip() intersects with the current clip; the caller's clip is restored in finally
		// even if a mode throws.
		g2D.setClip(clippingBoxPanel);
		if (oldClip != null) g2D.clip(oldClip);
		try { 
			// A unit mismatch with the panel is not an error; the spectrum is simply not drawn.
			if (
				getSpectralUnit().isCompatibleWith(panel.getSpectralUnit())
				&& getIntensityUnit().isCompatibleWith(panel.getIntensityUnit())
				) {
				getPainter().paint(g2D, panel);
			}
		}
		finally {
			g2D.setClip(oldClip);
		}
	}

	public void hasBeenAddedToPanel(Panel panel) {
		// Forwards panel attachment to the modes displayed at that moment, so they can set up or
		// release per-panel state.
		for(VisualizationMode d : getPainter().getDisplayedVisualizationModes())
			d.hasBeenAddedToPanel(panel, this);
	}
	
	public void hasBeenRemovedFromPanel(Panel panel) {
		for(VisualizationMode d : getPainter().getDisplayedVisualizationModes())
			d.hasBeenRemovedFromPanel(panel, this);	
	}
	
	public double getMinSpectralValue() {
		// Axis ranges come from the painter, so they are NaN when no displayed mode reports a
		// value.
		return getPainter().getMinPainterSpectralValue();
	}

	public double getMaxSpectralValue() {
		return getPainter().getMaxPainterSpectralValue();
	}

	public double getMaxIntensityValue() {
		return getPainter().getMaxPainterIntensityValue();
	}
	
	public double getMinIntensityValue() {
		return getPainter().getMinPainterIntensityValue();
	}

	public Tag getTag() {
		// Null unless comesFromAladin holds; then the tag carries the view name and the x and y of
		// the origin's astro position.
		Tag output = null;
		if (comesFromAladin()) {
			AladinOrigin source = (AladinOrigin)getOrigin();
			output = new Tag(getName(), source.getAstroPosition().x,
							 source.getAstroPosition().y);
		}
		return output;
	}

}
