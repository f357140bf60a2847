/*
 * Tests spectral selections on the first panel of one shared demo window, made by mouse drags and
 * clicks, keys and the Selection menu. It then runs the Mean, Sum and Gaussian convolution
 * spectrum algorithms and checks their samples. Tests run in name order and share state: each
 * starts from the ranges and rows the previous one left, and d_ and e_ clear the ranges first with
 * Ctrl+U. Algorithm results are found by polling the list for a row with the expected name.
 */
package evrato.quickviz;

import static evrato.quickviz.GuiDriver.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Spectral selections and the spectrum algorithms. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SelectionAlgorithmJobsTest {
  private static QuickViz qv;
  private static Panel panel;

  @BeforeClass
  public static void start() throws Exception {
    qv = startDemo();
    panel = qv.getPanel(-1);
  }

  @AfterClass
  public static void stop() throws Exception {
    closeAll(qv);
  }

  /**
   * The live selection of the first panel; a_ checks that it holds its ranges in spectral order.
   */
  private static CalibratedSelection selection() {
    return panel.getPainter().getSelection();
  }

  private static Point2D.Double bounds(int i) {
    CalibratedSelector s = selection().get(i);
    return new Point2D.Double(s.getLowerBoundary(), s.getUpperBoundary());
  }

  /** Types the two boundaries into a selection dialog (as the spinners commit them) and OK. */
  private static void boundaries(String title, final double lower, final double upper)
      throws Exception {
    // Each label starting with Lower or Upper has its spinner in the same parent. commitEdit makes
    // the typed value the spinner's value before Ok is pressed, and a ParseException is rethrown
    // unchecked.
    final Dialog d = dialog(title);
    edt(new Runnable() {
      public void run() {
        for (JLabel l : all(d, JLabel.class)) {
          String text = l.getText();
          if (text.startsWith("Lower") || text.startsWith("Upper")) {
            JSpinner s = all((Container) l.getParent(), JSpinner.class).get(0);
            JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) s.getEditor();
            editor.getTextField().setText(Double.toString(text.startsWith("Lower") ? lower : upper));
            try {
              editor.getTextField().commitEdit();
            } catch (java.text.ParseException e) {
              throw new RuntimeException(e);
            }
          }
        }
      }
    });
    press(d, "Ok");
  }

  /**
   * Press, release and click at height 60 form one full click at x, and idle runs before the test
   * goes on.
   */
  private static void clickAt(int x, int button) throws Exception {
    mouse(panel, MouseEvent.MOUSE_PRESSED, x, 60, button, 1, false);
    mouse(panel, MouseEvent.MOUSE_RELEASED, x, 60, button, 1, false);
    mouse(panel, MouseEvent.MOUSE_CLICKED, x, 60, button, 1, false);
    idle();
  }

  /**
   * Results appear as new rows some time after the menu click, so the test polls by name, then
   * looks the row up again to return it.
   */
  private static QVSpectrum waitForRow(final String name) throws Exception {
    waitFor("row " + name, new Callable<Boolean>() {
      public Boolean call() {
        return row(name) != null;
      }
    });
    return row(name);
  }

  /**
   * Returns the first row whose shown name equals name, or null; the cast assumes that row is a
   * QVSpectrum.
   */
  private static QVSpectrum row(String name) {
    for (int i = 0; i < qv.getQVList().getModel().getSize(); i++) {
      Object o = qv.getQVList().getModel().getElementAt(i);
      if (name.equals(o.toString()))
        return (QVSpectrum) o;
    }
    return null;
  }

  private static double value(QVSpectrum s, int i) throws Exception {
    return s.getSpectrumView().getSpectrumModel().get(i);
  }

  @Test
  public void a_drawnRangesAndTheirEdgePopup() throws Exception {
    // Cursor mode: the middle button draws a range
    double a = panel.panelToSpectral(500), b = panel.panelToSpectral(600);
    drag(panel, MouseEvent.BUTTON2, 500, 60, 600, 60);
    assertEquals(1, selection().size());
    assertEquals(new Point2D.Double(a, b), bounds(0));
    // Selection mode (key S): the left button draws one from right to left
    key(qv, 0, KeyEvent.VK_S);
    double c = panel.panelToSpectral(300), d = panel.panelToSpectral(400);
    // Although it is drawn from 400 down to 300, the range is stored with c as its lower bound and
    // d as its upper.
    drag(panel, MouseEvent.BUTTON1, 400, 60, 300, 60);
    // The ranges are kept in spectral order
    assertEquals(2, selection().size());
    // The new range 300..400 lies below 500..600, so it takes index 0 and the first range moves to
    // index 1.
    assertEquals(new Point2D.Double(c, d), bounds(0));
    assertEquals(new Point2D.Double(a, b), bounds(1));
    shot("two-ranges");

    // A click on the upper edge of the range drawn second: Edit properties
    clickAt(400, MouseEvent.BUTTON1);
    clickLater(button(popup(), "Edit properties"));
    // The typed boundaries are spectral values and replace those of range 0, giving 250..350.
    boundaries("Edit properties", 250, 350);
    assertEquals(new Point2D.Double(250, 350), bounds(0));
    // A click on the edge of the range drawn first: Delete
    clickAt(600, MouseEvent.BUTTON1);
    // Deleting the range at 500..600 leaves only 250..350.
    press(popup(), "Delete");
    assertEquals(1, selection().size());
    assertEquals(new Point2D.Double(250, 350), bounds(0));
    key(qv, 0, KeyEvent.VK_C);
  }

  @Test
  public void b_selectionMenuNewChopAllNoneMerge() throws Exception {
    // The range is read before chopping. With a range of 100 to 2100, for example, a quarter is
    // 500 and the pieces end at 600, 1100, 1600 and 2100; the test checks the first end and the
    // last.
    Point2D.Double range = panel.getProperties().getSpectralRange();
    clickLater(qv, "Selection", "Chop");
    answer("QuickViz", "4", "OK");
    assertEquals(4, selection().size());
    double quarter = (range.y - range.x) / 4;
    assertEquals(range.x + quarter, bounds(0).y, 1e-9);
    assertEquals(range.y, bounds(3).y, 1e-9);

    // Ctrl+T leaves one range over the whole spectral range, and Ctrl+U then removes every range.
    key(qv, CTRL, KeyEvent.VK_T);
    assertEquals(1, selection().size());
    assertEquals(range, bounds(0));
    key(qv, CTRL, KeyEvent.VK_U);
    assertEquals(0, selection().size());

    clickLater(qv, "Selection", "New");
    // 500..700 and 650..900 overlap, so Merge joins them into one range from 500 to 900.
    boundaries("New selection area", 500, 700);
    clickLater(qv, "Selection", "New");
    boundaries("New selection area", 650, 900);
    assertEquals(2, selection().size());
    assertEquals(new Point2D.Double(500, 700), bounds(0));
    shot("before-merge");
    click(qv, "Selection", "Merge");
    assertEquals(1, selection().size());
    assertEquals(new Point2D.Double(500, 900), bounds(0));
  }

  @Test
  public void c_savedSelectionsRestoreAndClear() throws Exception {
    // Chop into 2 replaces the merged range from b_ with two halves; these are saved as halves and
    // must come back unchanged from Restore.
    clickLater(qv, "Selection", "Chop");
    answer("QuickViz", "2", "OK");
    Point2D.Double first = bounds(0), second = bounds(1);
    clickLater(qv, "Selection", "Save");
    answer("QuickViz", "halves", "OK");
    click(qv, "Selection", "Unselect All");
    assertEquals(0, selection().size());
    click(qv, "Selection", "Restore", "halves");
    assertEquals(2, selection().size());
    assertEquals(first, bounds(0));
    assertEquals(second, bounds(1));
    // The first saved selection also comes back with Ctrl+NumPad 0
    click(qv, "Selection", "Select All");
    // After Select All, the numpad key brings back the first saved selection, and its second half
    // must match the saved one.
    numpadKey(qv, KeyEvent.VK_NUMPAD0);
    assertEquals(2, selection().size());
    assertEquals(second, bounds(1));
    // Clear empties the saved selections, so the Restore submenu must no longer list halves.
    click(qv, "Selection", "Restore", "Clear");
    for (java.awt.Component c : ((javax.swing.JMenu) menuItem(qv, "Selection", "Restore"))
        .getMenuComponents())
      assertFalse(c instanceof javax.swing.JMenuItem
          && "halves".equals(((javax.swing.JMenuItem) c).getText()));
    click(qv, "Selection", "Unselect All");
  }

  @Test
  public void d_meanAndSumOfTest1AndTest2() throws Exception {
    // With the ranges cleared, Mean and Sum act on the rows Test 1 and Test 2 selected in the
    // list.
    key(qv, CTRL, KeyEvent.VK_U);
    clickRow(qv, 0, false);
    clickRow(qv, 1, true);
    QVSpectrum test1 = row("Test 1"), test2 = row("Test 2");
    click(qv, "Algorithms", "Spectrum algorithms", "Mean");
    QVSpectrum mean = waitForRow("Mean");
    // The result joins the selection: Test 1 and Test 2 are selected again for the sum
    clickRow(qv, 0, false);
    clickRow(qv, 1, true);
    click(qv, "Algorithms", "Spectrum algorithms", "Sum");
    QVSpectrum sum = waitForRow("Sum");
    shot("mean-sum");
    // Both results have 200 samples and start at Test 1's CRVAL expressed in the panel's unit.
    for (QVSpectrum s : new QVSpectrum[] {mean, sum}) {
      assertEquals(200, s.getSpectrumView().length());
      assertEquals(test1.getSpectrumView().getCalibration().getCRVAL(),
          s.getSpectrumView().indexToSpectral(0, panel.getSpectralUnit()), 1e-9);
    }
    // Checked at the first, middle and last samples: for values 2 and 4 the mean must be 3 and the
    // sum 6.
    for (int i : new int[] {0, 100, 199}) {
      double x = value(test1, i), y = value(test2, i);
      assertEquals((x + y) / 2, value(mean, i), 1e-12);
      assertEquals(x + y, value(sum, i), 1e-12);
    }
    // Test 1 has no value at 31: the mean keeps Test 2's
    assertEquals(value(test2, 31), value(mean, 31), 1e-12);
  }

  @Test
  public void e_gaussianConvolutionOfOneSpectrum() throws Exception {
    // Only Test 2 is selected, so the convolution takes one spectrum; the width 2.0 entered in the
    // dialog reappears in the result's name.
    key(qv, CTRL, KeyEvent.VK_U);
    clickRow(qv, 1, false);
    QVSpectrum test2 = row("Test 2");
    clickLater(qv, "Algorithms", "Spectrum algorithms", "Gaussian convolution");
    answer("QuickViz", "2.0", "OK");
    QVSpectrum conv = waitForRow("Convolution (2.0 p.)");
    shot("convolution");
    SpectrumView source = test2.getSpectrumView(), result = conv.getSpectrumView();
    assertEquals(source.length(), result.length());
    // Equal spectral positions at the first, middle and last samples show that the result keeps
    // the source's calibration.
    for (int i : new int[] {0, 50, 199})
      assertEquals(source.indexToSpectral(i, panel.getSpectralUnit()),
          result.indexToSpectral(i, panel.getSpectralUnit()), 1e-9);
    // Smoothed: the samples move much less from one to the next, around the same mean
    double roughSource = 0, roughResult = 0, meanSource = 0, meanResult = 0;
    // Steps are summed between neighbours from sample 40 to 190, and the means are taken over the
    // 150 samples 40 to 189, each added as a 150th.
    for (int i = 40; i < 190; i++) {
      roughSource += Math.abs(value(test2, i + 1) - value(test2, i));
      roughResult += Math.abs(value(conv, i + 1) - value(conv, i));
      meanSource += value(test2, i) / 150;
      meanResult += value(conv, i) / 150;
    }
    // The convolved spectrum must have less than half the source's summed steps, while its mean
    // stays within 0.05 of the source's.
    assertTrue(roughResult < roughSource / 2);
    assertEquals(meanSource, meanResult, 0.05);
  }
}
