/*
 * Drives one demo QuickViz window through export, the log window, panel management and the View
 * menu, using menu clicks, Robot keys and dispatched mouse events, then checks the window state or
 * compares pixel snapshots. The window is started once before the tests and closed after them.
 * Tests run in name order and share it, so each builds on what earlier ones left: c ends with one
 * panel, which d then works on.
 */
package evrato.quickviz;

import static evrato.quickviz.GuiDriver.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** File > Export, the log window, panels and the View menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileViewJobsTest {
  /**
   * Shared by every test; set in start and disposed in stop.
   */
  private static QuickViz qv;

  @BeforeClass
  public static void start() throws Exception {
    qv = startDemo();
  }

  @AfterClass
  public static void stop() throws Exception {
    closeAll(qv);
  }

  @Test
  public void a_exportWritesTheSelectedPanelAsJpeg() throws Exception {
    // The path has no extension, yet the wait below is for a .jpg beside it, so the export must
    // add the extension.
    File out = new File("target/export-test");
    // Removing any earlier output makes the length check pass only for a file this run wrote.
    new File("target/export-test.jpg").delete();
    // Sent later on the event thread because the Export dialog is modal and a direct click would
    // block here.
    clickLater(qv, "File", "Export to JPG");
    final Dialog d = dialog("Export");
    edt(new Runnable() {
      public void run() {
        // Fills the first text field found in the dialog's component tree.
        all(d, JTextField.class).get(0).setText(out.getAbsolutePath());
      }
    });
    shot("export-chooser");
    press(d, "Save");
    final File jpg = new File("target/export-test.jpg");
    // Polled every 50 ms for up to 10 s; a missing file also has length 0.
    waitFor("the JPEG file", new Callable<Boolean>() {
      public Boolean call() {
        return jpg.length() > 0;
      }
    });
    BufferedImage img = ImageIO.read(jpg);
    // Index -1 is the selected panel, as the check in c shows, and the image must match its size.
    assertEquals(qv.getPanel(-1).getWidth(), img.getWidth());
    assertEquals(qv.getPanel(-1).getHeight(), img.getHeight());
  }

  @Test
  public void b_logWindowToggledByCtrlLAndOpenedBySevere() throws Exception {
    // Ctrl+L is pressed twice, so both directions of the toggle are checked before the severe
    // record is logged.
    key(qv, CTRL, KeyEvent.VK_L);
    assertTrue(qv.logWindow.isVisible());
    shot("log-shown");
    key(qv, CTRL, KeyEvent.VK_L);
    assertFalse(qv.logWindow.isVisible());
    Constants.logger.severe("a severe record for the test");
    // Drains the event queue twice, so work the record posts to the event thread runs before the
    // check.
    idle();
    assertTrue(qv.logWindow.isVisible());
    edt(new Runnable() {
      public void run() {
        // Hidden on the event thread so the next tests start without it.
        qv.logWindow.hideWindow();
      }
    });
  }

  @Test
  public void c_panelsAddSelectLinkRemove() throws Exception {
    // Ctrl+A adds a panel, which becomes the selected one.
    key(qv, CTRL, KeyEvent.VK_A);
    assertEquals(2, qv.getPanelManager().getSize());
    final Panel first = qv.getPanel(0), second = qv.getPanel(1);
    assertSame(second, qv.getPanel(-1));
    // The rows are drawn only after the new panel is laid out with some height.
    waitFor("the second panel shown", new Callable<Boolean>() {
      public Boolean call() {
        return second.isShowing() && second.getHeight() > 50;
      }
    });
    // The unnamed spectrum (100..1090 nm) is drawn in the new panel, then a press selects the first
    clickRow(qv, 3, false);
    assertEquals(1, second.getPainter().getSpectralDependentNumber());
    // A right press and release at (300, 60) in the first panel select it again.
    mouse(first, MouseEvent.MOUSE_PRESSED, 300, 60, MouseEvent.BUTTON3, 1, false);
    mouse(first, MouseEvent.MOUSE_RELEASED, 300, 60, MouseEvent.BUTTON3, 1, false);
    idle();
    assertSame(first, qv.getPanel(-1));
    // Link it with panel #1, then the cursor held in the first panel shows on the second one
    click(qv, "View", "Panels", "Link", "Panel #1");
    assertTrue(qv.getPanelManager().areLinked(first, second));
    // A left press at x = 350 must change the linked panel's pixels, and after the release they
    // must equal this snapshot again.
    BufferedImage before = image(second);
    mouse(first, MouseEvent.MOUSE_PRESSED, 350, 60, MouseEvent.BUTTON1, 1, false);
    idle();
    shot("linked-cursor");
    assertFalse("cursor drawn on the linked panel", same(before, image(second)));
    mouse(first, MouseEvent.MOUSE_RELEASED, 350, 60, MouseEvent.BUTTON1, 1, false);
    idle();
    assertTrue(same(before, image(second)));
    // Ctrl+R removes the selected panel
    key(qv, CTRL, KeyEvent.VK_R);
    // Removing the first panel moves the former second one to index 0.
    assertEquals(1, qv.getPanelManager().getSize());
    assertSame(second, qv.getPanel(0));
  }

  @Test
  public void d_viewMenuItemsAndExtendToggle() throws Exception {
    final Panel p = qv.getPanel(-1);
    // Kept to compare with the range after Reset zoom.
    Point2D.Double full = p.getProperties().getSpectralRange();
    // Zoom with the right button (cursor mode), then View > Reset zoom
    drag(p, MouseEvent.BUTTON3, 300, 40, 500, 150);
    assertNotEquals(full.x, p.getProperties().getSpectralRange().x, 1e-9);
    click(qv, "View", "Reset zoom");
    assertEquals(full, p.getProperties().getSpectralRange());

    // Axis properties: switching the X label off, then the Y ticks, changes the drawing
    BufferedImage start = image(p);
    // Sent later because the axis dialog is modal.
    clickLater(qv, "View", "Axis properties");
    Dialog d = dialog("Edit axis properties");
    press(d, "X axis label");
    BufferedImage noLabel = image(p);
    assertFalse(same(start, noLabel));
    press(d, "Y ticks");
    assertFalse(same(noLabel, image(p)));
    shot("axis-properties");
    press(d, "Ok");
    assertFalse(d.isVisible());
    // The closed dialog still holds its components, so its first checkbox can be read after Ok.
    assertFalse(all(d, JCheckBox.class).get(0).isSelected());

    // Toggled twice so the window ends as it started.
    click(qv, "View", "Always On Top");
    assertTrue(qv.isAlwaysOnTop());
    click(qv, "View", "Always On Top");
    assertFalse(qv.isAlwaysOnTop());

    // Two clicks leave colour cycling enabled again for later code.
    click(qv, "View", "Color cycle");
    assertFalse(Constants.colorCycle.isEnabled());
    click(qv, "View", "Color cycle");
    assertTrue(Constants.colorCycle.isEnabled());

    // Extend the panel: the window takes the screen's width, and gets its size back
    int width = qv.getWidth();
    final JToggleButton extend = qv.shortcutToolbar.toggleResizeAction;
    edt(new Runnable() {
      public void run() {
        extend.doClick(0);
      }
    });
    // Polled until the toggle reports selected and the window is showing.
    waitFor("the extended window", new Callable<Boolean>() {
      public Boolean call() {
        return extend.isSelected() && qv.isShowing();
      }
    });
    // Extended means the full screen width, starting at x = 0.
    assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width, qv.getWidth());
    assertEquals(0, qv.getX());
    edt(new Runnable() {
      public void run() {
        extend.doClick(0);
      }
    });
    idle();
    // The second click restores the width saved before extending.
    assertEquals(width, qv.getWidth());
  }
}
