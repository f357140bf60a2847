package evrato.quickviz.connections;

/**
 * Connection from a guide image (mean map, RGB plane...) to the data cube it comes from.
 */
public class GuideConnection extends Connection {
  public GuideConnection(Integer dataCubeHash) {
    super(dataCubeHash);
  }
}
