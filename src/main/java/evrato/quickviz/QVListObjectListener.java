package evrato.quickviz;

/**
 * This interface represents a QVListObject listener
 * <p>
 * 
 */
public interface QVListObjectListener {
  /**
   * This function is called when an object has been changed
   * 
   * @param object
   *          the changed object
   */
  public void objectChanged(QVListObject object);
}
