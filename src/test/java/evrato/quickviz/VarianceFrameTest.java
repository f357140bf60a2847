package evrato.quickviz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cds.aladin.Aladin;
import cds.tools.VOObserver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import nom.tam.fits.FitsFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J14 (the cursor selects Aladin's cube frame) and J32 (the 2D variance window follows it and animates
 * value +/- variance) inside the real Aladin; one embedded Aladin for the class.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VarianceFrameTest {
  static final File DIR = new File("target/variance-test");
  static Aladin aladin;
  static QuickVizPlugin plugin;
  static QuickViz qv;
  static Variance2DFrame window;

  @BeforeClass
  public static void startAladin() throws Exception {
    DIR.mkdirs();
    // A MUSE-like file whose pixel (0,0) is NaN in every channel, as cube borders often are.
    float[][][] data = TestCubes.cube(false), variance = TestCubes.cube(true);
    for (int z = 0; z < TestCubes.NZ; z++)
      data[z][0][0] = variance[z][0][0] = Float.NaN;
    TestCubes.write(new File(DIR, "musenan.fits"), FitsFactory.hduFactory(new float[0]),
        TestCubes.hdu(data, "DATA"), TestCubes.hdu(variance, "STAT"));
    TestCubes.writeCube(new File(DIR, "cube.fits"), false);
    TestCubes.writeCube(new File(DIR, "var.fits"), true);
    aladin = Aladin.launch("-nosamp -noplugin -local -noreleasetest");
    for (String file : new String[] {"cube.fits", "var.fits", "musenan.fits"}) {
      aladin.execCommand("load " + new File(DIR, file).getAbsolutePath());
      aladin.execCommand("sync");
    }
    plugin = new QuickVizPlugin();
    plugin.setAladin(aladin);
    SwingUtilities.invokeAndWait(() -> {
      try {
        plugin.exec();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    for (Window w : Window.getWindows())
      if (w instanceof QuickViz && w.isDisplayable())
        qv = (QuickViz) w;
  }

  @AfterClass
  public static void stopQuickViz() throws Exception {
    SwingUtilities.invokeAndWait(() -> plugin.cleanup());
  }

  static <T> T poll(Callable<T> what) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end) {
      final Object[] r = new Object[1];
      SwingUtilities.invokeAndWait(() -> {
        try {
          r[0] = what.call();
        } catch (Exception e) {
          r[0] = null;
        }
      });
      if (r[0] != null && !Boolean.FALSE.equals(r[0]))
        return (T) r[0];
      Thread.sleep(100);
    }
    throw new AssertionError("timeout");
  }

  static <T extends Component> List<T> findAll(Container c, Class<T> type) {
    List<T> all = new ArrayList<T>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child))
        all.add(type.cast(child));
      if (child instanceof Container)
        all.addAll(findAll((Container) child, type));
    }
    return all;
  }

  static <T extends Window> T window(Class<T> type, String title) throws Exception {
    return poll(() -> {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle())))
          return type.cast(w);
      return null;
    });
  }

  /** Extracts pixel (1,1) of the cube with a click in Aladin (as Aladin fires it) and draws it in the panel. */
  @SuppressWarnings("unchecked")
  static void extract(String plane) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (QVListObject o : new ArrayList<QVListObject>(((QVListModel) qv.getQVList().getModel()).getObjects()))
        qv.remove(o);
    });
    aladin.execCommand("cview " + plane);
    aladin.execCommand("sync");
    final double[] c = aladin.getAladinData(plane).getCoord(2.3, 2.3);
    Field f = Aladin.class.getDeclaredField("VOObsPos");
    f.setAccessible(true);
    for (VOObserver o : (Vector<VOObserver>) f.get(aladin))
      SwingUtilities.invokeLater(() -> o.position(c[0], c[1]));
    poll(() -> ((QVListModel) qv.getQVList().getModel()).getObjects().get(0) instanceof QVSpectrum);
    SwingUtilities.invokeAndWait(() -> qv.getQVList().setSelectedIndex(0));
  }

  /** Mouse event with the left button at the panel place of that wavelength (nm). */
  static void mouse(int id, double nm) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      Panel panel = qv.getPanelManager().getPanel(0);
      panel.dispatchEvent(new MouseEvent(panel, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0
          : InputEvent.BUTTON1_DOWN_MASK, (int) Math.round(panel.spectralToPanel(nm)), panel.getHeight() / 2,
          1, false, MouseEvent.BUTTON1));
    });
  }

  /** The 0-based frame Aladin shows of the current cube. */
  static int aladinFrame() throws Exception {
    Field view = Aladin.class.getDeclaredField("view");
    view.setAccessible(true);
    Method current = view.get(aladin).getClass().getDeclaredMethod("getCurrentView");
    current.setAccessible(true);
    Object simple = current.invoke(view.get(aladin));
    Method frame = simple.getClass().getDeclaredMethod("getCurrentFrameIndex");
    frame.setAccessible(true);
    return (Integer) frame.invoke(simple);
  }

  /** The toolbar button of the window's action with that name. */
  static AbstractButton button(Container c, String name) {
    for (AbstractButton b : findAll(c, AbstractButton.class))
      if (b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME)))
        return b;
    return null;
  }

  static void press(String name) throws Exception {
    SwingUtilities.invokeAndWait(() -> button(window, name).doClick());
  }

  static String explanation() {
    for (JLabel l : findAll(window, JLabel.class))
      if (l.getText() != null && l.getText().startsWith("<html>"))
        return l.getText();
    return null;
  }

  static <T extends AbstractButton> T find(Container c, Class<T> type, String text) {
    for (T b : findAll(c, type))
      if (text.equals(b.getText()))
        return b;
    return null;
  }

  @SuppressWarnings("unchecked")
  static List<BufferedImage> frames() throws Exception {
    Field frames = Variance2DFrame.class.getDeclaredField("frames");
    frames.setAccessible(true);
    return new ArrayList<BufferedImage>((List<BufferedImage>) frames.get(window));
  }

  @Test
  public void a_cursorSelectsTheCubeFrame() throws Exception {
    extract("musenan[1]");
    // 506 nm is channel 3 (500 + 2 * 3), Aladin's frame 4 (0-based index 3).
    mouse(MouseEvent.MOUSE_PRESSED, 506.3);
    poll(() -> aladinFrame() == 3);
    mouse(MouseEvent.MOUSE_DRAGGED, 519.6);
    poll(() -> aladinFrame() == 10);
    // Beyond the spectral range: the last frame.
    mouse(MouseEvent.MOUSE_DRAGGED, 530);
    poll(() -> aladinFrame() == 11);
    mouse(MouseEvent.MOUSE_RELEASED, 530);
  }

  @Test
  public void b_varianceWindowAnimatesTheChosenFrame() throws Exception {
    extract("musenan[1]");
    SwingUtilities.invokeAndWait(() -> {
      for (JMenuItem item : findAll(qv.menuBar.viewMenu.getPopupMenu(), JMenuItem.class))
        if ("2D variance".equals(item.getText()))
          item.doClick();
    });
    window = window(Variance2DFrame.class, null);
    assertFalse(button(window, "Start").isEnabled());
    // The cursor on 506 nm: the window takes frame 4 and finds the STAT plane of the same file.
    mouse(MouseEvent.MOUSE_PRESSED, 506.3);
    mouse(MouseEvent.MOUSE_RELEASED, 506.3);
    poll(() -> explanation().contains("Variance plane musenan[2] found from FITS extensions"));
    assertTrue(button(window, "Start").isEnabled());
    press("Start");
    poll(() -> explanation().contains("Playing animation for the frame #4 of the plane musenan[1]"));
    List<BufferedImage> frames = frames();
    assertEquals(256 - 75, frames.size());
    // Pixel (0,0) is NaN; the range runs from pixel (0,1) minus 2 sigma to pixel (4,3) plus 2 sigma. Image
    // row 0 is the top row (y = 3). Pixel (2,2) is 222.5 +/- 2 * 1.58 in 11.27 .. 436.78.
    for (BufferedImage f : frames) {
      assertTrue(f.getRaster().getSample(4, 0, 0) > 240);
      assertTrue(f.getRaster().getSample(0, 2, 0) < 15);
      int middle = f.getRaster().getSample(2, 1, 0);
      assertTrue(middle >= 124 && middle <= 129);
    }
    // Duplicate: the copy gets the animated frames too.
    SwingUtilities.invokeLater(() -> button(window, "Duplicate").doClick());
    Variance2DReplicate copy = window(Variance2DReplicate.class, null);
    Variance2DPanel copyPanel = copy.getVariancePanel();
    poll(() -> frames.contains(copyPanel.getImage()));
    // Locked: the cursor moves Aladin's frame but the animation goes on with frame 4.
    SwingUtilities.invokeAndWait(() -> find(window, JCheckBox.class, "Lock").doClick());
    mouse(MouseEvent.MOUSE_PRESSED, 512);
    mouse(MouseEvent.MOUSE_RELEASED, 512);
    poll(() -> aladinFrame() == 6);
    assertTrue(explanation().contains("frame #4"));
    press("Stop");
    assertTrue(explanation().contains("Animation stopped for the frame #4 of the plane musenan[1]"));
    SwingUtilities.invokeAndWait(() -> {
      find(window, JCheckBox.class, "Lock").doClick();
      copy.dispose();
    });
  }

  @Test
  public void c_varianceWindowAsksForTheVariancePlane() throws Exception {
    extract("cube");
    mouse(MouseEvent.MOUSE_PRESSED, 504);
    mouse(MouseEvent.MOUSE_RELEASED, 504);
    poll(() -> explanation().contains("No variance plane is associated to cube"));
    assertFalse(button(window, "Start").isEnabled());
    SwingUtilities.invokeLater(() -> button(window, "Search for a variance plane").doClick());
    JDialog ask = window(JDialog.class, "Variance plane");
    SwingUtilities.invokeAndWait(() -> {
      findAll(ask, JComboBox.class).get(0).setSelectedItem("var");
      find(ask, JButton.class, "OK").doClick();
    });
    poll(() -> explanation().contains("Data plane: cube - Variance plane: var"));
    assertTrue(button(window, "Start").isEnabled());
    // Another frame of the same cube: the remembered connection gives the variance plane.
    mouse(MouseEvent.MOUSE_PRESSED, 510);
    mouse(MouseEvent.MOUSE_RELEASED, 510);
    poll(() -> aladinFrame() == 5);
    assertTrue(explanation().contains("Data plane: cube - Variance plane: var"));
    press("Start");
    poll(() -> explanation().contains("Playing animation for the frame #6 of the plane cube"));
    press("Stop");
    SwingUtilities.invokeAndWait(() -> window.dispose());
  }
}
