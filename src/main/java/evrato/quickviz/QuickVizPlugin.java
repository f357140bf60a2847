package evrato.quickviz;

import cds.aladin.AladinException;
import cds.aladin.AladinPlugin;

import java.text.ParseException;

import javax.swing.SwingUtilities;

public class QuickVizPlugin extends AladinPlugin {
  private QuickViz application = null;

  public String scriptCommand() {
    return "quickviz";
  }

  /**
   * A ParseException is logged and leaves no application; an AladinException reaches the caller.
   */
  public void exec() throws AladinException {
    if (!isRunning()) {
      try {

        application = QuickViz.runQuickViz(aladin);
      } catch (ParseException e) {
        Constants.logger.severe("QuickViz cannot start: " + e.getMessage());
        application = null;
      }
    }
  }

  public boolean isRunning() {
    // isDisplayable turns false after dispose, so exec starts a new instance once the window is
    // closed.
    return (application == null ? false : application.isDisplayable());
  }

  public String menu() {
    return "QuickViz";
  }

  public String author() {
    return "Alex Morgan";
  }

  public String version() {
    return Constants.QVversion + " - requires Aladin v7.000";
  }

  public String description() {
    return "The QuickViz software allows to visualize spectra coming from hyperspectral datacubes and to fully interact with Aladin";
  }

  public void cleanup() {
    // Only a window still displayed is disposed; the reference is then cleared for the next exec.
    // Aladin's quit calls cleanup on its command or stdin thread: the window is disposed on the
    // event thread, as every Swing call, and cleanup waits for it.
    if (isRunning()) {
      Runnable dispose = new Runnable() {
        public void run() {
          application.dispose();
        }
      };
      if (SwingUtilities.isEventDispatchThread())
        dispose.run();
      else {
        try {
          SwingUtilities.invokeAndWait(dispose);
        } catch (Exception e) {
          Constants.logger.severe("QuickViz cannot be disposed: " + e);
        }
      }
      application = null;
    }
  }
}
