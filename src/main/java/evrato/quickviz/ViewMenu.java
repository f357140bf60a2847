package evrato.quickviz;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This class defines the <i>View</i> menu of a QuickViz GUI.
 * <p>
 * The <i>View</i> menu has the following items: <br>
 * -the panel manager menu. <br>
 * -<tt>separator</tt>. <br>
 * -<tt>2D variance</tt>: open a new window for the visualization of variance values. <br>
 * -<tt>separator</tt>. <br>
 * -<tt>Reset zoom</tt>: reset the zoom to the initial range of values. <br>
 * -<tt>Axis properties</tt>: edit the axis properties of the selected panel. <br>
 * -<tt>separator</tt>. <br>
 * -<tt>Always On Top</tt>: show the QuickViz GUI always in front of the others. <br>
 * -<tt>Color cycle</tt>. If selected, the color of each newly added spectrum cycles among a set of colors. <br>
 * </p>
 */
@SuppressWarnings("serial")
public class ViewMenu extends JMenu implements MenuListener {

 
    /////////////////
    // INSTANCE //
    //////////////
 
    private QuickViz quickviz;                      // the QuickViz instance

    protected ResetZoomAction resetZoomAction;
    protected JCheckBoxMenuItem alwaysOnTopItem;    // the always on top menu item
    protected JCheckBoxMenuItem colorCycleItem;     // the color cycle menu item
    protected EditAxisAction editAxisAction;            // the axis editor menu item
    protected OpenVarianceVisualization openVarianceVisualization;
    protected PanelManagerMenu panelManagerMenu;     // the panel manager menu

    /////////////////
    // CONSTRUCTOR //
    ////////////////


    /**
     * Create the 'View' menu
     * @param application the parent QuickViz application
     */
    public ViewMenu(final QuickViz application) {
        super("View");
        this.quickviz       = application;

        // Menu
        this.setMnemonic('V');

        // set the panel manager menu
        this.add(panelManagerMenu = application.panelManager.createAssociatedMenu());
        this.addSeparator();

        this.add(openVarianceVisualization = new OpenVarianceVisualization("2D variance","Open a new window for the visualization of variance values across the field of view (beta version)",null));

        this.addSeparator();
        // set other View menu items
        this.add(resetZoomAction        = new ResetZoomAction("Reset zoom","Reset zoom on the selected panel",null));
        resetZoomAction.setEnabled(false);

        this.add(editAxisAction       = new EditAxisAction("Axis properties","Edit axis properties of the selected panel",null));
        // menuSelected turns this on each time the menu opens, if the selected panel allows it.
        editAxisAction.setEnabled(false);

        this.addSeparator();
        alwaysOnTopItem = new JCheckBoxMenuItem("Always On Top");
        alwaysOnTopItem.setToolTipText("QuickViz is always (or not) on top of other windows");
        // The window is forced off "always on top" so its state matches the unselected check box.
        application.setAlwaysOnTop(false);
        alwaysOnTopItem.setSelected(false);
        this.add(alwaysOnTopItem);

        this.colorCycleItem = new JCheckBoxMenuItem();
        // The check box starts from the current global color-cycle state.
        this.colorCycleItem.setSelected(Constants.colorCycle.isEnabled());
        this.colorCycleItem.setAction(new AbstractAction("Color cycle"){
            public void actionPerformed(ActionEvent e) {
                // Runs after the click has toggled the item, so isSelected is the new state.
                Constants.colorCycle.setEnable(((JCheckBoxMenuItem)e.getSource()).isSelected());
            }
        });
        // Set after setAction, because setAction takes the tooltip from the action's
        // SHORT_DESCRIPTION, which is unset here.
        this.colorCycleItem.setToolTipText("Color of each newly added spectrum cycles among a set of colors");
        this.add(colorCycleItem);

        // Menu listeners
        alwaysOnTopItem.addActionListener(new AlwaysOnTopListener());
        // menuSelected runs every time the menu opens and refreshes which items are enabled.
        this.addMenuListener(this);
    }// ViewMenu constructor


    //additional classes
  

    protected class EditAxisAction extends AbstractAction {
        public EditAxisAction(final String text, final String desc, final KeyStroke accelerator) {
            super(text);
            this.putValue(SHORT_DESCRIPTION, desc);
            this.putValue(ACCELERATOR_KEY,accelerator);
            this.putValue(MNEMONIC_KEY, KeyEvent.VK_U);
        }

        public void actionPerformed(final ActionEvent e) {
            // Works on the panel from getPanel(-1), the same one menuSelected checks.
            AxisPropertyEditor dialog = new AxisPropertyEditor(quickviz,"Edit axis properties",quickviz.getPanel(-1).getPainter().getCoordinates());
            dialog.showDialog();
        }// actionPerformed
    }// Edit properties Action


    protected class OpenVarianceVisualization extends AbstractAction {
        public OpenVarianceVisualization(final String text, final String desc, final KeyStroke accelerator) {
            super(text);
            this.putValue(SHORT_DESCRIPTION, desc);
            this.putValue(ACCELERATOR_KEY,accelerator);
            this.putValue(MNEMONIC_KEY, KeyEvent.VK_U);
        }
        public void actionPerformed(final ActionEvent e) {
            // Enabled only when isAladinPlugin() was true as the menu opened.
            quickviz.varianceFrameManager.addVarianceFrame();
        }// actionPerformed
    }// Open variance visualization Action


    /**
     * The Reset Zoom menu action
     */
    protected class ResetZoomAction extends AbstractAction {
        /**
         * Constructor.
         *
         * @param text the text of the menu item
         */
        public ResetZoomAction(final String text, final String desc, final KeyStroke accelerator) {
            super(text);
            this.putValue(SHORT_DESCRIPTION, desc);
            this.putValue(ACCELERATOR_KEY,accelerator);
            this.putValue(MNEMONIC_KEY, KeyEvent.VK_U);
        }

        /**
         * Reset the zoom for the selected panel.
         *
         * @param e the ActionEvent.
         */
        public void actionPerformed(final ActionEvent e) {
            Panel selected = quickviz.getPanel(-1);
            selected.repaint(true,true,null);
        }// actionPerformed
    }// Reset zoom Action




    /**
     * The menu listener for the "Always On Top" menu item.
     */
    protected class AlwaysOnTopListener implements ActionListener {

        public void actionPerformed(final ActionEvent event) {
            // Follows the check box state after the click toggled it.
            quickviz.setAlwaysOnTop(alwaysOnTopItem.isSelected());
        }
    }// AlwaysOnTopListener




    ////////////
    // EVENTS //
    ///////////



    /**
     * Following a menu cancel event
     */
    public void menuCanceled(MenuEvent e) {}


    /**
     * Following a menu deselect event
     */
    public void menuDeselected(MenuEvent e) {}



    /**
     * Following a menu select event (the menu is clicked)
     */
    public void menuSelected(MenuEvent m) {
        // May be null; in that case the axis item keeps its previous enabled state.
        Panel selectedPanel = quickviz.getPanel(-1);

        // axis property editing
        if (selectedPanel!=null) {
            Coordinates coordinates = selectedPanel.getPainter().getCoordinates();
            if (coordinates!=null) {
                // Disabled while arePropertiesEdited() is true. If the coordinates are null, the
                // state is left as it was.
                editAxisAction.setEnabled(!coordinates.arePropertiesEdited());
            }
        }

        // variance 2D visualization
        openVarianceVisualization.setEnabled(quickviz.isAladinPlugin());
    }// menuSelected

}// ViewMenu class
