package evrato.quickviz;

import cds.aladin.AladinData;

/**
 * Used to be notified of various QuickViz event. 
 */
public interface QuickVizListener {
  /* Notification that the plane frame has been updated. */
  public void planeFrameUpdated(QuickViz application, AladinData plane, int frameNumber);
}
