package evrato.quickviz;

/**
 * This interface represents the listener of the selection of objects from the list
 * <p>
 * 
 */
public interface QVListListener {
  /**
   * This function is called when an object is selected
   * 
   * @param list
   *          the list from where the object is selected
   * @param object
   *          the selected object
   */
  public void objectSelected(QVList list, Object object);

  /**
   * This function is called when an object is deselected
   * 
   * @param list
   *          the list from where the object is deselected
   * @param object
   *          the deselected object
   */
  public void objectUnselected(QVList list, Object object);
}
