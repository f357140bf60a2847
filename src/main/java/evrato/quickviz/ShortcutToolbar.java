/*
 * Builds a fixed horizontal toolbar that puts many of the menu bar's existing actions on buttons,
 * such as export, log, panel add and remove, and range selection, so each toolbar button and its
 * menu entry drive the same Action instance. It also adds a resize toggle of its own, calibration
 * and colour actions, the controller toggle buttons, and one toggle per visualization mode. The
 * controller buttons are also bound to their keyboard accelerators through the menu bar's input
 * and action maps. The application's menu bar and its sub-menus must already exist when the
 * constructor runs, because their action fields are read directly.
 */
package evrato.quickviz;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Shortcut toolbar, gathering quickviz's most usefull menu buttons.
 *
 */
public class ShortcutToolbar extends JToolBar {

    /**
     * ShortcutToolbar constructor. 
     * Add the exporter, log, controller, adder, remover, ... actions to the toolbar.
     * @param application The application
     */
    public ShortcutToolbar(QuickViz application) {
	super(HORIZONTAL); 
	this.application = application;
	this.setFloatable(false);
	
	this.add(this.exportAction = application.menuBar.fileMenu.exportAction);
	this.add(this.openLogAction = application.menuBar.fileMenu.openLogAction);
	// The toggle button wraps the ResizeAction, and the action decides between widening and
	// restoring by reading the selected state of this button.
	this.toggleResizeAction = new JToggleButton(this.resizeAction = new ResizeAction(new ImageIcon(QuickViz.class.getResource("ressources/resize.png")), "Extend the panel", null));
	// Non-focusable toolbar buttons leave keyboard focus on the component the user was working in.
	this.toggleResizeAction.setFocusable(false);
	this.add(this.toggleResizeAction);

	/* TOOLBAR - CONTROLLER BUTTONS */
	this.controllerButtonGroup = new ControllerButtonGroup(application);
	this.addSeparator();
	// WHEN_IN_FOCUSED_WINDOW makes the accelerators fire whenever the application window has
	// focus, not only when the menu bar does.
	final InputMap inputMap = this.application.menuBar.getInputMap(WHEN_IN_FOCUSED_WINDOW);
	final ActionMap actionMap = this.application.menuBar.getActionMap();

	for (final JToggleButton b : this.controllerButtonGroup.getButtons()) {
	    this.add(b);
	    // Each button's boxed hash code serves as the key that joins the accelerator entry in the
	    // input map to the matching entry in the action map.
	    inputMap.put((KeyStroke) b.getAction().getValue(Action.ACCELERATOR_KEY), b.hashCode());
	    actionMap.put(b.hashCode(), new AbstractAction() {
		public void actionPerformed(final ActionEvent e) {
		    // doClick flips the toggle's selected state and fires its action, so a keystroke
		    // behaves exactly like a mouse click on the button.
		    b.doClick();
		}
	    });
	}
	/* END - TOOLBAR - CONTROLLER BUTTONS */
	this.addSeparator();
		
	this.add(this.addPanelAction = application.menuBar.viewMenu.panelManagerMenu.addPanelAction);
	this.add(this.removePanelAction = application.menuBar.viewMenu.panelManagerMenu.removePanelAction);
	this.addSeparator();

	this.add(this.splitRangeAction = application.menuBar.selectionMenu.splitRangeAction);
	this.add(this.selectAllAction = application.menuBar.selectionMenu.selectAllAction);
	this.add(this.unselectAllAction = application.menuBar.selectionMenu.unselectAllAction);
	this.addSeparator();
	ImageIcon icon = new ImageIcon(QuickViz.class.getResource("ressources/calib.png"));
	this.add(this.calibrationAction = new QVSpectrumCalibrationAction(application, null, "Edit/View calibration", icon, icon, null, null));
	// The calibration and colour actions are created disabled.
	this.calibrationAction.setEnabled(false);	
	icon = new ImageIcon(QuickViz.class.getResource("ressources/color2.png"));
	this.add(this.changeColorAction = new QVSpectrumColorAction(application, null, "Spectrum selection color", icon, icon, null, null));
	this.changeColorAction.setEnabled(false);	

	this.addSeparator();	
	JToggleButton toggle = null;
	
	this.toolBarDrawingActionList = new ArrayList<JToggleButton>();
	for (VisualizationMode drawing : this.application.visualizationModes) {
	    try {
		VisualizationModeAction tempAction;
		// One toggle is built for each visualization mode, and the mode's class is handed to its
		// action.
		toggle = new JToggleButton(tempAction = new VisualizationModeAction(application, drawing.getClass()));
		tempAction.setEnabled(false);
		toggle.setFocusable(false);
		// Clearing the text leaves only the action's icon on the button.
		toggle.setText("");
		this.toolBarDrawingActionList.add(toggle);
		this.add(toggle);
	    } catch (InstantiationException e) {
		e.printStackTrace();
	    } catch (IllegalAccessException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Resize action
     *
     */ 
    protected class ResizeAction extends AbstractAction {
	/**
	 * Saved window size and location are null until the toggle is first selected, then read back
	 * when it is deselected.
	 */
	private Dimension oldDimension = null;
	private Point oldLocation = null;
    
	/**
	 * Default constructor
	 * @param icon The icon associated to the action
	 * @param desc The action description
	 * @param accelerator The accelerator
	 */      
	public ResizeAction(ImageIcon icon, String desc, KeyStroke accelerator) {
	    super();
	    this.putValue(AbstractAction.SHORT_DESCRIPTION, desc);
	    this.putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
	    this.putValue(AbstractAction.SMALL_ICON, icon);
	    UtilityFunctions.setLargeIconIfPossible(this, icon);
	}
	
	public void actionPerformed(ActionEvent e) {
            AbstractButton button = (AbstractButton) e.getSource();
            // When the toggle is selected, the window keeps its y position and height but moves to
            // x = 0 and takes the full screen width, and resizing is locked. When it is
            // deselected, only x and width are restored, and the current y and height are kept.
            if (button.isSelected()) {
        	this.oldDimension = application.getSize();
        	this.oldLocation = application.getLocation();
        	// The window is hidden while it is moved and resized, then shown again afterwards.
        	application.setVisible(false);
        	application.setLocation(0, oldLocation.y);
        	application.setSize(Toolkit.getDefaultToolkit().getScreenSize().width, oldDimension.height);
        	application.setResizable(false);
        	application.setVisible(true);
            } else {
        	application.setVisible(false);
        	application.setLocation(oldLocation.x, application.getLocation().y);
        	application.setSize(oldDimension.width, application.getSize().height);
        	application.setResizable(true);
        	application.setVisible(true);
            }
	}
    }

    /**
     * The application window is also used by ResizeAction, which reads and changes its geometry.
     */
    private QuickViz application;
    /** File shortcut actions */
    protected FileMenu.ExportToJPEGAction exportAction;
    /** File shortcut actions */
    protected FileMenu.OpenLogAction openLogAction;
    protected ResizeAction resizeAction;
    protected JToggleButton toggleResizeAction;
    /** Panel shortcut actions */
    protected PanelManagerMenu.AddPanelAction addPanelAction;
    protected PanelManagerMenu.RemovePanelAction removePanelAction;   
    /** Selection shortcut actions */
    protected SelectionMenu.SplitRangeAction splitRangeAction;
    /** Selection shortcut actions */
    protected SelectionMenu.SelectAllAction selectAllAction;
    protected SelectionMenu.UnselectAllAction unselectAllAction;
    /** Spectrum shortcut actions */
    protected QVSpectrumCalibrationAction calibrationAction;
    protected QVSpectrumColorAction changeColorAction;
    /** Visualization modes actions */
    protected List<JToggleButton> toolBarDrawingActionList;
    protected JToggleButton toggleZoomModeAction;
    /** Controller buttons, also bound to keyboard accelerators */
    protected ControllerButtonGroup controllerButtonGroup;
}
