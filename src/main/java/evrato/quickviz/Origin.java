package evrato.quickviz;

/**
 * Object provided with a specific origin name is able to inform the user on why it was created.
 * Explicitly, the origin spring from the creation of an object is the algorithm/operation/treatment
 * that was run in order to build the object.
 */
public interface Origin
{
	// Methods
	/**
	 * Get the origin of the data.
	 * 
	 * @return The origin name.
	 */
	public String getOriginName();
}
