/*
 * Tests the object list of one shared QuickViz demo window: selecting rows, the row popup menu,
 * and the K and Delete keys. The checks are made on the list model, the panels and the spectra.
 * Tests run in name order and build on one another: a_ appends a spectrum in km/s that later tests
 * still see, and b_ adds and removes rows, leaving Test 1, Test 2, Annotation and Velocity for c_.
 * Spectra made by spectrum() are added on the event thread. Popup entries are clicked through
 * clickLater, as the dialogs they open are modal.
 */
package evrato.quickviz;

import static evrato.quickviz.GuiDriver.*;
import static org.junit.Assert.*;

import cds.astro.Unit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The object list, its popup menu and the K key. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ListJobsTest {
  /**
   * One window for all tests, started once and closed after the last, so each test inherits the
   * rows, selection and panels the previous one left.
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

  /**
   * Builds a 50-sample spectrum of sin(i/5) whose calibration starts at crval in the given unit;
   * b_ expects the samples one unit apart, 600 to 649 once CRVAL is 600.
   */
  private static QVSpectrum spectrum(String name, double crval, String unit) throws Exception {
    double[] values = new double[50];
    for (int i = 0; i < values.length; i++)
      values[i] = Math.sin(i / 5.0);
    SpectrumView view = SpectrumView.createDefaultSpectrumView(new SpectrumArrayModel(values,
        new WCSCalibration(crval, 1, 1, new Unit(unit), new Unit("ct"))), new DefaultOrigin());
    view.setName(name);
    return new QVSpectrum(view);
  }

  /**
   * Rows are compared by toString, the name the list shows.
   */
  private static String row(int index) {
    return qv.getQVList().getModel().getElementAt(index).toString();
  }

  /** Right-click on a row, then the popup's entry. */
  private static void popupEntry(int index, String entry) throws Exception {
    final QVList list = qv.getQVList();
    Rectangle r = list.getCellBounds(index, index);
    // The press lands 10 pixels into the row at mid-height with button 3, the right button, which
    // opens the row's popup.
    mouse(list, MouseEvent.MOUSE_PRESSED, r.x + 10, r.y + r.height / 2, MouseEvent.BUTTON3, 1, true);
    JPopupMenu menu = popup();
    clickLater(button(menu, entry));
    idle();
  }

  @Test
  public void a_selectionDrawsRowsRefusesClashingUnitsAndFollowsPanels() throws Exception {
    final Panel first = qv.getPanel(-1);
    // The demo starts with its first two rows selected.
    assertArrayEquals(new int[] {0, 1}, qv.getQVList().getSelectedIndices());
    // Test 1 alone: its samples 100..2090 nm fill the range
    clickRow(qv, 0, false);
    Point2D.Double range = first.getProperties().getSpectralRange();
    assertEquals(100, range.x, 1e-6);
    assertEquals(2090, range.y, 1e-6);
    // A spectrum in km/s cannot join the nm selection
    final QVSpectrum velocity = spectrum("Velocity", -300, "km/s");
    edt(new Runnable() {
      public void run() {
        qv.add(velocity, 0, false);
      }
    });
    // Velocity is appended as row 4. Control-clicking it is refused while the nm spectrum of row 0
    // is selected, so the selection stays {0}. Row 3, in nm, does join and is drawn in the first
    // panel.
    clickRow(qv, 4, true);
    assertArrayEquals(new int[] {0}, qv.getQVList().getSelectedIndices());
    clickRow(qv, 3, true);
    assertArrayEquals(new int[] {0, 3}, qv.getQVList().getSelectedIndices());
    assertTrue(first.getPainter().getPanelObjects().contains(
        ((QVSpectrum) qv.getQVList().getModel().getElementAt(3)).getSpectrumView()));
    shot("two-rows");
    // A new panel gets the velocity spectrum; selecting the first panel again selects its rows
    key(qv, CTRL, KeyEvent.VK_A);
    clickRow(qv, 4, false);
    final Panel second = qv.getPanel(1);
    // The second panel takes the unit of the spectrum selected into it, km/s.
    assertEquals("km/s", second.getSpectralUnit().getUnit());
    // A right press on a panel makes it current and reselects the rows it draws: {0, 3} for the
    // first panel, {4} for the second.
    mouse(first, MouseEvent.MOUSE_PRESSED, 300, 60, MouseEvent.BUTTON3, 1, false);
    idle();
    assertArrayEquals(new int[] {0, 3}, qv.getQVList().getSelectedIndices());
    mouse(second, MouseEvent.MOUSE_PRESSED, 300, 60, MouseEvent.BUTTON3, 1, false);
    idle();
    assertArrayEquals(new int[] {4}, qv.getQVList().getSelectedIndices());
    // Ctrl+R removes the second panel, leaving one panel for the later tests.
    key(qv, CTRL, KeyEvent.VK_R);
    assertEquals(1, qv.getPanelManager().getSize());
  }

  @Test
  public void b_popupColourRenameCalibrationDelete() throws Exception {
    final QVSpectrum extra = spectrum("Extra", 100, "nm");
    edt(new Runnable() {
      public void run() {
        qv.add(extra, 1, false);
      }
    });
    // Extra becomes the selected row, so its index is read from the selection rather than assumed.
    final int index = qv.getQVList().getSelectedIndex();
    assertEquals("Extra", row(index));

    popupEntry(index, "Spectrum color");
    Dialog d = dialog("Edition of Extra's color");
    // The colour is set on the dialog's chooser on the event thread; pressing OK must then apply
    // it to Extra's view.
    final JColorChooser chooser = all(d, JColorChooser.class).get(0);
    edt(new Runnable() {
      public void run() {
        chooser.setColor(Color.MAGENTA);
      }
    });
    press(d, "OK");
    assertEquals(Color.MAGENTA, extra.getSpectrumView().getColor());

    // Selection colour: two rows selected, the popup offers it for both
    clickRow(qv, 0, false);
    clickRow(qv, index, true);
    popupEntry(index, "Spectrum selection color");
    d = dialog("Edition of a spectrum selection color");
    final JColorChooser chooser2 = all(d, JColorChooser.class).get(0);
    edt(new Runnable() {
      public void run() {
        chooser2.setColor(Color.ORANGE);
      }
    });
    press(d, "OK");
    assertEquals(Color.ORANGE, extra.getSpectrumView().getColor());
    assertEquals(Color.ORANGE,
        ((QVSpectrum) qv.getQVList().getModel().getElementAt(0)).getSpectrumView().getColor());

    clickRow(qv, index, false);
    popupEntry(index, "Rename");
    answer("Rename a spectrum", "Renamed", "OK");
    assertEquals("Renamed", row(index));

    // CRVAL3 100 -> 600 moves the spectrum: the panel's range starts at 600
    popupEntry(index, "Edit/View calibration");
    d = dialog("WCS calibration of Renamed");
    // The CRVAL3 spinner is found through its label: it is the first spinner in the label's parent
    // container.
    JLabel label = null;
    for (JLabel l : all(d, JLabel.class))
      if (l.getText().startsWith("Reference (CRVAL3)"))
        label = l;
    final JSpinner crval = all((Container) label.getParent(), JSpinner.class).get(0);
    edt(new Runnable() {
      public void run() {
        // setText alone leaves the spinner's value unchanged until commitEdit parses the text; a
        // ParseException is rethrown unchecked, as Runnable cannot throw it.
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) crval.getEditor();
        editor.getTextField().setText("600");
        try {
          editor.getTextField().commitEdit();
        } catch (java.text.ParseException e) {
          throw new RuntimeException(e);
        }
      }
    });
    shot("calibration");
    // The panel image taken before Ok must differ from one taken after, which shows the move is
    // redrawn and not only stored.
    java.awt.image.BufferedImage before = image(qv.getPanel(-1));
    press(d, "Ok");
    assertEquals(600, extra.getSpectrumView().getCalibration().getCRVAL(), 0);
    assertFalse(same(before, image(qv.getPanel(-1))));
    // After the zoom reset the range follows the samples: 50 samples from 600, one unit apart, end
    // at 649.
    click(qv, "View", "Reset zoom");
    shot("moved");
    Point2D.Double range = qv.getPanel(-1).getProperties().getSpectralRange();
    assertEquals(600, range.x, 1e-6);
    assertEquals(649, range.y, 1e-6);

    // After Delete, five rows remain and the model no longer holds Extra.
    popupEntry(index, "Delete");
    assertEquals(5, qv.getQVList().getModel().getSize());
    assertFalse(((QVListModel) qv.getQVList().getModel()).contains(extra));
    // The Delete key removes the selected row (UnknownName)
    clickRow(qv, 3, false);
    key(qv, 0, KeyEvent.VK_DELETE);
    assertEquals(4, qv.getQVList().getModel().getSize());
    assertEquals(Arrays.asList("Test 1", "Test 2", "Annotation", "Velocity"),
        Arrays.asList(row(0), row(1), row(2), row(3)));
  }

  @Test
  public void c_keyKKeepsTheUniqueSpectrumUnderTheTypedName() throws Exception {
    final QVUniqueSpectrum current =
        new QVUniqueSpectrum(spectrum("Current", 100, "nm").getSpectrumView());
    edt(new Runnable() {
      public void run() {
        qv.add(current, 1, true);
      }
    });
    final int index = qv.getQVList().getSelectedIndex();
    // K keeps the unique spectrum: after it is named Kept, the row at the same index must become a
    // plain QVSpectrum holding the same view, and it must still be selected.
    key(qv, 0, KeyEvent.VK_K);
    answer("Name the spectrum", "Kept", "OK");
    // The replacement may arrive after the name dialog closes, so the test polls for it before
    // comparing the name, the view and the selection.
    waitFor("the kept spectrum", new Callable<Boolean>() {
      public Boolean call() {
        Object o = qv.getQVList().getModel().getElementAt(index);
        return !(o instanceof QVUniqueSpectrum) && o instanceof QVSpectrum;
      }
    });
    assertEquals("Kept", row(index));
    assertSame(current.getSpectrumView(),
        ((QVSpectrum) qv.getQVList().getModel().getElementAt(index)).getSpectrumView());
    assertEquals(index, qv.getQVList().getSelectedIndex());
  }
}
