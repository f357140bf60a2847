/*
 * Exception type that carries only a description message.
 */
package evrato.quickviz;

public class QuickVizException extends Exception {
  public QuickVizException(String description) {
    super(description);
  }
}
