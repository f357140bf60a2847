/*
 * Pans a panel's spectral and intensity ranges while the user drags with a configured mouse
 * button. The factory builds the controller and sets it to left-button panning. enable() puts the
 * pan listener on every current panel and registers a manager listener, so panels added later get
 * it and removed panels lose it. A press starts a pan, each drag shifts both ranges and repaints,
 * and a release of the configured button ends it. These steps share moveStarted and clickedPanel,
 * which disable() and panel removal also reset.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

/**
 * <code>PanelPanController</code> allows to pan along the spectral and
 * intensity axis by pressing a mouse button and moving it.
 * <p>The panner can be enable or disable at any time (see <code>enable()</code> and <code>disable()</code> methods).</p>
 *
 */

public class PanelPanController implements Controller {
    private QuickViz quickviz;
    private boolean enabled = false;
    /**
     * True from an accepted press until release, disable or removal of the dragged panel;
     * clickedPanel is non-null only while this is true.
     */
    private boolean moveStarted = false;
    private Panel clickedPanel;
    private ManagerListener managerListener = new ManagerListener();
    private PanelListenerPan panelListenerPan = new PanelListenerPan();
    /**
     * Static, so one move cursor object is shared by every controller instance.
     */
    private static Cursor cursor =
            new Cursor(Cursor.MOVE_CURSOR);

    // modifiers that must be down, modifiers that must be up, and the button that ends the pan
    private int pressedOnMask = MouseEvent.BUTTON1_DOWN_MASK;
    /**
     * A press starts a pan only when every bit of pressedOnMask is down and no bit of
     * pressedOffMask is, so a left press with Shift held is rejected.
     */
    private int pressedOffMask = MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK | MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK;
    private int releasedButton = MouseEvent.BUTTON1;

    public static final PanelPanController createPanelPanController(
            QuickViz quickviz) {
        PanelPanController controller = new PanelPanController(quickviz);
        controller.controlledByLeftMouseButton();

        return controller;
    }

    private PanelPanController(QuickViz quickviz) {
        this.quickviz = quickviz;
    }

    /**
     * Panning is controlled by the left mouse button.
     */

    public void controlledByLeftMouseButton() {
        pressedOnMask = MouseEvent.BUTTON1_DOWN_MASK;
        pressedOffMask = MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK |
                MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK;
        releasedButton = MouseEvent.BUTTON1;
    }

    /**
     * Panning is controlled by the right mouse button.
     */

    public void controlledByRightMouseButton() {
        pressedOnMask = MouseEvent.BUTTON3_DOWN_MASK;
        pressedOffMask = MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK |
                MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK;
        releasedButton = MouseEvent.BUTTON3;
    }

    public boolean enable() {
        if (!isEnabled()) {
            // The manager listener is registered here, while enabled, so pan listeners also go
            // onto panels created after this call.
            quickviz.getPanelManager().addPanelManagerListener(managerListener);

            for (Panel p : quickviz.getPanelManager().getPanels()) {
                p.addPanelListener(panelListenerPan);
            }

            enabled = true;
        }

        return enabled;
    }

    public void disable() {
        if (isEnabled()) {
            quickviz.getPanelManager().removePanelManagerListener(
                    managerListener);

            for (Panel p : quickviz.getPanelManager().getPanels()) {
                p.removePanelListener(panelListenerPan);
            }

            // A pan still in progress is abandoned here, because the release event will no longer
            // reach the removed listener and the move cursor would otherwise stay on the panel.
            if (moveStarted) {
                clickedPanel.setCursor(Constants.defaultCursor);
                moveStarted = false;
                clickedPanel = null;
            }

            enabled = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Keeps the single pan listener attached to exactly the panels the manager holds while the
     * controller is enabled.
     */
    private class ManagerListener implements PanelManagerListener {
        public ManagerListener() {
            super();
        }

        public void panelAdded(PanelManager manager, Panel panel, int index) {
            panel.addPanelListener(panelListenerPan);
        }

        public void panelRemoved(
                PanelManager manager, Panel panel, int index) {
            // If the removed panel is the one being dragged, the pan state is cleared so
            // clickedPanel never points at a panel that is gone.
            if (moveStarted && (clickedPanel == panel)) {
                moveStarted = false;
                clickedPanel = null;
                panel.setCursor(Constants.defaultCursor);
            }

            panel.removePanelListener(panelListenerPan);
        }

        public void panelSelected(
                PanelManager panelManager, Panel panel, int index) {
        }

        public void panelUnselected(
                PanelManager panelManager, Panel panel, int index) {
        }

        public void panelLinked(
                PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) {
        }

        public void panelUnlinked(
                PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) {
        }
    }


    /**
     * One instance serves all panels, so its points are shared; the moveStarted check allows only
     * one pan at a time.
     */
    private class PanelListenerPan implements PanelListener {
        private Point2D.Double prevPos = new Point2D.Double();
        private Point2D.Double xRange = new Point2D.Double();
        private Point2D.Double yRange = new Point2D.Double();

        public PanelListenerPan() {
            super();
        }

        public void mousePressed(Panel panel, MouseEvent e, double spectral, double intensity) {
            // Masking with both sets keeps only the relevant bits. A left press alone leaves
            // exactly BUTTON1_DOWN_MASK and passes. Left plus Ctrl keeps the Ctrl bit as well and
            // fails.
            if (((e.getModifiersEx() & (pressedOnMask | pressedOffMask)) == pressedOnMask) &&
                    !moveStarted) {
                panel.setCursor(cursor);
                prevPos.setLocation(spectral, intensity);
                moveStarted = true;
                clickedPanel = panel;
            }
        }

        public void mouseDragged(Panel panel, MouseEvent e, double spectral, double intensity) {
            if (moveStarted) {
                panel.getProperties().getSpectralRange(xRange);
                panel.getProperties().getIntensityRange(yRange);

                // The range shifts by half the cursor's movement in data units. With prevPos.x =
                // 10 and the cursor now at 14, diffx = 2 and a range of [0, 100] becomes [2, 102].
                double diffx = (spectral - prevPos.x) / 2;
                double diffy = (intensity - prevPos.y) / 2;
                panel.updateRanges(
                        xRange.x + diffx, xRange.y + diffx,
                        yRange.x + diffy, yRange.y + diffy);
                panel.repaint(false, false, null);
                // After the shift the cursor's pixel maps to a value diffx higher (14 + 2 = 16 in
                // the example). Storing that keeps prevPos as the data value under the cursor in
                // the new range, which the next drag compares against.
                prevPos.setLocation(spectral + diffx, intensity + diffy);
            }
        }

        public void mouseReleased(Panel panel, MouseEvent e, double spectral, double intensity) {
            // This uses getButton() rather than the modifier masks, so releasing any other button
            // during a pan does not end it.
            if ((e.getButton() == releasedButton) && moveStarted) {
                moveStarted = false;
                clickedPanel = null;
                panel.setCursor(Constants.defaultCursor);
            }
        }

        /**
         * The remaining callbacks do nothing; panning reacts only to press, drag and release.
         */
        public void mouseMoved(Panel panel, MouseEvent e, double spectralValue, double intensity) {
        }

        public void mouseClicked(Panel panel, MouseEvent e, double spectralValue, double intensity) {
        }

        public void wheelMoved(Panel panel, MouseWheelEvent e, double spectralValue, double intensity) {
        }

        public void spectralUnitChanged(
                Panel panel, Unit oldSpectralUnit, Unit newSpectralUnit) {
        }

        public void intensityUnitChanged(
                Panel panel, Unit oldIntensityUnit, Unit newIntensityUnit) {
        }

        public void rangesChanged(Panel panel, double xMin, double xMax, double yMin, double yMax) {
        }

        public void panelHasBeenRepainted(Panel panel, Graphics2D g2d) {
        }


        public void mouseEntered(Panel panel, MouseEvent e, double spectralValue, double intensity) {
        }

        public void mouseExited(Panel panel, MouseEvent e, double spectralValue, double intensity) {
        }
    }
}
