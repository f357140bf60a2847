package evrato.quickviz;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * The visualization mode menu action.
 */
@SuppressWarnings("serial")
public class VisualizationModeAction extends AbstractAction {


    //////////////
    // INSTANCE //
    //////////////
    
    
    private QuickViz quickviz;
    private VisualizationMode vm;


    //////////////////
    // CONSTRUCTORS //
    /////////////////
    

    /**
     * Constructor.
     *
     * @param quickviz the QuickViz instance
     * @param vmClass the visualization mode class
     * @throws InstantiationException if it fails to build an instance of the visualization mode through reflexion API
     * @throws IllegalAccessException if it fails to build an instance of the visualization mode through reflexion API
     */
    public VisualizationModeAction(QuickViz quickviz, Class<? extends VisualizationMode> vmClass) throws InstantiationException, IllegalAccessException {
        // vmClass needs an accessible no-argument constructor. This instance supplies the action's
        // name, tooltip and icon.
        vm = vmClass.newInstance();
        this.quickviz = quickviz;
        vmClass = vm.getClass();
        this.putValue(Action.NAME,vm.getVisualizationModeName());
        this.putValue(Action.SHORT_DESCRIPTION, vm.getVisualizationModeToolTip());
        
        // getVisualizationModeIcon is called again below, so it should return the same icon each
        // time.
        if (vm.getVisualizationModeIcon() == null) {       
            this.putValue(Action.SMALL_ICON, Constants.icon22x22);
            UtilityFunctions.setLargeIconIfPossible(this,Constants.icon22x22);
        } 
        else {
            this.putValue(Action.SMALL_ICON, vm.getVisualizationModeIcon());
            UtilityFunctions.setLargeIconIfPossible(this,vm.getVisualizationModeIcon());
        }
    }// VisualizationModeAction


    ////////////
    // ACCESS //
    ///////////
 
    
    /**
     * Return the visualization mode class.
     *
     * @return the visualization mode class
     */
    public Class<? extends VisualizationMode> getVisualizationModeClass() {
        return vm.getClass();
    }// getVisualizationModeClass method

    
    /**
     * Return the visualization mode instance.
     *
     * @return the visualization mode for this action
     */
    public VisualizationMode getVisualizationMode() {
        return vm;
    }// getVisualizationMode method
    
    

    ////////////
    // EVENTS //
    ///////////
    
    
    /**
     * Following the action performed.
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // The event source must be an AbstractButton, such as a check box menu item. Any other
        // source throws a ClassCastException.
        boolean buttonSelected = ((AbstractButton)e.getSource()).isSelected();

        // activate or deactivate on the selected spectra
        for (Object o : quickviz.getQVList().getSelectedValues()) {
        	// Selected list entries that are not QVSpectrum are skipped.
        	if (o instanceof QVSpectrum) {
        		SpectrumView view = ((QVSpectrum) o).getSpectrumView();

        		if (buttonSelected) {
        			// The painter is given the class, not vm. A null return means nothing was
        			// added, and no repaint is requested.
        			VisualizationMode temp = view.getPainter().activate(vm.getClass());

        			if (temp!=null) { // visualization mode has been added
        				view.firePanelsNeedToBeRepainted();
        			} 
        		} 
        		else if (view.getPainter().deactivate(vm.getClass())) { // visualization mode has been removed
        			view.firePanelsNeedToBeRepainted();
        		}	
        	}
        }
    }// actionPerformed

}// VisualizationModeAction class
