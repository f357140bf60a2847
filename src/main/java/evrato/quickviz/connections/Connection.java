package evrato.quickviz.connections;

/**
 * A link from an Aladin plane to related planes, given by their hash codes.
 */
public abstract class Connection {
  private final Integer[] planes;

  protected Connection(Integer... planes) {
    this.planes = planes;
  }

  /**
   * Returns the hash code of the index-th connected plane; it may be null.
   */
  public Integer getPlane(int index) {
    return planes[index];
  }
}
