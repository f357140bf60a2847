/*
 * Checks the unit menus, the toolbar's cursor, zoom-window, pan and zoom-circle tools, the
 * information toolbar, the visualization-mode toggles and the variance ranges. All of it runs on
 * one demo QuickViz window, opened once in start and closed in stop. Because the window is shared,
 * the tests run in name order, so c runs before d even though d is declared first. Each test puts
 * back what it changed (units, zoom, tool, row selection and extra panels), so the next test again
 * finds one panel spanning 100 to 2090 nm in ct.
 */
package evrato.quickviz;

import static evrato.quickviz.GuiDriver.*;
import static org.junit.Assert.*;

import cds.astro.Unit;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JWindow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Unit menus, the tools of the toolbar, the information toolbar and modes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnitsToolsJobsTest {
  /**
   * Shared by every test: set in start and closed in stop.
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
   * Index into the toolbar's controller buttons; the key tests below find cursor at 0, zoom window
   * at 1, pan at 3 and zoom circle at 4.
   */
  private static JToggleButton tool(int index) {
    return qv.shortcutToolbar.controllerButtonGroup.getButtons().get(index);
  }

  /**
   * Clicks on the event thread with no press delay, then waits with idle for the resulting work.
   */
  private static void press(final JToggleButton b) throws Exception {
    edt(new Runnable() {
      public void run() {
        b.doClick(0);
      }
    });
    idle();
  }

  /**
   * The tolerance is relative to the upper bound; for max 2090 it is about 2.09e-6.
   */
  private static void assertRange(double min, double max, Panel p) {
    assertEquals(min, range(p).x, 1e-9 * Math.abs(max));
    assertEquals(max, range(p).y, 1e-9 * Math.abs(max));
  }

  /**
   * Point x holds the lower end of the spectral range and y the upper end.
   */
  private static Point2D.Double range(Panel p) {
    return p.getProperties().getSpectralRange();
  }

  @Test
  public void a_unitMenusConvertTheRangeAndFollowThePanel() throws Exception {
    final Panel first = qv.getPanel(-1);
    // The demo's starting range is 100 to 2090 nm.
    assertRange(100, 2090, first);
    JMenuItem angstrom = menuItem(qv, "Spectral units", "Wavelength", "Angstrom");
    assertTrue(angstrom.isEnabled());
    // Velocity and frequency units are disabled while the current panel is in wavelength.
    assertFalse(menuItem(qv, "Spectral units", "Velocity", "km/s").isEnabled());
    assertFalse(menuItem(qv, "Spectral units", "Frequency", "MHz").isEnabled());
    assertTrue(menuItem(qv, "Spectral units", "Wavelength", "nm").isSelected());
    click(qv, "Spectral units", "Wavelength", "Angstrom");
    assertEquals("Angstrom", first.getSpectralUnit().getUnit());
    // Converting from nm to Angstrom multiplies by 10: 100 nm gives 1000 and 2090 nm gives 20900.
    assertEquals(1000, range(first).x, 1e-9);
    assertEquals(20900, range(first).y, 1e-9);
    assertTrue(angstrom.isSelected());
    shot("angstrom");

    // Intensity: ct -> ph keeps the values, Jy is refused
    Point2D.Double intensity = first.getProperties().getIntensityRange();
    assertFalse(menuItem(qv, "Intensity units", "Flux", "Jy").isEnabled());
    click(qv, "Intensity units", "Raw", "ph");
    assertEquals("ph", first.getIntensityUnit().getUnit());
    // ct to ph changes no number, so the intensity range is equal to the one read before the
    // change.
    assertEquals(intensity, first.getProperties().getIntensityRange());
    assertTrue(menuItem(qv, "Intensity units", "Raw", "ph").isSelected());

    // A new panel in km/s: the menus follow it, then follow the first panel again
    final QVSpectrum velocity = new QVSpectrum(SpectrumView.createDefaultSpectrumView(
        new SpectrumArrayModel(new double[] {1, 2, 3, 2, 1}, new WCSCalibration(-20, 10, 1,
            new Unit("km/s"), new Unit("Jy"))), new DefaultOrigin()));
    // Ctrl+A yields a new current panel, as getPanel(-1) shows below once the km/s spectrum is
    // added.
    key(qv, CTRL, KeyEvent.VK_A);
    edt(new Runnable() {
      public void run() {
        qv.add(velocity, 1, false);
      }
    });
    idle();
    final Panel second = qv.getPanel(-1);
    // The panel takes the unit of the velocity spectrum's calibration.
    assertEquals("km/s", second.getSpectralUnit().getUnit());
    assertTrue(menuItem(qv, "Spectral units", "Velocity", "km/s").isSelected());
    assertTrue(menuItem(qv, "Spectral units", "Velocity", "m/s").isEnabled());
    assertFalse(angstrom.isEnabled());
    assertTrue(menuItem(qv, "Intensity units", "Flux", "Jy").isEnabled());
    assertFalse(menuItem(qv, "Intensity units", "Raw", "ct").isEnabled());
    click(qv, "Spectral units", "Velocity", "m/s");
    // The spectrum spans -20 to 20 km/s; converting to m/s multiplies by 1000, giving -20000 and
    // 20000.
    assertEquals(-20000, range(second).x, 1e-6);
    assertEquals(20000, range(second).y, 1e-6);

    // A right-button press on the first panel makes it current again, and the menus switch back to
    // its units and choices.
    mouse(first, MouseEvent.MOUSE_PRESSED, 300, 60, MouseEvent.BUTTON3, 1, false);
    idle();
    assertTrue(angstrom.isSelected() && angstrom.isEnabled());
    assertFalse(menuItem(qv, "Spectral units", "Velocity", "m/s").isEnabled());
    assertTrue(menuItem(qv, "Intensity units", "Raw", "ph").isSelected());
    // Ctrl+R is pressed with each panel made current in turn, and the velocity spectrum is
    // removed, so that only the first panel is left.
    key(qv, CTRL, KeyEvent.VK_A);
    key(qv, CTRL, KeyEvent.VK_R);
    mouse(second, MouseEvent.MOUSE_PRESSED, 300, 60, MouseEvent.BUTTON3, 1, false);
    key(qv, CTRL, KeyEvent.VK_R);
    edt(new Runnable() {
      public void run() {
        qv.remove(velocity);
      }
    });
    // Restores nm and ct so that later tests start from the demo's units.
    click(qv, "Spectral units", "Wavelength", "nm");
    click(qv, "Intensity units", "Raw", "ct");
    assertEquals(1, qv.getPanelManager().getSize());
    assertRange(100, 2090, first);
  }

  @Test
  public void b_toolsCursorZoomWindowAndPan() throws Exception {
    final Panel p = qv.getPanel(-1);
    // The full range is kept so the test can check that it is restored.
    Point2D.Double full = range(p);
    // Cursor (key C): crosshair while the button is held
    key(qv, 0, KeyEvent.VK_C);
    assertTrue(tool(0).isSelected());
    mouse(p, MouseEvent.MOUSE_PRESSED, 400, 60, MouseEvent.BUTTON1, 1, false);
    // The crosshair shows only while the button is held; after release the cursor is back to
    // default and the range is untouched.
    assertEquals(Cursor.CROSSHAIR_CURSOR, p.getCursor().getType());
    mouse(p, MouseEvent.MOUSE_DRAGGED, 450, 60, MouseEvent.BUTTON1, 0, false);
    mouse(p, MouseEvent.MOUSE_RELEASED, 450, 60, MouseEvent.BUTTON1, 1, false);
    assertEquals(Cursor.DEFAULT_CURSOR, p.getCursor().getType());
    assertRange(full.x, full.y, p);

    // Zoom window (key Z): the rubber band becomes the range, a double click resets it
    key(qv, 0, KeyEvent.VK_Z);
    assertTrue(tool(1).isSelected());
    // The ends are read before the drag because the zoom changes the pixel-to-spectral mapping.
    double from = p.panelToSpectral(300), to = p.panelToSpectral(500);
    drag(p, MouseEvent.BUTTON1, 300, 30, 500, 120);
    assertEquals(from, range(p).x, 1e-9);
    assertEquals(to, range(p).y, 1e-9);
    shot("zoomed");
    // A press and release with click count 2 resets the zoom.
    mouse(p, MouseEvent.MOUSE_PRESSED, 300, 60, MouseEvent.BUTTON1, 2, false);
    mouse(p, MouseEvent.MOUSE_RELEASED, 300, 60, MouseEvent.BUTTON1, 2, false);
    idle();
    assertRange(full.x, full.y, p);

    // Pan (key P): the range follows the mouse by half its displacement (PanelPanController),
    // so 100 pixels to the left move the range down by less than 100 pixels, with its width kept
    key(qv, 0, KeyEvent.VK_P);
    assertTrue(tool(3).isSelected());
    // The spectral width of 100 pixels before the drag, which bounds how far the range may move.
    double shift = p.panelToSpectral(500) - p.panelToSpectral(400);
    drag(p, MouseEvent.BUTTON1, 500, 60, 400, 60);
    assertTrue(range(p).x < full.x && range(p).x > full.x - shift);
    // The width is kept and both ends move by the same amount.
    assertEquals(full.y - full.x, range(p).y - range(p).x, 1e-6);
    assertEquals(full.y - range(p).y, full.x - range(p).x, 1e-6);
    // Resets the zoom and goes back to the cursor tool for the following tests.
    click(qv, "View", "Reset zoom");
    key(qv, 0, KeyEvent.VK_C);
  }

  @Test
  public void d_zoomWindowTakesTheDrawnRectangleWhereverTheButtonIsReleased() throws Exception {
    final Panel p = qv.getPanel(-1);
    Point2D.Double full = range(p);
    key(qv, 0, KeyEvent.VK_Z);
    double from = p.panelToSpectral(300), to = p.panelToSpectral(500);
    mouse(p, MouseEvent.MOUSE_PRESSED, 300, 30, MouseEvent.BUTTON1, 1, false);
    mouse(p, MouseEvent.MOUSE_DRAGGED, 500, 120, MouseEvent.BUTTON1, 0, false);
    // The release point (540, 140) lies beyond the last drag point, yet the range must still be
    // 300 to 500 pixels as computed before the press.
    mouse(p, MouseEvent.MOUSE_RELEASED, 540, 140, MouseEvent.BUTTON1, 1, false);
    idle();
    assertEquals(from, range(p).x, 1e-9);
    assertEquals(to, range(p).y, 1e-9);
    // A menu reset must bring back the full range here as well.
    click(qv, "View", "Reset zoom");
    assertRange(full.x, full.y, p);
    key(qv, 0, KeyEvent.VK_C);
  }

  @Test
  public void c_zoomWindowOnALinkedPanelCoversTheDraggedIntensities() throws Exception {
    // After Ctrl+A, getPanel(-1) gives the new panel, while first keeps the old one.
    final Panel first = qv.getPanel(-1);
    key(qv, CTRL, KeyEvent.VK_A);
    final Panel second = qv.getPanel(-1);
    edt(new Runnable() {
      public void run() {
        try {
          // The second panel shows intensity in the log unit [ct]; a failure is rethrown unchecked
          // because Runnable cannot throw.
          second.setIntensityUnit(new Unit("[ct]"), false);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        first.updateRanges(100, 2090, 0, 10);
        // The first panel spans 0 to 10 ct, and the second spans -1 to 1 in log, which is 0.1 to
        // 10 ct.
        second.updateRanges(100, 2090, -1, 1);
      }
    });
    // A right-button click makes the first panel current before the link menu is used.
    mouse(first, MouseEvent.MOUSE_PRESSED, 300, 60, MouseEvent.BUTTON3, 1, false);
    mouse(first, MouseEvent.MOUSE_RELEASED, 300, 60, MouseEvent.BUTTON3, 1, false);
    // The second panel, still current, is linked to the first panel.
    click(qv, "View", "Panels", "Link", "Panel #1");
    idle();
    // A right-button drag from 8 ct down to 2 ct: the linked panel in log units shows 3 ct inside
    int top = (int) Math.round(first.intensityToPanel(8));
    int bottom = (int) Math.round(first.intensityToPanel(2));
    mouse(first, MouseEvent.MOUSE_PRESSED, 300, top, MouseEvent.BUTTON3, 1, false);
    mouse(first, MouseEvent.MOUSE_DRAGGED, 500, bottom, MouseEvent.BUTTON3, 0, false);
    idle();
    shot("linked-zoom-window");
    // The second panel's column at the spectral position of x = 400 in the first panel.
    int x = (int) Math.round(second.spectralToPanel(first.panelToSpectral(400)));
    // The pixel is read while the button is still held; log10(3), about 0.477, lies inside the
    // second panel's range of -1 to 1.
    int rgb = image(second).getRGB(x, (int) Math.round(second.intensityToPanel(Math.log10(3))));
    mouse(first, MouseEvent.MOUSE_RELEASED, 500, bottom, MouseEvent.BUTTON3, 1, false);
    // The second panel is made current so that Ctrl+R removes it, leaving the first panel current
    // for later tests.
    mouse(second, MouseEvent.MOUSE_PRESSED, 300, 60, MouseEvent.BUTTON3, 1, false);
    mouse(second, MouseEvent.MOUSE_RELEASED, 300, 60, MouseEvent.BUTTON3, 1, false);
    key(qv, CTRL, KeyEvent.VK_R);
    click(qv, "View", "Reset zoom");
    assertSame(first, qv.getPanel(-1));
    // A non-white pixel means something was drawn at 3 ct in the linked panel during the drag.
    assertNotEquals(0xFFFFFF, rgb & 0xFFFFFF);
  }

  @Test
  public void e_zoomCircleFollowsTheMouseAndTheWheelSetsItsRadius() throws Exception {
    final Panel p = qv.getPanel(-1);
    key(qv, 0, KeyEvent.VK_R);
    assertTrue(tool(4).isSelected());
    // Entering and then moving over the panel should bring up the magnifier at (420, 70).
    mouse(p, MouseEvent.MOUSE_ENTERED, 400, 60, 0, 0, false);
    mouse(p, MouseEvent.MOUSE_MOVED, 420, 70, 0, 0, false);
    idle();
    // Searches all windows on the event thread for a showing JWindow that contains a Panel.
    JWindow zoom = onEdt(new Callable<JWindow>() {
      public JWindow call() {
        for (Window w : Window.getWindows())
          if (w instanceof JWindow && w.isShowing() && !all(w, Panel.class).isEmpty())
            return (JWindow) w;
        return null;
      }
    });
    assertNotNull("zoom window", zoom);
    Panel magnified = all(zoom, Panel.class).get(0);
    double width = range(magnified).y - range(magnified).x;
    // The magnified range must contain the spectral value under x = 420 and be narrower than a
    // fifth of the main range.
    assertTrue(range(magnified).x < p.panelToSpectral(420));
    assertTrue(range(magnified).y > p.panelToSpectral(420));
    assertTrue(width < (range(p).y - range(p).x) / 5);
    shot("zoom-circle");
    // Two wheel notches upward must widen the magnified range.
    wheel(p, 420, 70, -2);
    idle();
    assertTrue(range(magnified).y - range(magnified).x > width);
    // Leaving the panel hides the magnifier, and pressing R again deselects the tool.
    mouse(p, MouseEvent.MOUSE_EXITED, 2000, 70, 0, 0, false);
    idle();
    assertFalse(zoom.isShowing());
    key(qv, 0, KeyEvent.VK_R);
    assertFalse(tool(4).isSelected());
  }

  @Test
  public void f_informationToolbarReadsTheSampleAndCopies() throws Exception {
    final Panel p = qv.getPanel(-1);
    // Row 1 is selected so that the read-out refers to the "Test 2" spectrum.
    clickRow(qv, 1, false);
    SpectrumView test2 = ((QVSpectrum) qv.getQVList().getModel().getElementAt(1)).getSpectrumView();
    final double value = test2.getSpectrumModel().get(100);
    // The mouse is placed at 1100 nm and at the value of sample 100 so that the read-out reports
    // that sample.
    int x = (int) Math.round(p.spectralToPanel(1100));
    int y = (int) Math.round(p.intensityToPanel(value));
    mouse(p, MouseEvent.MOUSE_MOVED, x, y, 0, 0, false);
    idle();
    InformationToolbar bar = qv.infoToolbar;
    // Read-out slots: 0 name, 1 sample count, 2 wavelength, 3 value with unit.
    assertEquals("1100.0 nm", bar.getDefaultInfo(2).getValueTitle());
    assertEquals(value + " ct", bar.getDefaultInfo(3).getValueTitle());
    assertEquals("5.0", bar.getDefaultInfo(4).getValueTitle());
    assertEquals("Test 2", bar.getDefaultInfo(0).getValueTitle());
    assertEquals("200", bar.getDefaultInfo(1).getValueTitle());
    shot("read-out");

    // Right-click: switch "Mean" on, then Copy
    mouse(bar, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3, 1, true);
    JPopupMenu menu = popup();
    GuiDriver.press(menu, "Mean");
    assertTrue(bar.getDefaultInfo(7).isVisible());
    mouse(bar, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3, 1, true);
    GuiDriver.press(popup(), "Copy");
    String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard()
        .getData(DataFlavor.stringFlavor);
    // The copy lists name, sample count and wavelength first, each as "label : value" on its own
    // line.
    assertTrue(copied, copied.startsWith("Name : Test 2\nSamples : 200\nWavelength : 1100.0 nm\n"));
    // Mean appears once it is switched on, written with no space before the unit; Maximum is still
    // off.
    assertTrue(copied, copied.contains("Mean : " + test2.getSpectrumModel().getMean() + "ct\n"));
    assertFalse(copied, copied.contains("Maximum"));
    // A custom entry is copied once while it is there, and leaves the menu and the copy when removed.
    final InformationToolbar toolbar = bar;
    final InformationComponent custom = new InformationComponent("Custom : ", "x", "Custom");
    edt(new Runnable() {
      public void run() {
        toolbar.addCustomInfo(custom, true);
      }
    });
    mouse(bar, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3, 1, true);
    GuiDriver.press(popup(), "Copy");
    copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    // Equal first and last positions rule out the custom entry being copied twice.
    assertEquals(copied, copied.indexOf("Custom : x"), copied.lastIndexOf("Custom : x"));
    edt(new Runnable() {
      public void run() {
        toolbar.removeCustomInfo(custom);
      }
    });
    mouse(bar, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3, 1, true);
    menu = popup();
    // After removal, no popup menu item is labelled "Custom".
    assertTrue(all(menu, JMenuItem.class).stream().noneMatch(i -> "Custom".equals(i.getText())));
    GuiDriver.press(menu, "Copy");
    copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    assertFalse(copied, copied.contains("Custom"));
    // Restores the row selection that the other tests expect.
    clickRow(qv, 0, false);
    clickRow(qv, 1, true);
  }

  @Test
  public void h_visualizationModeTogglesOnTheSelectedSpectra() throws Exception {
    List<JToggleButton> toggles = qv.shortcutToolbar.toolBarDrawingActionList;
    // Six drawing-mode toggles are expected.
    assertEquals(6, toggles.size());
    SpectrumView test1 = ((QVSpectrum) qv.getQVList().getModel().getElementAt(0)).getSpectrumView();
    SpectrumView test2 = ((QVSpectrum) qv.getQVList().getModel().getElementAt(1)).getSpectrumView();
    for (JToggleButton toggle : toggles) {
      VisualizationModeAction action = (VisualizationModeAction) toggle.getAction();
      assertTrue(toggle.isEnabled());
      press(toggle);
      // If the first press switched the mode off, a second press turns it back on, so after this
      // step every mode is on.
      if (!toggle.isSelected())
        press(toggle);
      // Both spectra must be displaying the mode; the mode name is used as the failure message.
      assertNotNull(action.getValue("Name").toString(),
          test1.getPainter().getDisplayedVisualizationMode(action.getVisualizationModeClass()));
      assertNotNull(
          test2.getPainter().getDisplayedVisualizationMode(action.getVisualizationModeClass()));
    }
    shot("all-modes");
    // A second pass turns every mode off again.
    for (JToggleButton toggle : toggles) {
      VisualizationModeAction action = (VisualizationModeAction) toggle.getAction();
      press(toggle);
      assertNull(
          test1.getPainter().getDisplayedVisualizationMode(action.getVisualizationModeClass()));
    }
    assertEquals(0, test2.getPainter().getDisplayedVisualizationModes().size());
    // Line back on
    press(toggles.get(0));
  }

  @Test
  public void g_errorModesRangeFollowsEachNewVariance() throws Exception {
    // Error bar and Error covering take their intensity range from the variance envelope
    SpectrumArrayModel model = new SpectrumArrayModel(new double[] {1, 2, 3},
        new WCSCalibration(100, 10, 1, new Unit("nm"), new Unit("ct")));
    model.setVariance(new double[] {1, 1, 1});
    assertEquals(0, model.getMinVariance(), 0);
    assertEquals(4, model.getMaxVariance(), 0);
    // A variance of 4 gives a deviation of 2, so the bounds become 1 - 2 = -1 and 3 + 2 = 5.
    model.setVariance(new double[] {4, 4, 4});
    assertEquals(-1, model.getMinVariance(), 0);
    assertEquals(5, model.getMaxVariance(), 0);
    // Clearing the variance and then setting it again must bring back 0 to 4, so the bounds are
    // recomputed for each new variance.
    model.setVariance(null);
    model.setVariance(new double[] {1, 1, 1});
    assertEquals(0, model.getMinVariance(), 0);
    assertEquals(4, model.getMaxVariance(), 0);
  }
}
