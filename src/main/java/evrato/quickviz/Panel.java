/*
 * Shows a plot area as a Swing component and hands state and drawing to two helpers:
 * PanelProperties holds the units, the ranges and the pixel-to-value mappings, and PanelPainter
 * holds and draws the painted objects. Each paint fills the background, recomputes scales and
 * origins, lets the painter draw, and then passes the graphics to every PanelListener. The panel
 * registers for its own mouse, motion and wheel events. It re-fires each one with the pointer
 * converted to a spectral value and an intensity. Listeners are kept in a list and notified in the
 * order they were added.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * <p>All processing of a Panel is made in different class
 * <p>This class only aim to display the result on a specific area.
 * <p>It also catch mouse events and bubble them to any PanelListener.
 *
 */
public class Panel extends JComponent implements MouseListener, MouseMotionListener, MouseWheelListener {

    // ################# Properties of the class ################

    private List<PanelListener> listeners = new ArrayList<PanelListener>();
    
    // ################ Static functions ############

    public static Panel createEmptyPanel(Unit spectralUnit, Unit intensityUnit) {
        // Adds no painted objects itself; createDefaultPanel builds on this and adds the
        // coordinate object.
        Panel output = new Panel(spectralUnit, intensityUnit);
        return output;
    }

    /**
     * @param spectralUnit The initial domain unit
     * @param intensityUnit The initial intensity unit
     * @return The created and initialized Panel
     */
    public static Panel createDefaultPanel(Unit spectralUnit, Unit intensityUnit) {
    	// Starts from the empty panel and adds a Coordinates object with head set to false, the
    	// only object this factory adds.
    	Panel output = createEmptyPanel(spectralUnit, intensityUnit);

    	// add the default PaintedObject
    	output.addObject(new Coordinates(), false);
        return output;
    }

    // ################ Constructors ############

    /**
     * @param spectralUnit The initial domain unit
     * @param intensityUnit The initial intensity unit
     */
    private Panel(Unit spectralUnit, Unit intensityUnit) {
        // Properties are created before the painter, and both receive this panel. The constructor
        // is private, so panels are obtained only through the two static factories.
        properties = new PanelProperties(this, spectralUnit, intensityUnit);
        painter = new PanelPainter(this);
        // The panel listens to its own mouse, motion and wheel events so that the handlers below
        // can turn pixels into data values before passing them on.
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        // paintComponent fills with getBackground, so this colour shows behind the painted objects
        // and in exported JPEG images.
        setBackground(Color.WHITE);
    }

    // ################ Main functions ############

    /**
     * Compatible means:<br>
     * compatible domain units<br>
     * compatible intensity units<br>
     *
     * @param panel The panel to check
     * @return if the given panel is compatible with this one or not.
     */
    public boolean unitCompatible(Panel panel) {
        // Both the spectral unit and the intensity unit must pass, and the argument's unit is
        // asked whether it is compatible with this panel's unit. The argument must not be null,
        // because its getters are called directly.
        if(panel.getSpectralUnit().isCompatibleWith(getSpectralUnit())
           && panel.getIntensityUnit().isCompatibleWith(getIntensityUnit())) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Adds a PaintedObject to the painting
     */
    public void addObject(PaintedObject po, boolean head) {
        // The head flag goes unchanged to PanelPainter, which decides where the object sits among
        // those it already holds.
        painter.addObject(po, head);
    }

    /**
     * Removes a PaintedObject
     *
     * @return true if the object was here or not
     */
    public boolean removeObject(PaintedObject po) {
        // Returns whatever PanelPainter reports for the removal.
        return painter.removeObject(po);
    }

    /**
     * @return The underlying PanelPainter
     */
    public PanelPainter getPainter() {
        return painter;
    }

    // -----------------------------------------------------------------------
    // -------------------------------- Properties  --------------------------
    // -----------------------------------------------------------------------
    private PanelProperties properties;
    private PanelPainter painter;

    public PanelProperties getProperties() {
        return properties;
    }

    /**
     * The convertRange flag is forwarded to PanelProperties, which decides whether the current
     * range is converted into the new unit.
     */
    public void setSpectralUnit(Unit spectralUnit, boolean convertRange) {
        properties.setSpectralUnit(spectralUnit, convertRange);
    }

    public Unit getSpectralUnit() {
        return properties.getSpectralUnit();
    }

    public void setIntensityUnit(Unit intensityUnit, boolean convertRange) {
        properties.setIntensityUnit(intensityUnit, convertRange);
    }

    public Unit getIntensityUnit() {
        return properties.getIntensityUnit();
    }

    /**
     * Bounds are given as the x (spectral) minimum and maximum, then the y (intensity) minimum and
     * maximum.
     */
    public void updateRanges(double xMin, double xMax, double yMin, double yMax) {
        properties.updateRanges(xMin, xMax, yMin, yMax);
    }
    /**
     * Overloads without a unit work in the panel's current unit, while those taking a unit may
     * throw QuickVizException from PanelProperties. Panel coordinates come in as int pixels and go
     * out as doubles.
     */
    public double spectralToPanel(double value) {
        return properties.spectralToPanel(value);
    }

    public double spectralToPanel(double value, Unit spectralUnit)
    throws QuickVizException {
        return properties.spectralToPanel(value, spectralUnit);
    }

    public double panelToSpectral(int value) {
        return properties.panelToSpectral(value);
    }

    public double panelToSpectral(int value, Unit spectralUnit)
    throws QuickVizException {
        return properties.panelToSpectral(value, spectralUnit);
    }

    public double intensityToPanel(double value) {
        return properties.intensityToPanel(value);
    }

    public double intensityToPanel(double value, Unit intensityUnit)
    throws QuickVizException {
        return properties.intensityToPanel(value, intensityUnit);
    }

    public double panelToIntensity(int value) {
        return properties.panelToIntensity(value);
    }

    public double panelToIntensity(int value, Unit intensityUnit)
    throws QuickVizException {
        return properties.panelToIntensity(value, intensityUnit);
    }

    /**
     * These counts come from PanelPainter, not from the properties.
     */
    public int getSpectralDependentNumber() {
        return painter.getSpectralDependentNumber();
    }

    public int getIntensityDependentNumber() {
        return painter.getIntensityDependentNumber();
    }

    public boolean isInIntensityRange(double intensity) {
        return properties.isInIntensityRange(intensity);
    }

    /**
     * @param resetSpectralRange If it is necessary to reset the domain range of
     * displayed spectral values
     * @param resetIntensityRange If it is necessary to reset the range of
     * displayed intensity value
     * @param boundingBox If not null, only this specific area will be repainted
     */
    public void repaint(boolean resetSpectralRange,
                        boolean resetIntensityRange,
                        Rectangle boundingBox) {
        // reset ranges 
        if(resetSpectralRange) {
            // Ranges are reset at once, while repaint only queues a paint request with Swing, so
            // the later paint sees the new ranges.
            properties.updateSpectralRange();
        }
        if(resetIntensityRange) {
            properties.updateIntensityRange();
        }
        // A null box repaints the whole component; otherwise only the given rectangle is marked
        // for repainting.
        if(boundingBox != null) {
            // repaint the panel
            repaint(boundingBox);
        }
        else {
            // repaint the panel
            repaint();
        }
    }

    /**
     * Fills the background, then paints the objects and notifies listeners
     */
    @Override
    protected void paintComponent(Graphics g) {
        // The background is filled over the full width and height here, then the colour is set
        // back to the foreground for the drawing that follows.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(getForeground());

        // The painter and the listeners draw on a copy of the graphics, so changes they make to
        // its state do not carry back to g. The copy is disposed in the finally block.
        Graphics2D g2D = (Graphics2D)g.create();
        try {
            // Scales and origins are recomputed on every paint, before the painter draws, so the
            // drawing and the listeners notified next use values computed in this same pass.
            properties.updateScalesAndOrigins();
            painter.paint(g2D);
            
            // Other repaint actions can be processed in a PanelListener
            // implementation
            firePanelHasBeenRepainted(g2D);
        }
        catch(Throwable e) {
            // Any Throwable from painting or from a listener is logged and printed but not
            // rethrown, so the paint call returns normally. getMessage may be null.
            Constants.logger.info(e.getMessage());
            e.printStackTrace();
        }
        finally {
            g2D.dispose();
        }
    }

    public void exportAsJPEG(String filename) throws Exception {
        // The image takes the component's current size. A component with zero width or height
        // makes the BufferedImage constructor throw IllegalArgumentException to the caller. The
        // RGB type without alpha matches what the JPEG writer stores.
        BufferedImage img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB); 
        Graphics2D g2D = img.createGraphics(); 
        g2D.setClip(0, 0, getWidth(), getHeight());
        // Painting goes through paintComponent, so the image gets the background fill, the
        // painter's objects and whatever PanelListeners draw in panelHasBeenRepainted.
        paintComponent(g2D);
        g2D.dispose();

        File outputfile = new File(filename); 
        // The file is written in JPEG format whatever extension filename has.
        ImageIO.write(img, "jpg", outputfile);        
    }

    // -----------------------------------------------------------------------
    // --------------------------- Mouse Listener implementation --------------
    // -----------------------------------------------------------------------

    public void mouseClicked(MouseEvent e) {
        // Every mouse handler follows the same pattern: x is mapped to a spectral value and y to
        // an intensity with the current scales, and the original event is passed along unchanged.
        fireMouseClicked(e, panelToSpectral(e.getX()), panelToIntensity(e.getY()));
    }

    public void mouseEntered(MouseEvent e) {
        fireMouseEntered(e, panelToSpectral(e.getX()), panelToIntensity(e.getY()));
    }

    public void mouseExited(MouseEvent e) {
        fireMouseExited(e, panelToSpectral(e.getX()), panelToIntensity(e.getY()));
    }

    public void mousePressed(MouseEvent e) {
        fireMousePressed(e, panelToSpectral(e.getX()), panelToIntensity(e.getY()));
    }

    public void mouseReleased(MouseEvent e) {
        fireMouseReleased(e, panelToSpectral(e.getX()), panelToIntensity(e.getY()));
    }
    
    public void mouseDragged(MouseEvent e) {
        fireMouseDragged(e, panelToSpectral(e.getX()), panelToIntensity(e.getY()));
    }

    public void mouseMoved(MouseEvent e) {
        fireMouseMoved(e, panelToSpectral(e.getX()), panelToIntensity(e.getY()));
    }

    /**
     * Wheel events carry the same converted position as clicks and moves.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        fireWheelMoved(e, panelToSpectral(e.getX()), panelToIntensity(e.getY()));
    }

    // -----------------------------------------------------------------------
    // --------------------------- Listeners related functions ----------------
    // -----------------------------------------------------------------------

    public void addPanelListener(PanelListener listener) {
        // Null listeners are ignored. A listener added twice is kept twice and receives each event
        // twice.
        if(listener != null) {
            listeners.add(listener);
        }
    }

    public void removePanelListener(PanelListener listener) {
        if(listener != null) {
            // Removes only the first matching entry, so a listener added twice needs two calls.
            listeners.remove(listener);
        }
    }

    public void fireMouseClicked(MouseEvent e, double spectralValue, double intensity) {
        // Listeners run in the order they were added. Adding or removing panel listeners from
        // inside a callback makes the list iterator throw ConcurrentModificationException.
        for(PanelListener l : listeners) {
           l.mouseClicked(this, e, spectralValue, intensity);
        }
    }

    public void fireMousePressed(MouseEvent e, double spectralValue, double intensity) {
        for(PanelListener l : listeners) {
           l.mousePressed(this, e, spectralValue, intensity);
        }
    }

    public void fireMouseReleased(MouseEvent e, double spectralValue, double intensity) {
        for(PanelListener l : listeners) {
           l.mouseReleased(this, e, spectralValue, intensity);
        }
    }

    public void fireMouseMoved(MouseEvent e, double spectralValue, double intensity) {
        for(PanelListener l : listeners) {
           l.mouseMoved(this, e, spectralValue, intensity);
        }
    }

    public void fireMouseDragged(MouseEvent e, double spectralValue, double intensity) {
        for(PanelListener l : listeners) {
           l.mouseDragged(this, e, spectralValue, intensity);
        }
    }

    /**
     * Unlike the mouse events, range and unit changes are not fired from within this class; they
     * pass the caller's values straight through.
     */
    public void fireRangesChanged(double xMin, double xMax, double yMin, double yMax) {
        for(PanelListener l : listeners) {
           l.rangesChanged(this, xMin, xMax, yMin, yMax);
        }
    }

    public void fireWheelMoved(MouseWheelEvent e, double spectralValue, double intensity) {
        for(PanelListener l : listeners) {
            l.wheelMoved(this, e, spectralValue, intensity);
         }
    }

    public void fireMouseEntered(MouseEvent e, double spectralValue, double intensity) {
        for(PanelListener l : listeners) {
            l.mouseEntered(this, e, spectralValue, intensity);
         }
    }

    public void fireMouseExited(MouseEvent e, double spectralValue, double intensity) {
        for(PanelListener l : listeners) {
            l.mouseExited(this, e, spectralValue, intensity);
         }
    }

    public void fireSpectralUnitChanged(Unit oldUnit, Unit newUnit) {
        for(PanelListener l : listeners) {
            l.spectralUnitChanged(this, oldUnit, newUnit);
         }
    }

    public void fireIntensityUnitChanged(Unit oldUnit, Unit newUnit) {
        for(PanelListener l : listeners) {
            l.intensityUnitChanged(this, oldUnit, newUnit);
         }
    }

    /**
     * Called from paintComponent with the graphics copy after the painter has drawn, so listeners
     * can draw on top.
     */
    public void firePanelHasBeenRepainted(Graphics2D g2D) {
        for(PanelListener l : listeners) {
            l.panelHasBeenRepainted(this, g2D);
         }
    }
    
}
