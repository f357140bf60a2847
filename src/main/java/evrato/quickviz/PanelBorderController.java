package evrato.quickviz;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * @see Controller
 */
public class PanelBorderController implements Controller {
    // -----------------------------------------------------------------------
    // ---------------------------- Internal classes  ------------------------
    // -----------------------------------------------------------------------

    /**
     * Listener that updates the border of panels added, removed, selected or
     * unselected
     */
    private class ManagerListener implements PanelManagerListener {

        /**
         * Update the border of the added panel and add it to QuickViz
         */ 
        public void addPanel(Panel panel) {
            updateBorder(panel);
            // When the second panel arrives, the selected panel was alone and so had a blank
            // border. It now needs the selected border.
            if(quickviz.getPanelManager().getSize() == 2 && quickviz.getPanel(-1) != null) {
                updateBorder(quickviz.getPanel(-1));
            }
            quickviz.addComponent(panel);
        }

        /**
         * Remove the border of the panel, update the border of the selected
         * panel and remove the panel from QuickViz
         */ 
        public void removePanel(Panel panel) {
            // A removed panel gets no border at all, not the blank one.
            panel.setBorder(null);
            // This event fires after the panel has left the manager. A size of 1 means one panel
            // is left, and that panel loses its highlight. When disable() removes the only panel,
            // that panel keeps no border.
            if(quickviz.getPanelManager().getSize() == 1 &&  quickviz.getPanel(-1) != null
               && quickviz.getPanel(-1) != panel) {
                updateBorder(quickviz.getPanel(-1));
            }
            quickviz.removeComponent(panel);
        }

        /**
         * Recompute or set the border of the given panel
         */
        public void updateBorder(Panel panel) {
            // The selected border appears only when more than one panel is managed and this panel
            // is the selected one. Both borders are 1-pixel matte borders, so changing the
            // selection never changes the panel's insets.
            if(quickviz.getPanelManager().getSize() > 1 && quickviz.getPanel(-1) == panel) {
                panel.setBorder(selectedBorder);
            }
            else {
                panel.setBorder(blankBorder);
            }
        }

        // --- Implementing PanelManagerListener ---
        
        public void panelAdded(PanelManager manager,
                               Panel panel,
                               int index) {
            addPanel(panel);
        }
        
        public void panelRemoved(PanelManager manager,
                               Panel panel,
                               int index) {
            removePanel(panel);
        }
        
        public void panelSelected(PanelManager manager,
                                  Panel panel,
                                  int index) {
            // must update the border of the panel
            updateBorder(panel);
        }
        
        public void panelUnselected(PanelManager manager,
                                    Panel panel,
                                    int index) {
            // must update the border of the panel
            updateBorder(panel);
        }

        public void panelLinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) {}
        public void panelUnlinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) {}
    }

    // -----------------------------------------------------------------------
    // ---------------------------- Static variables  ------------------------
    // -----------------------------------------------------------------------
    
    /**
     * Border of selected and not selected panels
     */
    public final static Border selectedBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLUE);
    public final static Border blankBorder =    BorderFactory.createMatteBorder(1, 1, 1, 1, Color.WHITE);

    // -----------------------------------------------------------------------
    // ---------------------------- Properties  ------------------------
    // -----------------------------------------------------------------------

    /**
     * QuickViz reference
     */
    private QuickViz quickviz;
    
    /**
     * @see evrato.quickviz.Controller#isEnabled()
     */
    private boolean enabled = false;

    /**
     * Panel manager listener of the controller
     */
    private ManagerListener managerListener = new ManagerListener();
    
    // -----------------------------------------------------------------------
    // -----------------------------  Constructor  ---------------------------
    // -----------------------------------------------------------------------

    /**
     * @param quickviz Reference to QuickViz framework
     */
    public PanelBorderController(QuickViz quickviz) {
        this.quickviz = quickviz;
    }

    // -----------------------------------------------------------------------
    // ---------------------------  Main functions  ---------------------------
    // -----------------------------------------------------------------------

    /**
     * @see evrato.quickviz.Controller#enable()
     */
    public boolean enable() {
        if(!isEnabled()) {
            // The listener is registered first. Panels already managed are then treated as if they
            // had just been added: they get a border and are added to QuickViz.
            quickviz.getPanelManager().addPanelManagerListener(managerListener);
            for(Panel p : quickviz.getPanelManager().getPanels()) {
                managerListener.addPanel(p);
            }
            enabled = true;
        }
        // This returns true both after enabling and when the controller was already enabled.
        return enabled;
    }

    /**
     * @see evrato.quickviz.Controller#disable()
     */
    public void disable() {
        if(isEnabled()) {
            quickviz.getPanelManager().removePanelManagerListener(managerListener);
            // Borders and QuickViz components are removed for every panel still managed. The
            // manager's own list is left unchanged.
            for(Panel p : quickviz.getPanelManager().getPanels()) {
                managerListener.removePanel(p);
            }
            enabled = false;
        }
    }

    /**
     * @see evrato.quickviz.Controller#isEnabled()
     */
    public boolean isEnabled() {
        return enabled;
    }

}
