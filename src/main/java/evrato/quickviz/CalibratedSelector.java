package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Class which defines one abscisse range which is currently selected by a user.
 * Only this range is displayed and the control of the user are related to these boundaries.
 * 
 */
public class CalibratedSelector
implements Comparable<CalibratedSelector> {
    
    /**
     * ListenerS which listens the modification of the boundaries of the selector.
     */
    private List<CalibratedSelectorListener> listeners = new ArrayList<CalibratedSelectorListener>();

    /*===================================================
       Drawing tools
     *==================================================*/

    /**
     * Color of the border.
     */
    private Color edgeColor = Color.BLACK;


    /**    
     * attribute which remembers the alpha value which controle
     * the transparency of each selector.
     */
    private int alpha = 128;
    /**
     * Color of the selected area.
     */
    private Color areaColor = new Color(Color.CYAN.getRed(),
            Color.CYAN.getGreen(),
            Color.CYAN.getBlue(),
            this.alpha);

    /*===================================================
       Data part
     *==================================================*/

    /**
     * Data which stores the current borne values
     * (x is the lower boundary, y the upper boundary).
     */
    private Point2D.Double boundaries;

    /**
     * Data which defines the measurement unit of the range boundaries.
     */
    private Unit unit;

    /*===================================================
       internal parts
     *==================================================*/

    /**
     * Attribute which remembers the clipping box of the selector.
     * Returned by the getClippingBox method.
     */
    private Rectangle clippingBox = new Rectangle();

    /*===================================================
       Constructor / Modifier part
     *==================================================*/

    /**
     * Creates a selection with the given range in the desired measurement unit.
     *
     * @param lower lower boundary of the selection in unit units
     * @param upper upper boundary of the selection in unit units
     * @param spectralUnit measurement unit of the range 
     */
    public CalibratedSelector(double lower, double upper, Unit spectralUnit) {
        // The given Unit object is kept, not copied. Later setBoundaries(…, unit) calls and
        // conversions through this selector act on that same object.
        this.unit = spectralUnit;
        this.boundaries = new Point2D.Double(lower, upper);
    }

    /**
     * Accessor that mentions the measurement unit of the range.
     * @return the measurement unit of the range
     */
    public Unit getSpectralUnit() {
        return this.unit;
    }

    /*==================================================
     * Modifier & accesor of drawing tools
     *==================================================*/

    /**
     * Modifier of the colors of the selection.
     */
    public void setColor(Color areaColor) {
        // The alpha of the given colour is ignored. The area always uses alpha 128 of 255, so it
        // is half transparent.
        this.areaColor = new Color(areaColor.getRed(),
                areaColor.getGreen(),
                areaColor.getBlue(),
                this.alpha);
    }

    /**
     * Accessor of the color of the selection.
     */
    public Color getColor() {
        return this.areaColor;
    }

    /*==================================================
     * Modifier & accesor of range values
     *==================================================*/

    /**
     * Set the upper and lower boundaries of the range together with
     * the measurement unit of the selector, which becomes the given unit.
     *
     * @param lower new lower boundary of the selection in unit units
     * @param upper new upper boundary of the selection in unit units
     * @param spectralUnit unit unit of the input boundaries
     */
    public void setBoundaries(double lower, double upper, Unit spectralUnit) {
        // The unit is changed in place on the existing Unit object, and the boundaries are taken
        // as given in the new unit, without conversion.
        this.unit.set(spectralUnit);
        this.setBoundaries(lower, upper);
    }

    /**
     * Set the upper and lower boundaries of the range.
     * The input is taken in the current unit of the selector and there is
     * no checking of sense. That means that if the range is illegal 
     * (negative, all 0, etc.) its just before the drawing that corrections
     * will occur.<p>
     * This method fires an change event.
     * 
     * @param lower new lower boundary of the selection in headed unit
     * @param upper new upper boundary of the selection in headed unit
     */
    public void setBoundaries(double lower, double upper) {
        // Change events are fired even when the values do not change.
        this.boundaries.setLocation(lower, upper);
        this.fireBoundaryChanged();
    }


    /**
     * Modifies the left-side range (ie: its lower boundary) of the selection.
     * The up side remains the same.
     * This method fires an change event.
     * 
     * @param lower new lower boundary of the selection
     */
    public void setLowerBoundary(double lower) {
        this.setBoundaries(lower, this.boundaries.y);
    }

    /**
     * Gives the value of the left-side range (lower boundary).
     * @return the value of the left-side range (lower boundary)
     * in current unit of the selection
     */
    public double getLowerBoundary() {
        return this.boundaries.x;
    }

    /**
     * Modifies the right-side range (upper boundary) of the selection.
     * The left side remains the same.
     * This method fires an change event.
     * 
     * @param upper new upper boundary of the selection
     */
    public void setUpperBoundary(double upper) {
        this.setBoundaries(this.boundaries.x, upper);
    }

    /**
     * Gives the value of the right-side range (upper boundary)
     * of the selection
     * @return current upper boundary in the the selection unit 
     */
    public double getUpperBoundary() {
        return this.boundaries.y;
    }

    /**
     * Gives the range of the selection.
     * 
     * @return a Point2D.Double with 2 boundaries (x lower and y upper).
     * The non-modification of the returned value is safe.
     */
    public Point2D.Double getBoundaries() {
        // A new Point2D.Double is returned, so callers cannot change the boundaries through it.
        return new Point2D.Double(this.boundaries.x, this.boundaries.y);
    }

    /**
     * Test if two selectors spectral values overlap.
     * The boundaries of the given selector are converted into the unit
     * of the calling selector before the comparison.
     * @param selector Selection to test.
     * @return true if the two selectors overlap, false otherwise
     * @throws QuickVizException if the unit of the given selector cannot be converted
     */
    public boolean overlap(CalibratedSelector selector)   throws QuickVizException{
        boolean result = true;
        // unit conversion handling and check
        Unit selectorUnit = selector.getSpectralUnit();
        double selectorLower,selectorUpper;
        // convertUnit leaves each converted value in this.unit, which is read right after. Only
        // the value held in the Unit objects changes, not the unit itself.
        try {
            selectorUnit.setValue(selector.getLowerBoundary());
            Unit.convertUnit(selectorUnit, this.unit);
            selectorLower = this.unit.getValue();
            selectorUnit.setValue(selector.getUpperBoundary());
            Unit.convertUnit(selectorUnit, this.unit);
            selectorUpper = this.unit.getValue();
        } catch (ArithmeticException e) {
            throw new QuickVizException("Selector.overlap : cannot convert " + selectorUnit.getUnit() + " to " + this.unit.getUnit());
        }

       // This expects both ranges ordered lower ≤ upper. The tests are inclusive, so ranges that
       // only touch count as overlapping. For example, [1,3] and [3,5] overlap.
       result= ( ((this.getLowerBoundary() <= selectorUpper) && (selectorUpper <= this.getUpperBoundary())
                || ( (this.getLowerBoundary() <= selectorLower) && (selectorLower<= this.getUpperBoundary())))
              ||( ((selectorLower <= this.getUpperBoundary()) && (this.getUpperBoundary() <= selectorUpper)
                   ||( (selectorLower <= this.getLowerBoundary()) && (this.getLowerBoundary()<= selectorUpper)) )));
       return result;
    }
    
    /**
     * Compare two ranges based on their inferior boundaires values.
     *
     * @param sel selector to compare with.
     * @return -1 if this inferior boundary is lower than the inferior boundary of sel;
     * 1 if this inferior boundary is larger than the inferior boundary of sel;
     * 0 if the two inferior boundaries are equal
     * @throws ArithmeticException if the unit of the input selector cannot be converted into current unit
     */
    public int compareTo(CalibratedSelector sel) throws ArithmeticException {
        int output = 0;
        // unit conversion handling and check
        Unit selectorUnit = sel.getSpectralUnit();
        // ArithmeticException from convertUnit is not caught here and reaches the caller, for
        // example during a sort.
        selectorUnit.setValue(sel.getLowerBoundary());
        Unit.convertUnit(selectorUnit, this.unit);
        double selectorLower = this.unit.getValue();
        if (this.getLowerBoundary() < selectorLower) {
            output = -1;
        } 
        if (this.getLowerBoundary() > selectorLower) {
            output = 1;
        }

        // If either lower bound is NaN, none of the three tests is true and the result stays 0.
        if (this.getLowerBoundary() == selectorLower) {
            output = 0;
        }

        return output;
    }
    /**
     * Return the clipping box of the selector in the current viewport of panel.
     * The value can be obtained before any call of draw.
     * <p>
     * The returned value may contain negative values if the drawn selector is to large
     * regarding the viewport or if the selector is not well ordered regarding the measure
     * unit used by the panel.
     *
     * @param panel panel whose viewport is used for the computing of the clipping box of the selector
     * @return a Rectangle describing the clipping box of the CalibratedSelector in the
     * given viewport. Null if it is impossible to convert a measure unit into the panel coordinates
     */
    public Rectangle getClippingBox(Panel panel) {
        Rectangle output = null;
        try {
            Insets insets = panel.getInsets();
            // spectralToPanel throws QuickVizException when the unit cannot be mapped onto the
            // panel. This method then returns null.
            int low = (int)Math.round(panel.spectralToPanel(this.boundaries.x, this.unit));
            int up = (int)Math.round(panel.spectralToPanel(this.boundaries.y, this.unit));
            // The width includes both edge columns. For example, low=100 and up=110 give width 11.
            // The Rectangle returned is shared and is overwritten by the next call.
            this.clippingBox.setBounds(low, insets.top, up - low + 1, (panel.getHeight() - insets.bottom - insets.top + 1));
            output = this.clippingBox;
        } catch (QuickVizException e) {
            output = null;
        }

        return output;
    }

    /**
     * Draws the interval on the graphic part, without any
     * clipping. Any calling of this method have to be made only
     * if the object is in the viewport, based on a previous calling of
     * the method getClippingBox(panel).
     *
     * @param g2D drawing context
     * @param panel object which handles the viewport
     */
    public void draw(Graphics2D g2D, Panel panel) throws Throwable {        
        // Find the position in pixels of the measurement in the xAxis.

        Insets insets = panel.getInsets();
        double panelLower = panel.spectralToPanel(this.boundaries.x, this.unit);
        double panelUpper = panel.spectralToPanel(this.boundaries.y, this.unit);
        int lowerBoundaryPanel = (int)Math.round(panelLower);
        int upperBoundaryPanel = (int)Math.round(panelUpper);
        
        g2D.setColor(this.edgeColor);
        g2D.drawLine(lowerBoundaryPanel, insets.top, lowerBoundaryPanel, panel.getHeight() - insets.bottom);
        g2D.drawLine(upperBoundaryPanel, insets.top, upperBoundaryPanel, panel.getHeight()- insets.bottom);

        g2D.setColor(this.areaColor);
        // width is round(right boundary) - round(left boundary) - 1
        // so the filled area stays between the two edge lines
        g2D.fillRect(lowerBoundaryPanel + 1, insets.top, upperBoundaryPanel - lowerBoundaryPanel - 1, panel.getHeight() - insets.bottom - insets.top);
    }
    
    /*==================================================
     * Modifier of the listeners
     *==================================================*/
    
    /**
     * Attache un {@link CalibratedSelectorListener} au selector. Si la référence est null,
     * rien n'est ajouté.
     * 
     * @param l référence sur l'objet à ajouté à la liste de 
     * {@link CalibratedSelectorListener}s qui sont prévenus d'un déplacement des bornes.
     */
    public void addSelectorObserver(CalibratedSelectorListener l) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        if (l != null) {
            this.listeners.add(l);
        }
    }
    
    /**
     * Retire un {@link CalibratedSelectorListener} du selecteur. Si il n'existe
     * pas, rien n'est fait. Si la référence est nulle, rien n'est fait.
     * 
     * @param l reférence sur l'objet qui n'a plus besoin d'écouter une modification des bornes.
     */
    public void removeSelectorObserver(CalibratedSelectorListener l) {
        if (l != null) {
            // ArrayList.remove removes only the first occurrence of the listener.
            this.listeners.remove(l);
        }
    }
    
    /**
     * Method which implies the activation of all listeners
     * related to a modification of the boundaries of the selector.
     */
    public void fireBoundaryChanged() {
        // Listeners must not add or remove observers from inside boundaryChanged. The list is
        // iterated directly, and the ArrayList iterator would throw
        // ConcurrentModificationException.
        for (CalibratedSelectorListener l: this.listeners) {
            l.boundaryChanged(this, this.boundaries.x, this.boundaries.y);
        }
    }

    /*===================================================
       copy current selector
     *==================================================*/

    /**
     * Return a copy of the calling selector.
     * The properties of the output are those of the selector
     * except for the listeners: the copy doesnt have listeners.
     * The clipping box is not a copy but a new Rectangle
     * object so it can be deleted safely.
     *
     * @return a copy of the calling selector
     */
    public CalibratedSelector copy() {
        // The copy gets its own Unit object, so changing its unit does not affect this selector.
        // Sharing areaColor is harmless because Color is immutable.
        CalibratedSelector output = new CalibratedSelector(this.boundaries.x,
                this.boundaries.y,
                new Unit(this.unit));
        output.alpha = this.alpha;
        output.areaColor = this.areaColor;
        return output;
    }
}
