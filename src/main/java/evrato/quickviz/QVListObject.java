/*
 * Base for items held in a QVListModel: each keeps its own listeners and tells them when it
 * changes, so the model can repaint its row.
 */
package evrato.quickviz;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an abstract QVList object
 * <p>
 * 
 */
public abstract class QVListObject {
  private List<QVListObjectListener> listeners;

  public QVListObject() {
    listeners = new ArrayList<QVListObjectListener>();
  }

  public void addQVListObjectListener(QVListObjectListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  public void removeQVListObjectListener(QVListObjectListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  /**
   * QVListModel registers one listener on add or insert, and it turns this call into a contents
   * change at the object's current index.
   */
  public void fireObjectChanged() {
    for (QVListObjectListener l : listeners) {
      l.objectChanged(this);
    }
  }
}
