package evrato.quickviz.connections;

/**
 * Connection from a data cube to its variance cube. A null target means that the cube has no
 * variance plane.
 */
public class VarianceConnection extends Connection {
  public VarianceConnection(Integer varianceCubeHash) {
    super(varianceCubeHash);
  }
}
