package evrato.quickviz.connections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the connections of the Aladin planes, keyed by plane hash code; a plane has at most one
 * connection of each class. Observers are notified in the caller's thread.
 */
public final class ConnectionManager {
  private static final ConnectionManager instance = new ConnectionManager();
  private final Map<Integer, List<Connection>> connections = new HashMap<Integer, List<Connection>>();
  private final List<ConnectionManagerListener> observers = new ArrayList<ConnectionManagerListener>();

  private ConnectionManager() {}

  public static ConnectionManager getInstance() {
    return instance;
  }

  /**
   * Adds a connection to a plane, replacing the plane's connection of the same class.
   */
  public void add(int plane, Connection connection) {
    Connection old = null;
    synchronized (this) {
      List<Connection> list = connections.get(plane);
      if (list == null)
        connections.put(plane, list = new ArrayList<Connection>());
      int position = getConnectionPosition(plane, connection.getClass());
      if (position >= 0)
        old = list.set(position, connection);
      else
        list.add(connection);
    }
    if (old != null)
      fire(plane, old, false);
    fire(plane, connection, true);
  }

  /**
   * Removes a connection from a plane.
   * 
   * @return true if the connection was there.
   */
  public boolean remove(int plane, Connection connection) {
    boolean removed;
    synchronized (this) {
      List<Connection> list = connections.get(plane);
      removed = list != null && list.remove(connection);
    }
    if (removed)
      fire(plane, connection, false);
    return removed;
  }

  /**
   * Returns the connections of a plane, empty if it has none.
   */
  public synchronized List<Connection> getConnections(int plane) {
    List<Connection> list = connections.get(plane);
    return list == null ? Collections.<Connection> emptyList() : new ArrayList<Connection>(list);
  }

  /**
   * Returns the position, in {@link #getConnections(int)}, of the plane's connection of class
   * type, or -1 if there is none.
   */
  public synchronized int getConnectionPosition(int plane, Class<? extends Connection> type) {
    List<Connection> list = connections.get(plane);
    if (list != null)
      for (int i = 0; i < list.size(); i++)
        if (list.get(i).getClass().equals(type))
          return i;
    return -1;
  }

  public synchronized void addConnectionObserver(ConnectionManagerListener observer) {
    observers.add(observer);
  }

  public synchronized void removeConnectionObserver(ConnectionManagerListener observer) {
    observers.remove(observer);
  }

  private void fire(int plane, Connection connection, boolean added) {
    List<ConnectionManagerListener> snapshot;
    synchronized (this) {
      snapshot = new ArrayList<ConnectionManagerListener>(observers);
    }
    for (ConnectionManagerListener observer : snapshot)
      if (added)
        observer.connectionAdded(this, plane, connection);
      else
        observer.connectionRemoved(this, plane, connection);
  }
}
