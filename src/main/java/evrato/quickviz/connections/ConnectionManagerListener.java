package evrato.quickviz.connections;

/**
 * Observer of the connections held by the {@link ConnectionManager}.
 */
public interface ConnectionManagerListener {
  public void connectionAdded(ConnectionManager manager, int plane, Connection connection);

  public void connectionRemoved(ConnectionManager manager, int plane, Connection connection);
}
