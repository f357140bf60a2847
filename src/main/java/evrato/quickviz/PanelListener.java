/*
 * Callback interface through which a Panel reports mouse and wheel events, unit and range changes,
 * and the end of each paint. The panel calls these methods on each registered listener in turn.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Listener used to listen to the panel component
 */
public interface PanelListener {
    /**
     * For the pointer events, spectralValue and intensity are the event's x and y pixels converted
     * by the source panel with its current scales and units.
     */
    public void mouseMoved(Panel source, MouseEvent e, double spectralValue, double intensity);
    public void mouseDragged(Panel source, MouseEvent e, double spectralValue, double intensity);
    public void mouseClicked(Panel source, MouseEvent e, double spectralValue, double intensity);
    public void mousePressed(Panel source, MouseEvent e, double spectralValue, double intensity);
    public void mouseReleased(Panel source, MouseEvent e, double spectralValue, double intensity);
    public void wheelMoved(Panel source, MouseWheelEvent e, double spectralValue, double intensity);
    public void mouseEntered(Panel source, MouseEvent e, double spectralValue, double intensity);
    public void mouseExited(Panel source, MouseEvent e, double spectralValue, double intensity);
    public void spectralUnitChanged(Panel source, Unit oldUnit, Unit newUnit);
    public void intensityUnitChanged(Panel source, Unit oldUnit, Unit newUnit);
    public void rangesChanged(Panel source, double xMin, double xMax, double yMin, double yMax);
    /**
     * The graphics is a copy that the panel disposes once every listener has returned, so it
     * should not be kept.
     */
    public void panelHasBeenRepainted(Panel panel, Graphics2D g2D);
}
