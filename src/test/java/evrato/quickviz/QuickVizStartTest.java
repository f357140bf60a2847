package evrato.quickviz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** J1 standalone start, J3 quit and restore. */
public class QuickVizStartTest {

  static <T> T onEDT(Callable<T> c) throws Exception {
    FutureTask<T> task = new FutureTask<T>(c);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!onEDT(condition)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(50);
    }
  }

  static AbstractButton find(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
        return (AbstractButton) child;
      if (child instanceof Container) {
        AbstractButton b = find((Container) child, text);
        if (b != null)
          return b;
      }
    }
    return null;
  }

  /** Presses a button of the showing dialog titled title, as the user does. */
  static void answer(final String title, final String button) throws Exception {
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
            find(w, button).doClick();
            return true;
          }
        return false;
      }
    });
  }

  @Test
  public void standaloneStartShowsTheDemo() throws Exception {
    final QuickViz qv = QuickViz.runDemoQuickViz(null);
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return qv.getQVList().getModel().getSize() == 4;
      }
    });
    onEDT(new Callable<Void>() {
      public Void call() {
        assertTrue(qv.isShowing());
        assertEquals("QuickViz v1.50", qv.getTitle());
        ListModel<?> model = qv.getQVList().getModel();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < model.getSize(); i++)
          names.add(model.getElementAt(i).toString());
        assertEquals("[Test 1, Test 2, Annotation, UnknownName]", names.toString());
        List<String> drawn = new ArrayList<String>();
        for (SpectrumView view : qv.getPanel(-1).getPainter().getSpectra())
          drawn.add(view.getName());
        assertTrue(drawn.toString(), drawn.contains("Test 1") && drawn.contains("Test 2"));
        AlgorithmMenu algorithms = qv.menuBar.algorithmMenu;
        assertEquals(4, algorithms.frameAlgorithmMenu.getItemCount());
        assertEquals(3, algorithms.spectrumAlgorithmMenu.getItemCount());
        assertEquals(6, qv.shortcutToolbar.toolBarDrawingActionList.size());
        assertTrue(!qv.menuBar.modeMenu.isEnabled());
        qv.dispose();
        return null;
      }
    });
  }

  @Test
  public void quitSavesAndRestoresTheWindow() throws Exception {
    new File(Constants.preferenceFile).delete();
    final QuickViz qv = QuickViz.runQuickViz(null);
    final ManagedThread worker = new ManagedThread() {
      public void executeTask() throws Throwable {
        while (true) {
          hasBeenInterrupted();
          Thread.sleep(10);
        }
      }

      public void exceptionRaised(Throwable exception) {}
    };
    worker.start();
    onEDT(new Callable<Void>() {
      public Void call() {
        qv.setBounds(123, 77, 900, 500);
        return null;
      }
    });
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return ThreadManager.getInstance().threadNumber() == 1
            && qv.getLocationOnScreen().equals(new Point(123, 77));
      }
    });
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        qv.menuBar.fileMenu.quitItem.doClick();
      }
    });
    answer("Confirm Exit", "Yes");
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return !qv.isDisplayable();
      }
    });
    assertTrue(!worker.isAlive());
    assertEquals(0, ThreadManager.getInstance().threadNumber());
    String settings = new String(Files.readAllBytes(new File(Constants.preferenceFile).toPath()), "UTF-8");
    assertTrue(settings, settings.contains("123") && settings.contains("900"));

    final QuickViz again = QuickViz.runQuickViz(null);
    onEDT(new Callable<Void>() {
      public Void call() {
        assertEquals(new Point(123, 77), again.getLocation());
        assertEquals(new Dimension(900, 500), again.getSize());
        again.dispose();
        return null;
      }
    });
  }
}
