package evrato.quickviz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * This class represents a QVList model
 * <p>
 * 
 */
public class QVListModel extends AbstractListModel {
  private List<QVListObject> objects;
  private List<QVListModelListener> listeners;
  /**
   * One listener per model is attached to every added object, turning object changes into
   * contents-changed events.
   */
  private QVListObjectListener objectListener = new QVListObjectListener() {
    public void objectChanged(QVListObject object) {
      fireObjectChanged(object);
    }
  };

  /**
   * Create an instance of QVListModel
   */
  public QVListModel() {
    objects = new ArrayList<QVListObject>();
    listeners = new ArrayList<QVListModelListener>();
  }

  /**
   * Check if the model contains an object
   */
  public synchronized boolean contains(Object o) {
    return objects.contains(o);
  }

  /**
   * Return an object at a given position
   */
  public synchronized QVListObject getElementAt(int index) {
    return objects.get(index);
  }

  /**
   * Return the size of the list
   */
  public synchronized int getSize() {
    return objects.size();
  }

  /**
   * Return the position of a given object
   */
  public synchronized int indexOf(Object object) {
    return objects.indexOf(object);
  }

  /**
   * Add an object to the model
   */
  public synchronized void add(QVListObject object) {
    objects.add(object);
    object.addQVListObjectListener(objectListener);
    fireObjectAdded(object, objects.size() - 1);
  }

  /**
   * Insert an object at a given position in the model
   */
  public synchronized void insert(int index, QVListObject object) {
    // Out-of-range positions are clamped. insert(-3, o) goes to 0, and insert(10, o) on a model of
    // size 4 goes to 4, which appends.
    int insert = index;

    if (insert < 0) {
      insert = 0;
    } else if (insert > objects.size()) {
      insert = objects.size();
    }
    objects.add(insert, object);
    object.addQVListObjectListener(objectListener);
    fireObjectAdded(object, insert);
  }

  /**
   * Remove an object from the model
   */
  public synchronized boolean remove(Object object) {
    boolean removed = false;
    // The index is taken before removal so the removal event reports where the object was. The
    // object stays subscribed until listeners have been told.
    int index = indexOf(object);

    if (index != -1) {
      objects.remove(object);
      fireObjectRemoved((QVListObject) object, index);
      ((QVListObject) object).removeQVListObjectListener(objectListener);
      removed = true;
    }

    return removed;
  }

  /**
   * Return an unmodifiable list of objects
   * 
   * @return an unmodifiable list of objects
   */
  public List<QVListObject> getObjects() {
    // This method is not synchronized. The returned view reflects later changes to the model.
    return Collections.unmodifiableList(objects);
  }

  /**
   * Clear the model, removing all its entries
   */
  public synchronized void clear() {
    int size = objects.size();

    // Removing from the front one at a time gives each object its own removal event and detaches
    // its listener.
    while (size != 0) {
      remove(objects.get(0));
      size = objects.size();
    }
  }

  /**
   * Add a QVListModelListener to the QVListModel
   * 
   * @param listener
   *          The listener to be added
   */
  public void addQVListModelListener(QVListModelListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  /**
   * Remove a QVListModelListener from the QVListModel
   * 
   * @param listener
   *          The listener to be removed
   */
  public void removeQVListModelListener(QVListModelListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  /**
   * This function notifies the listeners that an object has been added to the model
   * 
   * @param object
   *          The object added to the object model
   * @param index
   *          The position where the object has been added
   */
  public void fireObjectAdded(QVListObject object, int index) {
    // The JList is notified before model listeners.
    fireIntervalAdded(this, index, index);
    for (QVListModelListener l : listeners) {
      l.objectAdded(this, object, index);
    }
  }

  /**
   * This function notifies the listeners that an object has been removed from the model
   * 
   * @param object
   *          The object removed from the object model
   * @param index
   *          The position of where the object was
   */
  public void fireObjectRemoved(QVListObject object, int index) {
    fireIntervalRemoved(this, index, index);
    for (QVListModelListener l : listeners) {
      l.objectRemoved(this, object, index);
    }
  }

  /**
   * This function notifies the listeners that an object of the model has changed.
   * 
   * @param object
   *          The changed object
   */
  public void fireObjectChanged(QVListObject object) {
    int index = indexOf(object);

    // Changes from objects no longer in the model are ignored.
    if (index != -1) {
      fireContentsChanged(this, index, index);
      for (QVListModelListener l : listeners) {
        l.objectChanged(this, object, index);
      }
    }
  }
}
