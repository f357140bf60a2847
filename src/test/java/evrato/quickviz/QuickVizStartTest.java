/*
 * Starts QuickViz as a standalone program and checks, on the event thread, what the demo shows. A
 * second test quits through the File menu, checks that the window bounds were written to the
 * preference file, and checks that the next start reads them back. That test also runs a
 * ManagedThread worker, to confirm that quitting stops the threads counted by ThreadManager.
 */
package evrato.quickviz;

import static evrato.quickviz.GuiDriver.clickLater;
import static evrato.quickviz.GuiDriver.dialog;
import static evrato.quickviz.GuiDriver.onEdt;
import static evrato.quickviz.GuiDriver.press;
import static evrato.quickviz.GuiDriver.startDemo;
import static evrato.quickviz.GuiDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.ListModel;

import org.junit.Test;

/** Standalone start, quit and restore. */
public class QuickVizStartTest {

  @Test
  public void standaloneStartShowsTheDemo() throws Exception {
    final QuickViz qv = startDemo();
    // The assertions run inside the event-thread call, so the Swing state is read where it is
    // changed, and the window is disposed there too.
    onEdt(new Callable<Void>() {
      public Void call() {
        assertTrue(qv.isShowing());
        assertEquals("QuickViz v1.50", qv.getTitle());
        ListModel<?> model = qv.getQVList().getModel();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < model.getSize(); i++)
          names.add(model.getElementAt(i).toString());
        // The demo lists four rows, and of these Test 1 and Test 2 must be drawn in the first
        // panel.
        assertEquals("[Test 1, Test 2, Annotation, UnknownName]", names.toString());
        List<String> drawn = new ArrayList<String>();
        for (SpectrumView view : qv.getPanel(-1).getPainter().getSpectra())
          drawn.add(view.getName());
        assertTrue(drawn.toString(), drawn.contains("Test 1") && drawn.contains("Test 2"));
        AlgorithmMenu algorithms = qv.menuBar.algorithmMenu;
        assertEquals(4, algorithms.frameAlgorithmMenu.getItemCount());
        assertEquals(3, algorithms.spectrumAlgorithmMenu.getItemCount());
        assertEquals(6, qv.shortcutToolbar.toolBarDrawingActionList.size());
        assertFalse(qv.menuBar.modeMenu.isEnabled());
        qv.dispose();
        return null;
      }
    });
  }

  @Test
  public void quitSavesAndRestoresTheWindow() throws Exception {
    // Deleting the preference file first means the bounds read back later can only come from this
    // run's quit.
    new File(Constants.preferenceFile).delete();
    final QuickViz qv = QuickViz.runQuickViz(null);
    // The worker loops every 10 ms and never returns on its own, so only the quit can end it; the
    // assertions after the window closes check that it did.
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
    onEdt(new Callable<Void>() {
      public Void call() {
        qv.setBounds(123, 77, 900, 500);
        return null;
      }
    });
    // The test waits until the worker is counted and the window sits at 123,77 on screen, as the
    // window may be placed later than setBounds returns.
    waitFor("a running thread and the window in place", new Callable<Boolean>() {
      public Boolean call() {
        return ThreadManager.getInstance().threadNumber() == 1
            && qv.getLocationOnScreen().equals(new Point(123, 77));
      }
    });
    // Quit is clicked later because the Confirm Exit dialog it opens is modal.
    clickLater(qv.menuBar.fileMenu.quitItem);
    press(dialog("Confirm Exit"), "Yes");
    waitFor("the window to close", new Callable<Boolean>() {
      public Boolean call() {
        return !qv.isDisplayable();
      }
    });
    assertFalse(worker.isAlive());
    assertEquals(0, ThreadManager.getInstance().threadNumber());
    String settings =
        new String(Files.readAllBytes(new File(Constants.preferenceFile).toPath()), "UTF-8");
    // The x position 123 and the width 900 must both appear in the saved file.
    assertTrue(settings, settings.contains("123") && settings.contains("900"));

    // Preferences write to the file they were given.
    File other = new File("target/other-settings/qvsettings.xml");
    other.delete();
    // A Preferences object built for another file must save to that file.
    Preferences preferences = new Preferences(other);
    preferences.add("width", "640");
    preferences.save();
    assertTrue(new String(Files.readAllBytes(other.toPath()), "UTF-8").contains("640"));

    // A second start must restore both the location and the size from the file written at quit.
    final QuickViz again = QuickViz.runQuickViz(null);
    onEdt(new Callable<Void>() {
      public Void call() {
        assertEquals(new Point(123, 77), again.getLocation());
        assertEquals(new Dimension(900, 500), again.getSize());
        again.dispose();
        return null;
      }
    });
  }
}
