package evrato.quickviz;

/**
 * This interface represents a QVListModel listener
 * <p>
 * 
 */
public interface QVListModelListener {
  /**
   * This function is called when an object has been added to the list
   * @param list the list
   * @param object the added object
   * @param position the position of the added object
   */
  public void objectAdded(QVListModel list, QVListObject object, int position);

  /**
   * This function is called when an object has been removed from the list
   * @param list the list
   * @param object the removed object
   * @param position the position of the removed object
   */
  public void objectRemoved(QVListModel list, QVListObject object, int position);

  /**
   * This function is called when an object has been changed from the list
   * @param list the list
   * @param object the changed object
   * @param position the position of the changed object
   */
  public void objectChanged(QVListModel list, QVListObject object, int position);
}
