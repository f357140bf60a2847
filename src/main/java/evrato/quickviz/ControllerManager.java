package evrato.quickviz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages all controllers within QuickViz.
 * 
 * A controller is a special kind of listener which enables one to control
 * QuickViz. For example, a controller can be used to manipulate the
 * calibrated cursor of a panel, the selections, or modify the axes. This class
 * allows to easily add or remove controllers which can then be enabled or
 * disabled.
 */
public class ControllerManager 
{    
	/**
	 * Kept in insertion order; add does not check for duplicates.
	 */
	private List<Controller> controllers;
    
    public List<Controller> getControllers()
	{
    	// Read-only view backed by the list, so later add and remove calls show through it.
    	return Collections.unmodifiableList(controllers);
	}
    
    public ControllerManager()
    {
    	controllers=new ArrayList<Controller>();
    }
    
    /**
     * Adds a controller to the list of controllers.
     * 
     * @param controller The controller to add to the list of controllers.
     */
    public void add(Controller controller)
    {
    	controllers.add(controller);
    }

    /**
     * Removes a specific controller from the list of controllers.
     * 
     * @param controller The controller to remove from the list of controllers.
     * @return true if the controller was successfully removed, false otherwise.
     */
    public boolean remove(Controller controller)
    {
		// List.remove drops only the first equal entry; a controller added twice stays once.
		return controllers.remove(controller);
    }

    /**
     * Disables all controllers from the list of controllers.
     */
    public void disable()
    {
    	// Disables in insertion order; controllers stay registered.
    	for(Controller c:controllers)
    		c.disable();
    }
}
