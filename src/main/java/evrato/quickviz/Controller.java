package evrato.quickviz;

/**
 * Interface implemented by all controllers.
 */
public interface Controller 
{
	/**
	 * Enables this controller.
	 * @return true if the controller could be enabled, false otherwise.
	 */
	public boolean enable();
	
	/**
	 * Disables this controller.
	 */
	public void disable();
	
	/**
	 * Indicate whether this controller is enabled or disabled.
	 * @return boolean, true if the controller is enabled, false otherwise.
	 */
	public boolean isEnabled();
}
