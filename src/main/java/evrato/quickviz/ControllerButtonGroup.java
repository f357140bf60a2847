/*
 * Builds the mouse-mode toolbar: the constructor creates five controllers, registers each with the
 * panel's ControllerManager, and pairs each mode with a toggle button carrying an icon, tooltip
 * and key stroke. Selecting a button runs its item listener, which rebinds the relevant
 * controllers to mouse buttons and enables them; deselecting disables them. The zoom window
 * controller is shared by four of the modes, always as a secondary right-button tool except in its
 * own mode. getButtons hands the buttons to the caller for layout.
 */
package evrato.quickviz;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class ControllerButtonGroup
{
	/**
	 * Holds only the first four buttons, so selecting one of them deselects the others and fires
	 * its DESELECTED event.
	 */
	private ButtonGroup group;
	/**
	 * Order is cursor, zoom, selection, pan, zoom circle; getButtons exposes it read-only.
	 */
	private List<JToggleButton> buttons;
	
	private ControllerManager manager;
	private CalibratedCursorController cursorController;
	/**
	 * Shared: the cursor, selection and pan buttons bind it to the right mouse button, its own
	 * button to the left, so every selecting branch rebinds it before enabling it.
	 */
	private CalibratedZoomWindowController zoomController;
	private CalibratedSelectionController selectionController;
	private ZoomCircleController zoomCircleController;
	private PanelPanController panelPanController;
	
	public ControllerButtonGroup(QuickViz quickviz)
	{
		manager=quickviz.getControllerManager();
		group=new ButtonGroup();
		buttons=new ArrayList<JToggleButton>();
		
		// Registering each controller lets a manager-wide disable reach it as well as the buttons
		// below.
		cursorController=CalibratedCursorController.createCalibratedCursorController(quickviz);
		manager.add(cursorController);
		zoomController=CalibratedZoomWindowController.createCalibratedZoomWindowController(quickviz);
		manager.add(zoomController);
		selectionController=CalibratedSelectionController.createCalibratedSelectionController(quickviz);
		manager.add(selectionController);
		panelPanController=PanelPanController.createPanelPanController(quickviz);
		manager.add(panelPanController);
		zoomCircleController=ZoomCircleController.createZoomCircleController(quickviz);
		manager.add(zoomCircleController);
		
		JToggleButton temp=new JToggleButton();
		temp.setAction(new JToggleDefaultAction("",
				new ImageIcon(QuickViz.class.getResource("ressources/cursorcontroller.png")),
				"Click and drag to move the calibrated cursor (key C)",
				KeyStroke.getKeyStroke(KeyEvent.VK_C,0)));
		// Not focusable, so clicking a mode button does not take keyboard focus from where it was.
		temp.setFocusable(false);
		buttons.add(temp);
		group.add(temp);
		temp.addItemListener(new java.awt.event.ItemListener() {
		    public void itemStateChanged(ItemEvent e) 
		    {
		    	int state=e.getStateChange();
		    	if(state==ItemEvent.SELECTED) 
		    	{
		    		// Each controller is disabled before its mouse button changes and enabled only
		    		// after, so it is never enabled while its binding is being changed.
		    		cursorController.disable();
		    		cursorController.controlledByLeftMouseButton();
		    		cursorController.enable();
		    		
		    		// In cursor mode the right button drags a zoom window and the middle button
		    		// edits selections.
		    		zoomController.disable();
		    		zoomController.controlledByRightMouseButton();
		    		zoomController.enable();
		    		
		    		selectionController.disable();
		    		selectionController.controlledByMiddleMouseButton();
		    		selectionController.enable();
		       	} 
		    	else
		    	{
		    		// Deselection disables every controller this mode enabled, so the next mode
		    		// starts from disabled controllers.
		    		cursorController.disable();
		    		zoomController.disable();
		    		selectionController.disable();
		    	}
		    }
        });
		
		temp=new JToggleButton();
		temp.setAction(new JToggleDefaultAction("",
				new ImageIcon(QuickViz.class.getResource("ressources/zoomcontroller.png")),
				"Click and drag to zoom in (key Z). Double-click to reset the zoom factor",
				KeyStroke.getKeyStroke(KeyEvent.VK_Z,0)));
		temp.setFocusable(false);
		buttons.add(temp);
		group.add(temp);
		temp.addItemListener(new java.awt.event.ItemListener() {
		    public void itemStateChanged(ItemEvent e) 
		    {
		    	int state=e.getStateChange();
		    	if(state==ItemEvent.SELECTED) 
		    	{
		    		zoomController.disable();
		    		zoomController.controlledByLeftMouseButton();
		    		zoomController.enable();
		       	} 
		    	else
		    	{
		    		zoomController.disable();
		    	}
		    }
        });
		
		temp=new JToggleButton();
		temp.setAction(new JToggleDefaultAction("",
				new ImageIcon(QuickViz.class.getResource("ressources/selectcontroller.png")),
				"Click and drag to create or resize selections (key S). Click on a selection's boundary to edit its properties",
				KeyStroke.getKeyStroke(KeyEvent.VK_S,0)));
		temp.setFocusable(false);
		buttons.add(temp);
		group.add(temp);
		temp.addItemListener(new java.awt.event.ItemListener() {
		    public void itemStateChanged(ItemEvent e) 
		    {
		    	int state=e.getStateChange();
		    	if(state==ItemEvent.SELECTED) 
		    	{
		    		// Selection mode keeps the right button for zooming, as cursor and pan modes
		    		// do.
		    		selectionController.disable();
		    		selectionController.controlledByLeftMouseButton();
		    		selectionController.enable();
		    		
		    		zoomController.disable();
		    		zoomController.controlledByRightMouseButton();
		    		zoomController.enable();
		       	} 
		    	else
		    	{
		    		selectionController.disable();
		    		zoomController.disable();
		    	}
		    }
		});
		
		temp=new JToggleButton();
		temp.setAction(new JToggleDefaultAction("",
				new ImageIcon(QuickViz.class.getResource("ressources/pancontroller.png")),
				"Click and drag to pan the panel (key P)",
				KeyStroke.getKeyStroke(KeyEvent.VK_P,0)));
		temp.setFocusable(false);
		buttons.add(temp);
		group.add(temp);
		temp.addItemListener(new java.awt.event.ItemListener() {
		    public void itemStateChanged(ItemEvent e) 
		    {
		    	int state=e.getStateChange();
		    	if(state==ItemEvent.SELECTED) 
		    	{
		    		panelPanController.disable();
		    		panelPanController.controlledByLeftMouseButton();
		    		panelPanController.enable();
		    		
		    		zoomController.disable();
		    		zoomController.controlledByRightMouseButton();
		    		zoomController.enable();
		       	} 
		    	else
		    	{
		    		panelPanController.disable();
		    		zoomController.disable();
		    	}
		    }
		});
		
		temp=new JToggleButton();
		temp.setAction(new JToggleDefaultAction("",
				new ImageIcon(QuickViz.class.getResource("ressources/zoomcircle.png")),
				"Drag to zoom over the panel (key R)",
				KeyStroke.getKeyStroke(KeyEvent.VK_R,0)));
		temp.setFocusable(false);
		buttons.add(temp);
		// Not added to the group, so this button toggles on its own alongside any other mode and
		// enables its controller without rebinding any mouse button.
		temp.addItemListener(new java.awt.event.ItemListener() {
		    public void itemStateChanged(ItemEvent e) 
		    {
		    	int state=e.getStateChange();
		    	if(state==ItemEvent.SELECTED) 
		    		zoomCircleController.enable();
		    	else
		    		zoomCircleController.disable();
		    }
		});
	}
	
	public List<JToggleButton> getButtons()
	{
		return Collections.unmodifiableList(buttons);
	}

	/**
	 * Carries only the text, tooltip, key stroke and icons; actionPerformed is empty because all
	 * mode switching runs in the item listeners.
	 */
	private class JToggleDefaultAction extends AbstractAction
	{
		public JToggleDefaultAction(String title, ImageIcon icon, String desc, KeyStroke accelerator)
		{
			super(title);
			putValue(AbstractAction.SHORT_DESCRIPTION,desc);
			putValue(AbstractAction.ACCELERATOR_KEY,accelerator);
			putValue(AbstractAction.SMALL_ICON,icon);
			UtilityFunctions.setLargeIconIfPossible(this,icon);
		}
		public void actionPerformed(ActionEvent e){}
	}
}
