package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * <code>PanelProperties</code> handles all properties concerning a panel.
 * It is directly related to the panel to which it belongs :
 * <ul>
 * <li>A panel has only one panel properties</li>
 * <li>The panel properties of a panel cannot be sent to another panel</li>
 * </ul>
 * <p>It contains information about :
 * <ul>
 * <li>spectral and intensity <code>Unit</code>s</li>
 * <li>spectral and intensity range</li>
 * </ul>
 * <p><b>Note -</b> These methods:
 * <ul>
 * <li>{@link #setIntensityRange(double, double)}</li>
 * <li>{@link #setSpectralRange(double, double)}</li>
 * <li>{@link #updateRanges(double, double, double, double)}</li>
 * <li>{@link #updateScalesAndOrigins()}
 * <li>{@link #updateIntensityRange()}
 * <li>{@link #updateSpectralRange()}
 * </ul>
 * should not be used by users. They affect panel properties. To change ranges,
 * use {@link Panel#updateRanges(double, double, double, double)} instead.</p>
 */

public class PanelProperties {
    private Panel panel;
    private Unit spectralUnit;
    private Unit intensityUnit;
    /**
     * Pixels reserved on the left (x) and at the bottom (y) of the data area, as used by
     * updateScalesAndOrigins().
     */
    private Point displayShift = new Point(45, 45);
    /**
     * Ranges are stored as (min, max) in x and y but are never reordered, so max may be below min.
     * isInIntensityRange accepts either order.
     */
    private Point2D.Double spectralRange = new Point2D.Double(0, 1);
    private Point2D.Double intensityRange = new Point2D.Double(0, 1);
    /**
     * Scales and origins stay 0 until updateScalesAndOrigins() runs. Before that, every spectral
     * value maps to pixel 0 and the reverse conversions divide by zero.
     */
    private double spectralScale = 0;
    private double intensityScale = 0;
    private double spectralOrigin = 0;
    private double intensityOrigin = 0;

    /**
     * Constructor of a properties holder bound to a panel.
     *
     * @param panel         the panel to which properties are bound
     * @param spectralUnit  the spectral unit. Should be non <code>null</code>.
     * @param intensityUnit the intensity unit. Should be non <code>null</code>.
     * @see {@link Panel#getProperties()}
     */

    public PanelProperties(Panel panel, Unit spectralUnit, Unit intensityUnit) {
        this.panel = panel;
        this.spectralUnit = spectralUnit;
        this.intensityUnit = intensityUnit;
    }

    /**
     * Sets the spectral unit used to compute panel scales and origins to
     * <code>spectralUnit</code>. The range can also be converted if new unit is
     * compatible with the old one.
     *
     * @param spectralUnit the new spectral unit to be set. Should be non
     *                     <code>null</code>.
     * @param convertRange <code>true</code> if range should be converted,
     *                     <code>false</code> otherwise
     */

    public void setSpectralUnit(
            Unit spectralUnit, boolean convertRange) {
        double xRangeMin = spectralRange.x;
        double xRangeMax = spectralRange.y;
        // This copy is needed because set() below changes the held Unit rather than replacing it.
        // Without the copy, the event would report the new unit as both old and new.
        Unit oldUnit = new Unit(getSpectralUnit());
        this.spectralUnit.set(spectralUnit);
        // The unit-changed event fires before the range is converted, so listeners still see the
        // range in the old unit.
        panel.fireSpectralUnitChanged(oldUnit, getSpectralUnit());

        // Without conversion the numeric range is kept as is, scales are not recomputed and no
        // rangesChanged event fires.
        if (convertRange && oldUnit.isCompatibleWith(spectralUnit)) {
            // The argument Unit is used as the conversion target, so its value is overwritten.
            // Afterwards it holds the converted max.
            oldUnit.setValue(xRangeMin);
            Unit.convertUnit(oldUnit, spectralUnit);
            double xx = spectralUnit.getValue();
            oldUnit.setValue(xRangeMax);
            Unit.convertUnit(oldUnit, spectralUnit);

            double yy = spectralUnit.getValue();
            // Both bounds are converted independently and stored in the same order, without
            // reordering.
            setSpectralRangeNoEvent(xx, yy);
            updateScalesAndOrigins();
            panel.fireRangesChanged(spectralRange.x, spectralRange.y, intensityRange.x, intensityRange.y);
        }
    }

    /**
     * Sets the intensity unit used to compute panel scales and origins to
     * <code>intensityUnit</code>. The range can also be converted if new unit is
     * compatible with the old one.
     *
     * @param intensityUnit the new intensity unit to be set
     * @param convertRange  <code>true</code> if range should be converted,
     *                      <code>false</code> otherwise
     */

    public void setIntensityUnit(
            Unit intensityUnit, boolean convertRange) {
        double yRangeMin = intensityRange.x;
        double yRangeMax = intensityRange.y;

        // Same order of steps as setSpectralUnit: copy, set, notify, then convert.
        Unit oldUnit = new Unit(getIntensityUnit());
        this.intensityUnit.set(intensityUnit);
        panel.fireIntensityUnitChanged(oldUnit, getIntensityUnit());

        // The argument's value is overwritten by the conversions below.
        if (convertRange && oldUnit.isCompatibleWith(intensityUnit)) {
            oldUnit.setValue(yRangeMin);
            Unit.convertUnit(oldUnit, intensityUnit);
            double xx = intensityUnit.getValue();
            oldUnit.setValue(yRangeMax);
            Unit.convertUnit(oldUnit, intensityUnit);
            double yy = intensityUnit.getValue();
            setIntensityRangeNoEvent(xx, yy);
            updateScalesAndOrigins();
            panel.fireRangesChanged(spectralRange.x, spectralRange.y, intensityRange.x, intensityRange.y);
        }
    }

    /**
     * Returns the spectral unit used to compute panel scales and origins.
     *
     * @return the spectral unit
     */

    public Unit getSpectralUnit() {
        return spectralUnit;
    }

    /**
     * Returns the intensity unit used to compute panel scales and origins.
     *
     * @return the intensity unit
     */

    public Unit getIntensityUnit() {
        return intensityUnit;
    }

    /**
     * Returns the range of the data spectral values.
     *
     * @return the spectral range as a point (its x is the min and its y is the max)
     */

    public Point2D.Double getSpectralRange() {
        // This is a new Point, so callers cannot change the range except through the setters.
        return new Point2D.Double(spectralRange.x, spectralRange.y);
    }

    /**
     * Gets the range of the data spectral values. The arg point is used
     * to get computed range.
     *
     * @param output the point container for output
     * @see #getSpectralRange()
     */

    public void getSpectralRange(Point2D.Double output) {
        output.setLocation(spectralRange.x, spectralRange.y);
    }

    /**
     * Returns the range of the data intensity values.
     *
     * @return the intensity range as a point
     */

    public Point2D.Double getIntensityRange() {
        return new Point2D.Double(intensityRange.x, intensityRange.y);
    }

    /**
     * Gets the range of the data intensity values. The arg point is used
     * to get computed range.
     *
     * @param output the point container for output
     * @see #getIntensityRange()
     */

    public void getIntensityRange(Point2D.Double output) {
        output.setLocation(intensityRange.x, intensityRange.y);
    }

    /**
     * Returns the panel display shift. This shift represents a displacement of the
     * painter.
     *
     * @return the displacement of the panel rendering compared to the panel
     * itself
     */

    public Point getDisplayShifts() {
        // Returns the held Point, not a copy. Changing it, or calling setDisplayShifts(), affects
        // pixel mapping only after updateScalesAndOrigins().
        return displayShift;
    }

    public void setDisplayShifts(Point displayShift) {
        this.displayShift = displayShift;
    }

    /**
     * Modifies the panel intensity range.
     * This method should not be used by user. Only the panel should use.
     *
     * @param min the new min intensity range
     * @param max the new max intensity range
     * @see PanelProperties comment.
     */

    public void setIntensityRange(double min, double max) {
        // Fires rangesChanged but does not recompute scales and origins. Pixel conversions keep
        // using the previous range until updateScalesAndOrigins() runs.
        setIntensityRangeNoEvent(min, max);
        panel.fireRangesChanged(spectralRange.x, spectralRange.y, intensityRange.x, intensityRange.y);
    }

    private void setIntensityRangeNoEvent(double min, double max) {
        intensityRange.x = min;
        intensityRange.y = max;
    }

    /**
     * Modifies the panel spectral range.
     * This method should not be used by user. Only the panel should use.
     *
     * @param min the new min spectral range
     * @param max the new max spectral range
     * @see PanelProperties comment.
     */

    public void setSpectralRange(double min, double max) {
        // As with setIntensityRange, scales and origins are left unchanged here.
        setSpectralRangeNoEvent(min, max);
        panel.fireRangesChanged(spectralRange.x, spectralRange.y, intensityRange.x, intensityRange.y);
    }

    private void setSpectralRangeNoEvent(double min, double max) {
        spectralRange.x = min;
        spectralRange.y = max;
    }

    /**
     * Returns the widest spectral range computed by the panel painter.
     *
     * @return the widest possible spectral range for spectral data
     */

    public Point2D.Double getWidestSpectralRange() {
        return new Point2D.Double(panel.getPainter().getMinPainterSpectralValue(), panel.getPainter().getMaxPainterSpectralValue());
    }

    /**
     * Returns the widest intensity range computed by the panel painter.
     *
     * @return the widest possible intensity range for intensity data
     */

    public Point2D.Double getWidestIntensityRange() {
        return new Point2D.Double(panel.getPainter().getMinPainterIntensityValue(), panel.getPainter().getMaxPainterIntensityValue());
    }

    /**
     * Modifies the spectral range of the panel, so that it fits to
     * the spectral data. This method should not be used by user. Only the panel
     * should use.
     *
     * @see PanelProperties comment.
     */

    public void updateSpectralRange() {
        Point2D.Double range = getWidestSpectralRange();
        // A NaN bound from the painter leaves the range, the scales and the listeners untouched.
        if ((!Double.isNaN(range.x) && !Double.isNaN(range.y))) {
            setSpectralRangeNoEvent(range.x, range.y);
            updateScalesAndOrigins();
            panel.fireRangesChanged(spectralRange.x, spectralRange.y, intensityRange.x, intensityRange.y);
        }
    }

    /**
     * Modifies the intensity range of the panel so that it fits to
     * the intensity data. This method should not be used by user. Only the panel
     * should use.
     *
     * @see PanelProperties comment.
     */

    public void updateIntensityRange() {
        Point2D.Double range = getWidestIntensityRange();
        if ((!Double.isNaN(range.x) && !Double.isNaN(range.y))) {
            setIntensityRangeNoEvent(range.x, range.y);
            updateScalesAndOrigins();
            panel.fireRangesChanged(spectralRange.x, spectralRange.y, intensityRange.x, intensityRange.y);
        }
    }

    /**
     * Modifies the spectral and intensity ranges. This method should not be
     * used by user. Only the panel should use.
     *
     * @param xMin the new min spectral range
     * @param xMax the new max spectral range
     * @param yMin the new min intensity range
     * @param yMax the new max intensity range
     * @see PanelProperties comment.
     */

    public void updateRanges(double xMin, double xMax, double yMin, double yMax) {
        // Both ranges are stored before scales are recomputed, so listeners are notified once,
        // after both.
        setSpectralRangeNoEvent(xMin, xMax);
        setIntensityRangeNoEvent(yMin, yMax);
        updateScalesAndOrigins();
        panel.fireRangesChanged(spectralRange.x, spectralRange.y, intensityRange.x, intensityRange.y);
    }


    /**
     * Updates all coefficients needed for panel conversion. This method should not be
     * used by user. Only the panel should use.
     *
     * @see PanelProperties comment.
     */

    public void updateScalesAndOrigins() {
        Insets insets = panel.getInsets();
        // Usable pixels run from displayShift.x + insets.left to width - insets.right - 1.
        // Example: width 545, zero insets, shift 45 and range [0, 1] give scale 499 and origin 45,
        // so 0 maps to pixel 45 and 1 to pixel 544. A zero-width range makes the scale infinite or
        // NaN.
        spectralScale = ((double) (panel.getWidth() - insets.right - 1 - (displayShift.x + insets.left))) /
                (spectralRange.y - spectralRange.x);
        // Example: height 345, zero insets, shift 45 and range [0, 1] give scale 299 and origin
        // 45. intensityToPanel then puts 0 at pixel 299 and 1 at pixel 0.
        intensityScale = ((double) (panel.getHeight() - insets.top - 1 - (displayShift.y + insets.bottom))) /
                (intensityRange.y - intensityRange.x);
        spectralOrigin = displayShift.x + insets.left - spectralScale * spectralRange.x;
        intensityOrigin = displayShift.y + insets.bottom - intensityScale * intensityRange.x;
    }

    /**
     * Gets the region in which painting is allowed. Graphic primitives
     * should not paint out the panel insets.
     *
     * @param clippingBox the rectangle used to return clipping box given by
     *                    insets and display shift
     */

    public void getClippingBox(Rectangle clippingBox) {
        Insets insets = panel.getInsets();
        clippingBox.x = displayShift.x + insets.left;
        clippingBox.y = insets.top;
        // The -1 and +1 cancel, leaving panel width minus insets.right minus x. Example: width
        // 545, zero insets and shift 45 give x 45 and width 500. Height 345 gives height 300, with
        // the bottom shift excluded.
        clippingBox.width = panel.getWidth() - 1 - insets.right - clippingBox.x + 1;
        clippingBox.height = panel.getHeight() - 1 - insets.bottom - displayShift.y - clippingBox.y + 1;
    }

    /**
     * Returns the x-axis position in the panel of a <code>double</code> value.
     * The given <code>xx</code> value should be in the panel spectral
     * units.
     *
     * @param xx the spectral position
     * @return the corresponding x-axis position in the panel
     */

    public double spectralToPanel(double xx) {
        return xx * spectralScale + spectralOrigin;
    }

    /**
     * Returns the y-axis position in the panel of a <code>double</code> value.
     * The given <code>intensity</code> value should be in the panel intensity units.
     *
     * @param intensity the intensity position
     * @return the corresponding y-axis position in the panel
     */

    public double intensityToPanel(double intensity) {
        // Pixel y grows downward, so the value is flipped against the last row, height - 1.
        return panel.getHeight() - 1 - (intensity * intensityScale + intensityOrigin);
    }

    /**
     * Returns the <code>double</code> value of a x-axis position expressed in an
     * other <code>Unit</code>. The given <code>xx</code> should receive
     * the <code>Unit<code>'s value corresponding to the spectral position to return.
     *
     * @param value        the value to convert
     * @param spectralUnit the <code>Spectral unit</code> in which value is defined
     * @return the corresponding x-axis position in the panel
     * @throws QuickVizException if <tt>spectralUnit</tt> is not compatible with
     *                     the actual x-axis unit
     */

    public double spectralToPanel(
            double value, Unit spectralUnit)
            throws QuickVizException {
        Unit panelUnit = getSpectralUnit();

        // Compatibility is checked before the NaN test, so an incompatible unit throws even for
        // NaN.
        if (!panelUnit.isCompatibleWith(spectralUnit)) {
            throw new QuickVizException(
                    "PanelProperties.spectralToPanel: cannot convert " +
                            spectralUnit.getUnit() + " to " +
                            panelUnit.getUnit());
        }

        if (Double.isNaN(value)) {
            return Double.NaN;
        }

        // Both the argument Unit and the panel's own unit have their values overwritten here.
        spectralUnit.setValue(value);
        Unit.convertUnit(spectralUnit, panelUnit);

        return spectralToPanel(panelUnit.getValue());
    }

    /**
     * Returns the double value of a y-axis position expressed in an
     * other <code>Unit</code>. The given <code>value</code> should receive
     * the <code>Unit<code>'s value corresponding to the intensity position to return.
     *
     * @param value         the value to convert
     * @param intensityUnit the <code>Intensity unit</code> in which value is defined
     * @return the corresponding y-axis position in the panel
     * @throws QuickVizException if <tt>intensityUnit</tt> is not compatible with
     *                     the actual y-axis unit
     */

    public double intensityToPanel(
            double value, Unit intensityUnit)
            throws QuickVizException {
        Unit panelUnit = getIntensityUnit();

        if (!panelUnit.isCompatibleWith(intensityUnit)) {
            throw new QuickVizException(
                    "PanelProperties.intensityToPanel: cannot convert " +
                            intensityUnit.getUnit() + " to " + panelUnit.getUnit());
        }

        if (Double.isNaN(value)) {
            return Double.NaN;
        }

        intensityUnit.setValue(value);
        Unit.convertUnit(intensityUnit, panelUnit);

        return intensityToPanel(panelUnit.getValue());
    }

    /**
     * Returns the double value according to the panel spectral unit of a x-axis position
     * expressed in the panel. The given <code>value</code> should correspond
     * to the position in the panel to be computed.
     *
     * @param value the pixel value in the panel
     * @return the x-axis value according to the panel properties
     */

    public double panelToSpectral(int value) {
        // Inverse of spectralToPanel(double). Example with scale 499 and origin 45: pixel 294
        // gives (294 - 45) / 499, about 0.499.
        return (((double) value) - spectralOrigin) / spectralScale;
    }

    /**
     * Returns the double value according to the panel intensity unit of a y-axis position
     * expressed in the panel. The given <code>value</code> should correspond
     * to the position in the panel to be computed.
     *
     * @param value the pixel value in the panel
     * @return the y-axis value according to the panel properties
     */

    public double panelToIntensity(int value) {
        // Inverse of intensityToPanel(double), undoing the flip against height - 1.
        return (panel.getHeight() - 1 - intensityOrigin - ((double) value)) / intensityScale;
    }

    /**
     * Returns the double value of a x-axis position expressed in an
     * other <code>Unit</code>.
     *
     * @param value        the pixel position of a value in the panel
     * @param spectralUnit the requested <code>Unit</code> to convert to
     * @return the corresponding x-axis value
     * @throws QuickVizException if <tt>spectralUnit</tt> is not compatible with
     *                     the actual x-axis unit
     */

    public double panelToSpectral(
            int value, Unit spectralUnit)
            throws QuickVizException {
        Unit panelUnit = getSpectralUnit();

        if (!panelUnit.isCompatibleWith(spectralUnit)) {
            throw new QuickVizException(
                    "PanelProperties.panelToSpectral: cannot convert " +
                            panelUnit.getUnit() + " to " + spectralUnit.getUnit());
        }

        // The panel unit's value and the argument's value are both overwritten. The result is read
        // back from the argument.
        panelUnit.setValue(panelToSpectral(value));
        Unit.convertUnit(panelUnit, spectralUnit);

        return spectralUnit.getValue();
    }

    /**
     * Returns the double value of a y-axis position expressed in an
     * other <code>Unit</code>.
     *
     * @param value         the pixel position of a value in the panel
     * @param intensityUnit the requested <code>Unit</code> to convert to
     * @return the corresponding y-axis value
     * @throws QuickVizException if <tt>intensityUnit</tt> is not compatible with
     *                     the actual y-axis unit
     */

    public double panelToIntensity(
            int value, Unit intensityUnit)
            throws QuickVizException {
        Unit panelUnit = getIntensityUnit();

        if (!panelUnit.isCompatibleWith(intensityUnit)) {
            throw new QuickVizException(
                    "PanelProperties.panelToIntensity: cannot convert " +
                            panelUnit.getUnit() + " to " + intensityUnit.getUnit());
        }

        panelUnit.setValue(panelToIntensity(value));
        Unit.convertUnit(panelUnit, intensityUnit);

        return intensityUnit.getValue();
    }

    /**
     * Tests whether specified <code>double</code> value to test is included in the intensity range of the panel.
     *
     * @param value the arg value to test
     * @return <code>true<code> value to test is a <code>double</code> included in the intensity range of the panel. It is <code>false</code> when the value is NaN
     */

    public boolean isInIntensityRange(double value) {
        // Inclusive at both ends, whether the range is stored ascending or descending.
        return (Double.isNaN(value)) ? false : (intensityRange.x <= intensityRange.y) ? (intensityRange.x <= value && value <= intensityRange.y) : (intensityRange.y <= value && value <= intensityRange.x);
    }

}
