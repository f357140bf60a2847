package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Class which defines a controler for the graphic selection of a measure range
 * on the abscisse axis of a Panel.
 * <p>
 * This controler listens the mouse events related to the {@link Panel}.
 * Depending on the button of the mouse used by the user, a new selection object
 * is created if need. In this case, the user can drag the boundaries of the
 * object. When the user clicks on a boundary of an existing object, the user
 * is prompted to modify the properties or to delete the selected object.
 * <p>
 * Visit {@link #controlledByMiddleMouseButton()},
 * {@link #controlledByLeftMouseButton()} and
 * {@link #controlledByRightMouseButton()} in order to define the mouse
 * button used by the potential user.
 * <p>
 * Note that while the controller is enabled, if a Panel is added to
 * the associated panel manager, this Panel becomes listened.
 */
public class CalibratedSelectionController implements Controller {

    
    // GENERAL PARAMETERS
    
    
    /**
     * Attribute which manages with the Panel to listen
     * and allows to enable or disable the controller.
     */
    private QuickViz quickviz;

    /**
     * Flag which indicates if the controller is enabled or disabled.
     */
    private boolean enabled = false;


    
    // FLAGS USED IN PANEL LISTENER
    
    
    /**
     * Flag which indicates if the controller control
     * already a panel or not.
     */
    private boolean selectionControlled = false;

    /**
     * Attribute which remembers the Panel controled by the Controller.
     */
    private Panel clickedPanel;

    /**
     * Attribute which remembers the last panel for which an object is attracted.
     */
    private Panel lastPanelAttracted;
    
    
    
    
    // LISTENERS PART
    
    
    /**
     * Listener which listens the addition or the deletion of a Panel
     * under the associated panel manager. In both of events, this listener
     * simply changes the external listening of the Panel. If a Panel
     * is controled, the drag of the selection will be stopped.
     */
    private ManagerListener managerListener = new ManagerListener();
    
    /**
     * Listener which manages with the possible creation, drop
     * and modification of a {@link CalibratedSelection} object.
     */
    private PanelListenerSelection panelListenerSelection = new PanelListenerSelection();
    
    
    
    
    // CURSOR CHANGER
    
    /**
     * Cursor displayed while a boundary of a selector is attracted by the mouse.
     */
    private static Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
    
    
    

    // MASK PART
    // By default the middle mouse button is used.
    // The pressedOffMask lists the other buttons and the modifier keys which must not be held.
    private int pressedOnMask = InputEvent.BUTTON2_DOWN_MASK;
    private int pressedOffMask = InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK
            | InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
    /**
     * The MouseEvent button number compared with getButton(). It must name the same button as
     * pressedOnMask.
     */
    private int releasedButton = MouseEvent.BUTTON2;







    
    
    // CREATOR AND MODIFIER


    /**
     * Create a controler for the {@link CalibratedSelection} part.
     * The created controller is disabled and uses the middle mouse button.
     * 
     * @param quickviz QuickViz object related to the panel manager to listen
     */
    public static final CalibratedSelectionController createCalibratedSelectionController(QuickViz quickviz) {
        CalibratedSelectionController controller = new CalibratedSelectionController(quickviz);
        // The field defaults already select the middle button. This call sets all three values
        // together from one place.
        controller.controlledByMiddleMouseButton();
        return controller;
    }


    
    /**
     * Creates the controller associated to the given QuickViz object.
     *
     * @param quickviz QuickViz object related to the panel manager to listen
     */
    private CalibratedSelectionController(QuickViz quickviz) {
        this.quickviz = quickviz;
    }

    /*===================================================
       button selection
     *==================================================*/

    /**
     * Method which defines the left mouse button as
     * the new mouse button used for the interaction with the object.
     */
    public void controlledByLeftMouseButton() {
        pressedOnMask = InputEvent.BUTTON1_DOWN_MASK;
        pressedOffMask = InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK
                | InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
        releasedButton = MouseEvent.BUTTON1;
    }

    /**
     * Method which defines the middle mouse button as
     * the new mouse button used for the interaction with the object.
     */
    public void controlledByMiddleMouseButton() {
        pressedOnMask = InputEvent.BUTTON2_DOWN_MASK;
        pressedOffMask = InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK
                | InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
        releasedButton = MouseEvent.BUTTON2;
    }

    /**
     * Method which defines the right mouse button as
     * the new mouse button used for the interaction with the object.
     */
    public void controlledByRightMouseButton() {
        pressedOnMask = InputEvent.BUTTON3_DOWN_MASK;
        pressedOffMask = InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK
                | InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
        releasedButton = MouseEvent.BUTTON3;
    }

    /*===================================================
       Enabling or Disabling part
     *==================================================*/

    /**
     * Enable the interaction with the future and current
     * CalibratedSelection objects under Panel managed by quickviz object.
     * If the controller is already enabled, nothing happens
     * but if when it happens, the controller listens all Panels.
     * 
     * @return if the controller is enable
     */
    public boolean enable() {
        // Calling enable again while enabled does not register the listeners twice.
        if (this.isEnabled() == false) {
        	// Continue listening the addition or the deletion
        	// of Panel under panel manager.
        	this.quickviz.getPanelManager().addPanelManagerListener(this.managerListener);
        	// Listen all Panel objects.
        	for (Panel p : this.quickviz.getPanelManager().getPanels()) {
            	p.addPanelListener(this.panelListenerSelection);
        	}
        	this.enabled = true;
        }
        // This is true whenever the method returns.
        return this.enabled;
    }

    /**
     * Disable the interaction with the future and current
     * CalibratedSelection objects under Panel managed by quickviz object.
     * If the controller is already disabled, nothing happens but if
     * when it happens, the controller stops listening Panel objects.
     */
    public void disable() {
        // Calling disable again while disabled does nothing.
        if (this.isEnabled()) {
        	this.quickviz.getPanelManager().removePanelManagerListener(this.managerListener);
        	// Stop listening.
        	for (Panel p : this.quickviz.getPanelManager().getPanels()) {
            	p.removePanelListener(this.panelListenerSelection);
        	}
        	// Stop the possible dragging
        	if (this.selectionControlled) {
                // The user is in controlled mode,
                // so stop the dragging of the current object.
        		this.clickedPanel.setCursor(Constants.defaultCursor);
        		this.selectionControlled = false;
       			this.clickedPanel = null;
        	}
        	// Remove the cursor
        	if (this.lastPanelAttracted != null) {
        		this.lastPanelAttracted.setCursor(Constants.defaultCursor);
        	}
        	this.enabled = false;
        }
    }

    /**
     * Return a boolean which indicates if the interaction
     * with the CalibratedSelection is enable or disabled.
     * The default state is disable.
     * 
     * @return false indicates the interaction is disabled (default mode),
     * true indicates the interaction is enabled.
     */
    public boolean isEnabled() {
    	return this.enabled;
    }
    
    /*===================================================
                   Panel Manager listener
     *==================================================*/

    /**
     * Class which listens the addition, the deletion, the selection, the unselection
     * the linkage or the Unlinkage of a Panel in PanelManager. In the first two cases, this listener
     * manages with the listening of the CalibratedSelectionController under Panel object.
     * The listening is removed from the removed Panel and added to the added Panel.
     * If a Panel is removed while a selection is controlled, the control is stopped.
     */
    private class ManagerListener implements PanelManagerListener {

    	/**
    	 * When a new Panel is added, the listener is added on it.
    	 */
    	public void panelAdded(PanelManager manager, Panel panel, int index) {
    		// Panels added while the controller is enabled become listened at once.
    		panel.addPanelListener(panelListenerSelection);
    	}
    	
    	/**
    	 * When a new Panel is removed, the listener is removed on it.
    	 * If a selection is controlled, the control is stopped.
    	 */
    	public void panelRemoved(PanelManager manager, Panel panel, int index) {
        	// Any removal ends an ongoing drag, even when the removed panel is not the one being
        	// dragged on.
        	if (selectionControlled) {
                // The user is in controlled mode,
                // so stop the dragging of the current object.
        		clickedPanel.setCursor(Constants.defaultCursor);
        		selectionControlled = false;
       			clickedPanel = null;
        	}
        	panel.removePanelListener(panelListenerSelection);
    	}
    	
    	/**
         * This listener doesn't use this method
         */
    	public void panelSelected(PanelManager manager, 
                Panel panel, int index) {}   
        
        /**
         * This listener doesn't use this method.
         */
        public void panelUnselected(PanelManager manager, 
                Panel panel, int index) {}          
    	
    	/**
         * This listener doesn't use this method
         */
    	public void panelLinked(PanelManager manager, 
                Panel panelX, int indexX, Panel panelY, int indexY) {}
        
        /**
         * This listener doesn't use this method.
         */
    	public void panelUnlinked(PanelManager manager, 
                Panel panelX, int indexX, Panel panelY, int indexY) {}
    	
    }
    
    /*===================================================
         control of drag and drop of the selection object
     *==================================================*/

    /**
     * Listener which manages with the display and the modification
     * of a {@link CalibratedSelection} object stored in the {@link PanelPainter}
     * of the {@link Panel}.
     * Modifies the cursor and the calibrated select object while
     * the user interacts. First, if there is no selection object, one
     * is created on which boundaries are the position of the mouse
     * (as a double value) if a mouse button related to pressedOnMask
     * and pressedOffMask is pressed. After that, the user can drags
     * each boundaries of this object. When the user clicks on a boundary
     * of an existing object, a popup is shown which allows the user to delete
     * or to modifies the boundaries of the object.
     */
    private class PanelListenerSelection
    implements PanelListener {

        /**
         * Flags which indicate if a lower boundary or upper boundary of a CalibratedSelector
         * is currently attracted by the mouse. May not be both at true at the same time.
         */
    	private boolean lowerAttracted = false, upperAttracted = false;
    	
        /**
         * Boundaries attraction, in pixels.
         * Means that the mouse have to be at an spectral position which,
         * once converted in panel coordinates, have to be
         * at the +/- {@link #attraction} pixels of an existing boundary, in X panel coordinate,
         * so that we can move/use the boundary.
         */
        private int attraction = 5; // in pixels ...

        /**
         * Attribute which remembers we just created an object.
         */
        private boolean objectCreated = false;
        
        /**
         * Attribute which remembers the clipping box of the dragged selector.
         * Returned by the getClippingBox method of {@link CalibratedSelector}.
         */
        private Rectangle clippingBox = new Rectangle();
        
        /**
         * Attribute which is used for pop up display.
         */
        private JPopupMenu popup;
        
        /**
         * Attribute which points to the selector attracted by the mouse.
         */
        private CalibratedSelector attractedSelector;
        
        /**
         * Attribute which points to the selection on which the attracted selector should belongs to
         */
        private CalibratedSelection attractedSelection;
        

        /*===================================================
           Mouse Listener methods following the transition and
           grag of the mouse 
         *==================================================*/

        /**
         * Method which creates the new {@link CalibratedSelection} object if
         * there is no object or update critical parameters if there is one.
         * Once the cursor is updated, this method defines the panel
         * and the state of the controler.
         */
        @Override
        public void mousePressed(Panel panel, MouseEvent e, double spectralValue, double intensityValue) {
            // Accept the press only when the chosen button is down and none of the pressedOffMask
            // bits are set. For example, with the middle button, middle alone gives
            // BUTTON2_DOWN_MASK and passes, while middle+Shift keeps the SHIFT bit after masking
            // and is ignored. A press during an ongoing drag is also ignored.
            if ((e.getModifiersEx() & (CalibratedSelectionController.this.pressedOnMask | pressedOffMask)) == pressedOnMask && (selectionControlled == false) ) {
            	// The user uses the accorded button and no selection
            	// is currently dragged, so we can create an object if needed
            	CalibratedSelection selection = panel.getPainter().getSelection();
            	// The painter holds at most one CalibratedSelection. It is created on the first
            	// accepted press, and later selectors are added to it.
            	if (selection == null ) {
            		selection = new CalibratedSelection();
                    panel.addObject(selection, false);
            	}
            	
            	// A new selector is created when no existing boundary is attracted
            	this.updateAttractedSelectorAndFlags(panel, selection, spectralValue);
            	if (this.attractedSelector == null) {
            		// A new selector starts with zero width at the mouse position, in a new Unit
            		// built from the panel's unit, so it does not hold the panel's Unit object.
            		this.attractedSelector = selection.add(spectralValue, spectralValue, new Unit(panel.getSpectralUnit()));
            		this.attractedSelection = selection;
            		this.lowerAttracted = false;
                	// Only the upper edge follows the drag at first. mouseDragged swaps the edges
                	// and the flags if the mouse goes left of the start point.
                	this.upperAttracted = true;
                	
                	// Only the new selector's box needs repainting; the rest of the panel is
                	// unchanged.
                	panel.repaint(false, false, this.attractedSelector.getClippingBox(panel));
                	// This keeps the click that follows this press from opening the edit popup on
                	// the selector just made.
                	objectCreated = true;
            	} else {
            		objectCreated = false;
            	}
            	
            	// Now, update the cursor on this panel
            	this.updateCursor(panel);
            	
            	// Define the new panel attracted
            	CalibratedSelectionController.this.clickedPanel = panel;
            	// From here until release, click, panel removal or disable, other accepted presses
            	// are ignored and drags move this selector.
            	CalibratedSelectionController.this.selectionControlled = true;
            }
        }

        /**
         * Method which changes the position of the boundaries attracted
         * by the mouse (if exists at the time) and repaints the
         * area covered before and after the move.
         */
        @Override
        public void mouseDragged(Panel panel, MouseEvent e, double spectralValue, double intensityValue) {
        	// A drag that did not start with an accepted press is ignored.
        	if (CalibratedSelectionController.this.selectionControlled) {
        		if (this.attractedSelector != null) {
        			// Define the clipping area
        			this.clippingBox.setBounds(this.attractedSelector.getClippingBox(panel));
        			
        			// Then move the position of the boundary attracted
                	if (this.lowerAttracted) {
                		this.attractedSelector.setLowerBoundary(spectralValue);
                		// Dragging the lower edge past the upper one swaps them and hands the drag
                		// to the upper edge. For example, [480,500] with the lower edge dragged to
                		// 510 gives [500,510], and the upper edge now follows the mouse.
                		if (this.attractedSelector.getLowerBoundary() > this.attractedSelector.getUpperBoundary()) {
                			this.attractedSelector.setBoundaries(this.attractedSelector.getUpperBoundary(), this.attractedSelector.getLowerBoundary());
                			this.lowerAttracted = false;
                        	this.upperAttracted = true;
                		}
                	} else {
                		// Mirror of the lower-edge case. For example, a new selector at [500,500]
                		// dragged to 480 becomes [480,500], with the lower edge now following.
                		this.attractedSelector.setUpperBoundary(spectralValue);
                		if (this.attractedSelector.getLowerBoundary() > this.attractedSelector.getUpperBoundary()) {
                			this.attractedSelector.setBoundaries(this.attractedSelector.getUpperBoundary(), this.attractedSelector.getLowerBoundary());
                			this.lowerAttracted = true;
                        	this.upperAttracted = false;
                		}
                	}
                	
                	// The union of the old and new boxes is repainted, so the area the selector
                	// left is cleared too.
                	this.clippingBox.add(this.attractedSelector.getClippingBox(panel));
                	// Then repaint to show the modification
                	panel.repaint(false, false, this.clippingBox);
                }
        	}
        }
        
        /**
         * Method which stops the dragging if the dragged is in
         * controlled mode and the dragged button is equal to
         * the dropped button. Before stopping, the boundaries
         * are changed if the lower boundary is larger tahn the
         * upper boundary and the cursor of the mouse is updated.
         */
        @Override
        public void mouseReleased(Panel panel, MouseEvent e, double spectralValue, double intensityValue) {
            // Only the release of the same button ends the drag.
            if (e.getButton() == CalibratedSelectionController.this.releasedButton && (CalibratedSelectionController.this.selectionControlled)) {
                // The user dragged it, last released = dragged button,
                // is in drag mode. It has to be stopped.
                if (this.attractedSelector != null) {
                	// Switch lower and upper boundary if needed
                	double lowBin = this.attractedSelector.getLowerBoundary();
                	double highBin = this.attractedSelector.getUpperBoundary();
                    // This makes sure lower ≤ upper when the drag ends, even if the last drag
                    // event left the edges reversed.
                    if (lowBin > highBin) {
                        this.attractedSelector.setBoundaries(highBin, lowBin);
                    }
                	// Update the cursor part and the attractedElement as before
                	this.updateAttractedSelectorAndFlags(panel, this.attractedSelection, spectralValue);
                	this.updateCursor(panel);
                } 
                // Set flags to false
                selectionControlled = false;
                clickedPanel = null;
        	}
        }
        

        /*===================================================
           Mouse Motion Listener methods
         *==================================================*/

        /**
         *  Method which changes the cursor displayed if needed.
         */
        @Override
        public void mouseMoved(Panel panel, MouseEvent e, double spectralValue, double intensityValue) {
        	// With no selection on the panel, the cursor is left as it is.
        	CalibratedSelection selection = panel.getPainter().getSelection();
        	if (selection != null) {
        		this.updateAttractedSelectorAndFlags(panel, selection, spectralValue);
        		this.updateCursor(panel);
        	}
        }
        

        /*===================================================
           Mouse and motion listener methods
         *==================================================*/

        /**
         * Method which pops up a menu allowing to delete or edit the attracted
         * {@link CalibratedSelector}, if the click uses the button accorded to the
         * controler, a selector is attracted and no selector has just been created.
         */
        @Override
        public void mouseClicked(Panel panel, MouseEvent e, double spectralValue, double intensityValue) {
            // Swing sends mouseClicked after mouseReleased for a press and release without
            // movement, so this runs after the drag state has already been cleared.
            if (e.getButton() == CalibratedSelectionController.this.releasedButton) {
                // If there is a selector currenlty attracted, pop up a menu which allows the
                // user to delete or edit it.
                if (this.attractedSelector != null && !this.objectCreated) {
                    this.showPopup(panel, this.attractedSelection, this.attractedSelector, e.getX(), e.getY());
                    // Desallocated everything
                    clickedPanel = null;
                    selectionControlled = false;
                }
            }
        }
        
        @Override
        public void mouseEntered(Panel panel, MouseEvent e, double spectralValue,double intensityValue) {
        	// Same attraction and cursor update as mouseMoved, so the cursor is right as soon as
        	// the mouse enters the panel.
        	CalibratedSelection selection = panel.getPainter().getSelection();
        	if (selection != null) {
        		this.updateAttractedSelectorAndFlags(panel, selection, spectralValue);
        		this.updateCursor(panel);
        	}     	
        }

        @Override
        public void mouseExited(Panel panel, MouseEvent e, double spectralValue, double intensityValue) {}

        @Override
        public void wheelMoved(Panel panel, MouseWheelEvent e, double spectralValue, double intensityValue) {}

        
        
        
        /*===================================================
           Panel listener methods
         *==================================================*/
        
        @Override
        public void spectralUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {}
        
        @Override
        public void intensityUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {}
        
        @Override
        public void rangesChanged(Panel panel, double spectralValue1, double spectralValue2, double intensityValue1, double intensityValue2) {}
        
        @Override
        public void panelHasBeenRepainted(Panel panel, Graphics2D graphic) {}
        
        
        
        
        
        /*===================================================
           Internal methods
         *==================================================*/
        
        /**
         * Update the cursor on the displayed {@link Panel}.
         * When a {@link CalibratedSelector}
         * is attracted by the mouse, the {@link #cursor} is
         * displayed. Otherwise the standard cursor is set.
         * 
         * @param panel displayed Panel in which cursor has to changed.
         */
        private void updateCursor(Panel panel) {
        	// The hand cursor shows only while an edge is within the attraction range.
        	if (this.attractedSelector != null) {
        		panel.setCursor(cursor);
        	} else {
        	    panel.setCursor(Constants.defaultCursor);
        	}
        }
        
        /**
         * Update the Selection object for which an object is attracted, with the flags
         * indicating if the lower or upper boundaries is attracted. Set the new panel attracted
         * too.
         * 
         * @param panel the new panel attracted
         * @param selection object for which a selection could be attracted by the mouse
         * @param spectralValue current spectral value of the mouse
         */
        private void updateAttractedSelectorAndFlags(Panel panel, CalibratedSelection selection, double spectralValue) {        
    		// attractedSelection and lastPanelAttracted are cleared first. They are set again only
    		// when an edge is found, so they never point at an earlier panel's selection.
    		this.attractedSelector = this.findAttractedSelector(panel, selection, spectralValue);
    		this.attractedSelection = null;
    		lastPanelAttracted = null;
    		if (this.attractedSelector != null) {
    			this.lowerAttracted = this.isCloseToLowerBoundary(panel, this.attractedSelector, spectralValue);
    			this.upperAttracted = this.isCloseToUpperBoundary(panel, this.attractedSelector, spectralValue);
    			// If both edges are in range, for example a selector 6 px wide or a new zero-width
    			// one, the upper edge is chosen. This matches the edge that a newly created
    			// selector drags.
    			if (this.lowerAttracted && this.upperAttracted) {
    				this.lowerAttracted = false;
    			}
    			this.attractedSelection = selection;
    			CalibratedSelectionController.this.lastPanelAttracted = panel;
    		} 
        }
        /**
         * Find the selector attracted by the mouse position.
         * 
         * @param panel panel in which the mouse is currently located, converted into spectral value
         * @param selection selection object for which the selector belongs
         * @param spectralValue current spectral value of the mouse
         * @return the selector for which the mouse is close to its lower or upper boundaries (in pixels
         * related to an accepted delta),or null if no selector is found.
         */
        private CalibratedSelector findAttractedSelector(Panel panel, CalibratedSelection selection, double spectralValue) {
        	CalibratedSelector output = null;
        	// An empty selection attracts nothing and gives null.
        	if (selection.size() > 0) {
        		// Look one by one whether the mouse is closer to a boundary
        		// of one of the selectors than the accepted delta
        		int i = 0;
        		boolean isAttracted = false;
              	// The first selector is tested before the loop. Selectors are scanned in selection
              	// order, and the first one with either edge in range wins, even if a later one is
              	// closer.
              	output = selection.get(i);
            	isAttracted = this.isCloseToLowerBoundary(panel, output, spectralValue);
            	if (isAttracted == false) {
                    isAttracted = this.isCloseToUpperBoundary(panel, output, spectralValue);
                }
        		i++;
        		// The loop stops with i one past the matching selector, which is why get(i-1) is
        		// used below.
        		while ( (isAttracted == false) && (i < selection.size()) ) {
            		output = selection.get(i);
                	isAttracted = this.isCloseToLowerBoundary(panel, output, spectralValue);
                	if (isAttracted == false) {
                        isAttracted = this.isCloseToUpperBoundary(panel, output, spectralValue);
                    }
        		    i++;
        		 } 
        		// Now output points on the selector corresponding to the conditions defined above (or i has reached the count).
        		 if (isAttracted) {
        		     // i now points on the next selector
        		     output = selection.get(i-1);
        		 } else {
        		     output = null;
        		 }
        	}
        	return output;
        }
        
        /**
         * Test if the lower boundary of a selector is currently attracted by the mouse.
         * This is defined by the fact the panel coordinate related to the value of the lower 
         * boundaries differs by less than an value-defined position (see {@link #attraction}
         * from the position of the mouse in panel coordinate.
         * This position is itself related from the current spectralValue of the panel,
         * which corresponds to the spectral unit of panel, so if the spectralUnit of the
         * selector is different, we have to make a spectral conversion in order to compare
         * wheter the two values related to the lower boundaries and the current position
         * of the strip are close or not.
         * 
         * @param panel panel in which the tests of closess has to be made.
         * @param selector Selector for which closess boundaries has to be found.
         * @param spectralValue current spectral value in the panel unit coordinate.
         * @return true if the selector is close from the lower boundary of the selector, false otherwise.
         */
        private boolean isCloseToLowerBoundary(Panel panel, CalibratedSelector selector, double spectralValue) {
        	boolean isAttracted = false;
        	Unit panelUnit = panel.getSpectralUnit();
			Unit unit = selector.getSpectralUnit();
        	// Get the position in pixel corresponding to the boundary
			unit.setValue(selector.getLowerBoundary());
			try {
			    // Units that cannot be converted throw ArithmeticException, which counts as not
			    // attracted.
			    Unit.convertUnit(unit, panelUnit);
				int lowerBoundaryPanel = (int)Math.round(panel.spectralToPanel(panelUnit.getValue()));
				// The comparison is done in rounded pixels, so the tolerance stays the same on
				// screen at any zoom.
				int pos = (int)Math.round(panel.spectralToPanel(spectralValue));
				// The window is inclusive, 2*attraction+1 pixels wide. For example, an edge at
				// pixel 200 attracts mouse positions 195 to 205.
				if ( ( lowerBoundaryPanel - this.attraction <= pos)
                        && ( pos <= lowerBoundaryPanel + this.attraction) ) {
					isAttracted = true;
				} 
			} catch (ArithmeticException e) {}
        	return isAttracted;
        }
 
        /**
         * Test if the upper boundary of a selector is currently attracted by the mouse.
         * This is defined by the fact the panel coordinate related to the value of the upper 
         * boundaries differs by less than an value-defined position (see {@link #attraction}
         * from the position of the mouse in panel coordinate.
         * This position is itself related from the current spectralValue of the panel,
         * which corresponds to the spectral unit of panel, so if the spectralUnit of the
         * selector is different, we have to make a spectral conversion in order to compare
         * wheter the two values related to the upper boundaries and the current position
         * of the strip are close or not.
         * 
         * @param panel panel in which the tests of closess has to be made.
         * @param selector Selector for which closess boundaries has to be found.
         * @param spectralValue current spectral value in the panel unit coordinate.
         * @return true if the selector is close from the upper boundary of the selector, false otherwise.
         */
        private boolean isCloseToUpperBoundary(Panel panel, CalibratedSelector selector, double spectralValue) {
        	boolean isAttracted = false;
        	Unit panelUnit = panel.getSpectralUnit();
        	Unit unit = selector.getSpectralUnit();
        	// Get the position in pixel corresponding to the boundary
        	unit.setValue(selector.getUpperBoundary());
        	try {
        	    Unit.convertUnit(unit, panelUnit);
        	    int upperBoundaryPanel = (int)Math.round(panel.spectralToPanel(panelUnit.getValue()));
        	    int pos = (int)Math.round(panel.spectralToPanel(spectralValue));
        	    // For example, an edge at pixel 300 attracts mouse positions 295 to 305.
        	    if ((   upperBoundaryPanel - this.attraction <= pos)
                    && (pos <= upperBoundaryPanel + this.attraction) ) {
        	    	isAttracted = true;
        	    } 
        	} catch (ArithmeticException e) {}
        	return isAttracted;
        }

        /**
         * Popup that proposess to the user to modify propoerties of the selector or delete him.
         */
        private void showPopup(Panel panel, CalibratedSelection selection, CalibratedSelector selector, int x, int y) {
            // pop up menu creation
            if (popup == null) {
                popup = new JPopupMenu();
            } else {
                // One popup is reused. Clearing it stops entries from piling up across clicks.
                popup.removeAll();
            }

            // New actions are built on each popup, bound to the selector that was under the mouse
            // at this click.
            popup.add(new DeleteSelectorAction(selection, selector, "Delete", null,
                    null, "Delete the selected area", null)
            );
            popup.add(new UpdatePropertiesSelectorAction (panel, selection, selector, "Edit properties",
            		null, null, "Edit the properties of the selected area", null));
            // x and y come from the mouse event, so they are already in panel coordinates.
            popup.show(panel, x, y); // here x and y are relative to the panel
        }
    }

    /**
     * Class for the "Modify the properties of the selected area" purpose.
     */
    private class UpdatePropertiesSelectorAction extends AbstractAction {

        /**
         * Reference on the CalibratedSelector object to modify and on its selection.
         */
        private CalibratedSelection selection;
        private CalibratedSelector selector;
        private Panel panel;


        public UpdatePropertiesSelectorAction(
        		Panel panel, 
            		CalibratedSelection selection,
            		CalibratedSelector selector,
                String text, ImageIcon littleIcon, ImageIcon bigIcon, String desc, KeyStroke accelerator) {

            super(text);
            putValue(SHORT_DESCRIPTION, desc);
            putValue(ACCELERATOR_KEY, accelerator);
            putValue(SMALL_ICON, littleIcon);
            UtilityFunctions.setLargeIconIfPossible(this, bigIcon);
            putValue(MNEMONIC_KEY, KeyEvent.VK_U);
           
            this.selection = selection;
            this.selector = selector;
            this.panel = panel;
        }

        public void actionPerformed(ActionEvent e) {
        	// If the root is not a JFrame, the dialog is built with a null parent.
        	Component temp = SwingUtilities.getRoot(this.panel);
        	JFrame parent = null;
        	if (temp instanceof JFrame) {
        		parent = (JFrame)temp;
        	} 
        	SelectionPropertyEditor dialog = new SelectionPropertyEditor(parent, "Edit properties", selector, SpectralUnitManager.getEntireUnitList());
         	EditSelectionProperties prop = dialog.showDialog();
         	
         	// Nothing is changed when showDialog returns null.
         	if (prop != null) {
         		// The edited values come with their own unit, which becomes the selector's unit.
         		// The boundaries are not converted.
         		this.selector.setBoundaries(prop.getLowerBoundary(), prop.getUpperBoundary(), prop.getUnit());
         		this.selector.setColor(prop.getColor());
         		// The repaint goes through the selection, so every panel showing it is redrawn.
         		this.selection.firePanelsNeedToBeRepainted();
         	}
        }
    }

    /**
     * Class for the "delete the selected area" purpose.
     */
    private class DeleteSelectorAction extends AbstractAction {

        /**
         * Reference on the CalibratedSelector object to delete.
         */
        private CalibratedSelector selector;
        /**
         * Reference on the CalibratedSelection object on which the Selector belongs.
         */
        private CalibratedSelection selection;


        public DeleteSelectorAction(
        		CalibratedSelection selection,
        		CalibratedSelector selector,
        		String text, ImageIcon littleIcon, ImageIcon bigIcon, String desc, KeyStroke accelerator) {

            super(text);
            putValue(SHORT_DESCRIPTION, desc);
            putValue(ACCELERATOR_KEY, accelerator);
            putValue(SMALL_ICON, littleIcon);
            UtilityFunctions.setLargeIconIfPossible(this, bigIcon);

            putValue(MNEMONIC_KEY, KeyEvent.VK_D);
            
            this.selector = selector;
            this.selection = selection;
        }

        public void actionPerformed(ActionEvent e) {
        	// A null selector makes this action do nothing.
        	if (this.selector != null) {
        		this.selection.remove(this.selector);
        		this.selection.firePanelsNeedToBeRepainted();
        	}
        }
    }
}
