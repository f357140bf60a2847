package evrato.quickviz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cds.aladin.Aladin;
import cds.aladin.AladinData;
import cds.aladin.Obj;
import cds.astro.Unit;
import cds.tools.VOObserver;
import evrato.quickviz.connections.ConnectionManager;
import evrato.quickviz.connections.VarianceConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The plug-in inside the real Aladin: one embedded Aladin for the whole class; the
 * observer callbacks are fired through Aladin's own observer lists, as Aladin fires them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AladinPluginTest {
  static final File DIR = new File("target/aladin-test");
  static Aladin aladin;
  static QuickVizPlugin plugin;
  static QuickViz qv;
  static List<String> stackAtStart;

  @BeforeClass
  @SuppressWarnings("unchecked")
  public static void startAladin() throws Exception {
    DIR.mkdirs();
    TestCubes.writeCube(new File(DIR, "cube.fits"), false);
    TestCubes.writeCube(new File(DIR, "var.fits"), true);
    TestCubes.writeMuse(new File(DIR, "muse.fits"));
    // Aladin's command thread reads script commands from stdin, here surefire's channel, where it
    // would block and leave queued commands waiting: an idle stdin, as a user's terminal.
    System.setIn(new ByteArrayInputStream(new byte[0]));
    aladin = Aladin.launch("-nosamp -noplugin -local -noreleasetest");
    plugin = new QuickVizPlugin();
    plugin.setAladin(aladin);
    // Registered as Aladin registers the plug-ins it finds, so that its quit calls cleanup.
    Object plugins = field(aladin, "plugins");
    ((Vector<Object>) field(plugins, "plugs")).add(plugin);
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
    stackAtStart = Arrays.asList(aladin.getAladinStack());
    // Loaded after the start, as users often do: Aladin drops the still empty catalog plane.
    load("cube.fits");
    load("var.fits");
    load("muse.fits");
  }

  static void load(String file) {
    aladin.execCommand("load " + new File(DIR, file).getAbsolutePath());
    aladin.execCommand("sync");
  }

  /** Polls on the test thread: Aladin's own commands may hold the Swing thread for a while. */
  static <T> T poll(Callable<T> what) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      Object r = null;
      try {
        r = what.call();
      } catch (Exception e) {
        r = null;
      }
      if (r != null && !Boolean.FALSE.equals(r))
        return (T) r;
      Thread.sleep(100);
    }
    throw new AssertionError("timeout");
  }

  @SuppressWarnings("unchecked")
  static Vector<VOObserver> observers(String field) throws Exception {
    Field f = Aladin.class.getDeclaredField(field);
    f.setAccessible(true);
    return (Vector<VOObserver>) f.get(aladin);
  }

  /** A click with the select tool at the upper right quarter of 0-based pixel (i, j) of plane. */
  static void click(String plane, int i, int j) throws Exception {
    aladin.execCommand("cview " + plane);
    aladin.execCommand("sync");
    final double[] c = poll(() -> aladin.getAladinData(plane).getCoord(i + 1.3, j + 1.3));
    final Vector<VOObserver> obs = observers("VOObsPos");
    SwingUtilities.invokeLater(() -> {
      for (VOObserver o : obs)
        o.position(c[0], c[1]);
    });
  }

  static List<QVListObject> objects() {
    return ((QVListModel) qv.getQVList().getModel()).getObjects();
  }

  /** The finished spectrum of that name, once its reader has ended. */
  static SpectrumModel spectrum(String name) throws Exception {
    return poll(() -> {
      for (QVListObject o : objects())
        if (o instanceof QVSpectrum && o.toString().equals(name))
          return ((QVSpectrum) o).getSpectrumView().getSpectrumModel();
      return null;
    });
  }

  static void assertColumn(SpectrumModel s, int i, int j, boolean variance) throws Exception {
    assertEquals(TestCubes.NZ, s.length());
    for (int z = 0; z < TestCubes.NZ; z++)
      assertEquals(TestCubes.data(i, j, z), s.get(z), 1e-4);
    assertEquals(500.0, s.indexToSpectral(0), 1e-9);
    assertEquals(502.0, s.indexToSpectral(1), 1e-9);
    assertEquals(variance, s.hasVariance());
    if (variance)
      for (int z = 0; z < TestCubes.NZ; z++)
        assertEquals(TestCubes.variance(i, j, z), s.getVariance(z), 1e-4);
  }

  static JDialog dialog(String title) throws Exception {
    return poll(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
          return (JDialog) w;
      return null;
    });
  }

  static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null || (child instanceof AbstractButton
          && text.equals(((AbstractButton) child).getText()))))
        return type.cast(child);
      if (child instanceof Container) {
        T found = find((Container) child, type, text);
        if (found != null)
          return found;
      }
    }
    return null;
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

  static void press(Container c, String button) throws Exception {
    SwingUtilities.invokeAndWait(() -> find(c, AbstractButton.class, button).doClick());
  }

  static void clearList() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (QVListObject o : new ArrayList<QVListObject>(objects()))
        qv.remove(o);
    });
  }

  @Test
  public void a_pluginStartsInAladin() throws Exception {
    assertNotNull(qv);
    assertTrue(qv.isVisible());
    assertTrue(plugin.isRunning());
    assertEquals("quickviz", plugin.scriptCommand());
    assertEquals("QuickViz", plugin.menu());
    assertTrue(stackAtStart.contains(Catalog.NAME));
    assertTrue(qv.menuBar.modeMenu.isEnabled());
    SwingUtilities.invokeAndWait(() -> qv.menuBar.viewMenu.doClick());
    assertTrue(qv.menuBar.viewMenu.openVarianceVisualization.isEnabled());
    SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    assertTrue(observers("VOObsPos").size() > 0);
  }

  @Test
  public void b_clickExtractsThePixelSpectrum() throws Exception {
    clearList();
    // Single extraction: "Current", replaced by the next click.
    click("cube", 3, 2);
    assertColumn(spectrum("Current"), 3, 2, false);
    // The first extraction is selected, drawn and marked in the catalog plane, made again since
    // Aladin dropped it.
    poll(() -> qv.getQVList().getSelectedIndex() == 0 && qv.getPanel(-1).getPainter()
        .getPanelObjects().contains(((QVSpectrum) objects().get(0)).getSpectrumView()));
    poll(() -> sources().equals(Arrays.asList("Current*")));
    click("cube", 4, 3); // last column and row
    poll(() -> objects().size() == 1 && ((QVSpectrum) objects().get(0)).getSpectrumView()
        .getSpectrumModel().get(0) == (float) TestCubes.data(4, 3, 0));
    assertColumn(spectrum("Current"), 4, 3, false);
    // Single extraction off: "<label> (x,y)", kept beside the others.
    qv.menuBar.modeMenu.monoMode.setSelected(false);
    click("cube", 0, 1);
    assertColumn(spectrum("cube (0,1)"), 0, 1, false);
    assertEquals(2, objects().size());
    qv.menuBar.modeMenu.monoMode.setSelected(true);
  }

  @Test
  public void c_varianceIsReadFromTheMuseOrTheChosenPlane() throws Exception {
    SwingUtilities.invokeAndWait(() -> qv.menuBar.modeMenu.varianceMode.doClick());
    assertTrue(qv.isVarianceModeActive());
    clearList();
    // MUSE file: the STAT plane of the same file is found by its EXTNAME.
    click("muse[1]", 2, 1);
    assertColumn(spectrum("Current"), 2, 1, true);
    // A click on the RECIMA image extracts from the DATA cube of the same file.
    clearList();
    click("muse[3]", 1, 3);
    assertColumn(spectrum("Current"), 1, 3, true);
    // Other files: the variance plane is chosen in the dialog, then remembered.
    clearList();
    click("cube", 1, 2);
    JDialog ask = dialog("Variance plane");
    SwingUtilities.invokeAndWait(() -> find(ask, JComboBox.class, null).setSelectedItem("var"));
    press(ask, "OK");
    assertColumn(spectrum("Current"), 1, 2, true);
    clearList();
    click("cube", 2, 3);
    assertColumn(spectrum("Current"), 2, 3, true);
    SwingUtilities.invokeAndWait(() -> qv.menuBar.modeMenu.normalMode.doClick());
  }

  static List<String> sources() throws Exception {
    List<String> names = new ArrayList<String>();
    AladinData catalog = aladin.getAladinData(Catalog.NAME);
    for (Obj o : Arrays.copyOf(catalog.seeObj(), catalog.getNbObj()))
      names.add(o.id + (o.isSelected() ? "*" : ""));
    return names;
  }

  /** Right-click on the list row, then the popup item. */
  static void popup(int row, String item) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      QVList list = qv.getQVList();
      Rectangle r = list.getCellBounds(row, row);
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
          r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
    });
    JMenuItem menuItem = poll(() -> {
      for (Window w : Window.getWindows())
        for (JMenuItem i : findAll(w, JMenuItem.class))
          if (i.isShowing() && item.equals(i.getText()) && i.getParent() instanceof JPopupMenu
              && ((JPopupMenu) i.getParent()).getInvoker() == qv.getQVList())
            return i;
      return null;
    });
    SwingUtilities.invokeLater(() -> menuItem.doClick());
  }

  @Test
  public void d_catalogFollowsTheList() throws Exception {
    clearList();
    qv.menuBar.modeMenu.monoMode.setSelected(false);
    click("cube", 1, 1);
    spectrum("cube (1,1)");
    click("cube", 3, 2);
    spectrum("cube (3,2)");
    double[] c = aladin.getAladinData("cube").getCoord(3 + 1.3, 2 + 1.3);
    Obj source = aladin.getAladinData(Catalog.NAME).seeObj()[1];
    assertEquals(c[0], source.raj, 1e-9);
    assertEquals(c[1], source.dej, 1e-9);
    SwingUtilities.invokeAndWait(() -> qv.getQVList().setSelectedIndex(0));
    assertEquals(Arrays.asList("cube (1,1)*", "cube (3,2)"), sources());
    popup(1, "Rename");
    JDialog rename = dialog("Rename a spectrum");
    SwingUtilities.invokeAndWait(() -> find(rename, JTextField.class, null).setText("Star A"));
    press(rename, "OK");
    poll(() -> sources().contains("Star A*"));
    assertEquals(Arrays.asList("cube (1,1)", "Star A*"), sources());
    popup(0, "Delete");
    poll(() -> sources().size() == 1);
    assertEquals(Arrays.asList("Star A"), sources());
    qv.menuBar.modeMenu.monoMode.setSelected(true);
  }

  /** Fires the MEASURE callback for the first object of the drawing plane, as Aladin does it. */
  static void measure(Obj circle) throws Exception {
    Field planField = AladinData.class.getDeclaredField("plan");
    planField.setAccessible(true);
    Object plan = planField.get(aladin.getAladinData("Drawing"));
    Method send = Class.forName("cds.aladin.PlanTool").getDeclaredMethod("sendMesureObserver",
        Obj.class, boolean.class);
    send.setAccessible(true);
    SwingUtilities.invokeLater(() -> {
      try {
        send.invoke(plan, circle, true);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  @Test
  public void e_photometryCircleGivesTheMeanSpectrum() throws Exception {
    clearList();
    aladin.execCommand("cview cube");
    // Centre on the corner shared by pixels (1,1), (2,1), (1,2), (2,2); radius 0.8 pixel.
    AladinData cube = aladin.getAladinData("cube");
    double[] c = cube.getCoord(2.5, 2.5);
    aladin.execCommand("draw phot(" + c[0] + "," + c[1] + ",0.8\")");
    aladin.execCommand("sync");
    Obj circle = aladin.getAladinData("Drawing").seeObj()[0];
    measure(circle);
    SpectrumModel mean = spectrum("Current (averaged)");
    for (int z = 0; z < TestCubes.NZ; z++)
      assertEquals((TestCubes.data(1, 1, z) + TestCubes.data(2, 2, z)) / 2, mean.get(z), 1e-4);
    // Moved onto the centre of pixel (3,2): only that pixel is inside.
    c = cube.getCoord(4, 3);
    circle.raj = c[0];
    circle.dej = c[1];
    measure(circle);
    poll(() -> objects().size() == 1 && objects().get(0) instanceof QVSpectrum && ((QVSpectrum) objects()
        .get(0)).getSpectrumView().getSpectrumModel().get(0) == (float) TestCubes.data(3, 2, 0));
    mean = spectrum("Current (averaged)");
    for (int z = 0; z < TestCubes.NZ; z++)
      assertEquals(TestCubes.data(3, 2, z), mean.get(z), 1e-4);
    aladin.execCommand("rm Drawing");
  }

  /** Opens Algorithms > Frame algorithms, checks that the item is enabled and clicks it. */
  static void frameAlgorithm(String name) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      JMenu menu = qv.menuBar.algorithmMenu.frameAlgorithmMenu;
      menu.setSelected(true);
      for (Component c : menu.getMenuComponents())
        if (c instanceof JMenuItem && name.equals(((JMenuItem) c).getText())) {
          assertTrue(name, c.isEnabled());
          ((JMenuItem) c).doClick();
        }
      menu.setSelected(false);
    });
    // Aladin is left alone while the algorithm builds its planes.
    if (!name.equals("Cube extraction"))
      poll(() -> ThreadManager.getInstance().threadNumber() == 0);
  }

  /** Selection ranges (nm) on the selected panel; channel z is at 500 + 2 z nm. */
  static void selectRanges(double... bounds) throws Exception {
    Unit nm = new Unit("nm");
    SwingUtilities.invokeAndWait(() -> {
      Panel panel = qv.getPanel(-1);
      CalibratedSelection selection = panel.getPainter().getSelection();
      if (selection == null)
        panel.addObject(selection = new CalibratedSelection(), false);
      selection.clear();
      for (int i = 0; i < bounds.length; i += 2)
        selection.add(bounds[i], bounds[i + 1], nm);
    });
  }

  static double mean(int x, int y, int from, int to) {
    double sum = 0;
    for (int z = from; z <= to; z++)
      sum += TestCubes.data(x, y, z);
    return sum / (to - from + 1);
  }

  /** Waits for an image plane, then checks every pixel against the mean of channels from..to. */
  static void assertMeanImage(String label, int from, int to) throws Exception {
    // The plane exists before its pixels are set: waits for the value of the last pixel.
    int w = TestCubes.NX - 1, h = TestCubes.NY - 1;
    AladinData image = poll(() -> {
      AladinData d = aladin.getAladinData(label);
      return Math.abs(d.getPixel(w, h) - mean(w, h, from, to)) < 1e-3 ? d : null;
    });
    for (int x = 0; x < TestCubes.NX; x++)
      for (int y = 0; y < TestCubes.NY; y++)
        assertEquals(label, mean(x, y, from, to), image.getPixel(x, y), 1e-3);
  }

  @Test
  public void f_frameAlgorithmsMakeImagesFromTheCube() throws Exception {
    clearList();
    qv.menuBar.modeMenu.monoMode.setSelected(false);
    click("cube", 2, 1);
    spectrum("cube (2,1)");
    // Frame Mean over channels 2..4; a click on the image extracts from the cube.
    selectRanges(503, 509);
    frameAlgorithm("Mean");
    assertMeanImage("Mean-cube-0", 2, 4);
    click("Mean-cube-0", 4, 0);
    assertColumn(spectrum("cube (4,0)"), 4, 0, false);
    SwingUtilities.invokeAndWait(() -> qv.getQVList().setSelectedIndex(0));
    // Mean by selection: one image per range.
    selectRanges(503, 509, 513, 517);
    frameAlgorithm("Mean by selection");
    assertMeanImage("SelMean-cube-0", 2, 4);
    assertMeanImage("SelMean-cube-1", 7, 8);
    qv.menuBar.modeMenu.monoMode.setSelected(true);
  }

  @Test
  public void g_rgbComposition() throws Exception {
    // Three ranges: a folder with Red, Green, Blue and the RGB plane.
    selectRanges(499, 503, 505, 509, 511, 517);
    frameAlgorithm("RGB Composition");
    poll(() -> Arrays.asList(aladin.getAladinStack()).contains("RGB-0"));
    assertMeanImage("Red-0", 0, 1);
    assertMeanImage("Green-0", 3, 4);
    assertMeanImage("Blue-0", 6, 8);
    assertEquals("Folder", aladin.getAladinData("RGB-cube-0").getPlaneType());
  }

  @Test
  public void h_cubeExtractionLoadsBackAsACube() throws Exception {
    // One range, channels 2..4, written to the file chosen in the dialog.
    File sub = new File(DIR, "sub.fits").getAbsoluteFile();
    sub.delete();
    selectRanges(503, 509);
    frameAlgorithm("Cube extraction");
    JDialog export = dialog("Export");
    SwingUtilities.invokeAndWait(() -> {
      JFileChooser chooser = find(export, JFileChooser.class, null);
      chooser.setSelectedFile(sub);
      chooser.approveSelection();
    });
    AladinData cube = poll(() -> {
      AladinData d = aladin.getAladinData("sub");
      return d.isReady() ? d : null;
    });
    assertEquals("Image/Cube", cube.getPlaneType());
    assertEquals(3, cube.getDepth());
    // The written file is closed.
    for (File fd : new File("/proc/self/fd").listFiles())
      assertNotEquals(sub.getCanonicalPath(), fd.getCanonicalPath());
    Hashtable<?, ?> keys = cube.seeFitsKeys();
    assertEquals("3", keys.get("NAXIS3").toString().trim());
    // Logical values, not the strings 'T'.
    assertEquals("T", keys.get("SIMPLE").toString().trim());
    assertEquals("T", keys.get("EXTEND").toString().trim());
    assertEquals(504.0, Double.parseDouble(keys.get("CRVAL3").toString()), 1e-9);
    assertEquals(2.0, Double.parseDouble(keys.get("CDELT3").toString()), 1e-9);
    assertEquals("nm", FITSHeaderManagement.formatFitsStringValue(keys.get("CUNIT3").toString()));
    double[][][] values = cube.getCube(0, 0, 0, TestCubes.NX, TestCubes.NY, 3);
    for (int x = 0; x < TestCubes.NX; x++)
      for (int y = 0; y < TestCubes.NY; y++)
        for (int z = 0; z < 3; z++)
          assertEquals(TestCubes.data(x, y, z + 2), values[x][y][z], 1e-4);
  }

  static Object field(Object target, String name) throws Exception {
    Field f = target.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(target);
  }

  /** The 0-based frame shown by Aladin's current view. */
  static int aladinFrame() throws Exception {
    Object view = field(aladin, "view");
    Method getView = view.getClass().getDeclaredMethod("getCurrentView");
    getView.setAccessible(true);
    Object current = getView.invoke(view);
    Method index = current.getClass().getDeclaredMethod("getCurrentFrameIndex");
    index.setAccessible(true);
    return (Integer) index.invoke(current);
  }

  /** Extracts one spectrum of plane and shows it alone in the panel. */
  static void showSpectrum(String plane, int i, int j) throws Exception {
    clearList();
    click(plane, i, j);
    spectrum("Current");
    SwingUtilities.invokeAndWait(() -> qv.getQVList().setSelectedIndex(0));
  }

  /** Mouse event of the cursor tool (left button) at a wavelength (nm) of the selected panel. */
  static void cursor(int id, double nm) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      Panel panel = qv.getPanel(-1);
      panel.dispatchEvent(new MouseEvent(panel, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0
          : InputEvent.BUTTON1_DOWN_MASK, (int) Math.round(panel.spectralToPanel(nm)),
          panel.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
    });
  }

  @Test
  public void i_cursorSelectsTheAladinFrame() throws Exception {
    showSpectrum("cube", 2, 1);
    cursor(MouseEvent.MOUSE_PRESSED, 510);
    poll(() -> aladinFrame() == 5);
    cursor(MouseEvent.MOUSE_DRAGGED, 520);
    poll(() -> aladinFrame() == 10);
    cursor(MouseEvent.MOUSE_RELEASED, 520);
  }

  static AbstractButton button(Container c, String name) {
    for (AbstractButton b : findAll(c, AbstractButton.class))
      if (name.equals(b.getText()) || (b.getAction() != null
          && name.equals(b.getAction().getValue(Action.NAME))))
        return b;
    return null;
  }

  @Test
  public void j_varianceWindowAnimatesTheChosenFrame() throws Exception {
    SwingUtilities.invokeAndWait(() -> qv.menuBar.viewMenu.openVarianceVisualization.actionPerformed(null));
    Variance2DFrame window = poll(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof Variance2DFrame && w.isShowing())
          return (Variance2DFrame) w;
      return null;
    });
    // The frame chosen with the cursor on a MUSE spectrum; STAT is found by its EXTNAME.
    showSpectrum("muse[1]", 2, 1);
    cursor(MouseEvent.MOUSE_PRESSED, 510);
    cursor(MouseEvent.MOUSE_RELEASED, 510);
    poll(() -> (Integer) field(window, "frameIndex") == 6);
    assertTrue(button(window, "Start").isEnabled());
    SwingUtilities.invokeAndWait(() -> button(window, "Start").doClick());
    // Frames of value +/- variance; pixel (0,0) is NaN in the data, the others are not black.
    List<?> frames = poll(() -> {
      List<?> f = (List<?>) field(window, "frames");
      return f.size() > 0 ? new ArrayList<Object>(f) : null;
    });
    int lit = 0;
    for (Object f : frames)
      for (int x = 1; x < TestCubes.NX; x++)
        lit += ((BufferedImage) f).getRaster().getSample(x, 0, 0) != 0 ? 1 : 0;
    assertTrue(lit > 0);
    // Lock keeps the frame; Duplicate adds a panel.
    SwingUtilities.invokeAndWait(() -> button(window, "Lock").doClick());
    cursor(MouseEvent.MOUSE_PRESSED, 520);
    cursor(MouseEvent.MOUSE_RELEASED, 520);
    assertEquals(6, field(window, "frameIndex"));
    SwingUtilities.invokeAndWait(() -> button(window, "Lock").doClick());
    SwingUtilities.invokeAndWait(() -> button(window, "Duplicate").doClick());
    poll(() -> ((List<?>) field(window, "variancePanels")).size() == 2);
    // A plane with no variance: "Search for a variance plane" asks for one.
    showSpectrum("var", 1, 1);
    cursor(MouseEvent.MOUSE_PRESSED, 504);
    cursor(MouseEvent.MOUSE_RELEASED, 504);
    poll(() -> (Integer) field(window, "frameIndex") == 3);
    assertFalse(button(window, "Start").isEnabled());
    SwingUtilities.invokeLater(() -> button(window, "Search for a variance plane").doClick());
    JDialog ask = dialog("Variance plane");
    SwingUtilities.invokeAndWait(() -> find(ask, JComboBox.class, null).setSelectedItem("cube"));
    press(ask, "OK");
    poll(() -> button(window, "Start").isEnabled());
    // After a run, another variance plane linked to "var" gives new frames at the next start.
    SwingUtilities.invokeAndWait(() -> button(window, "Start").doClick());
    Object first = poll(() -> field(window, "computeAnimation").equals(false)
        ? ((List<?>) field(window, "frames")).get(0) : null);
    SwingUtilities.invokeAndWait(() -> button(window, "Stop").doClick());
    int var = aladin.getAladinData("var").getPlaneHashCode();
    ConnectionManager.getInstance().add(var, new VarianceConnection(var));
    SwingUtilities.invokeAndWait(() -> button(window, "Start").doClick());
    poll(() -> field(window, "computeAnimation").equals(false) && ((List<?>) field(window, "frames")).get(0) != first);
    SwingUtilities.invokeAndWait(() -> window.dispose());
  }

  @Test
  public void z_quitDisposesTheWindowAndRemovesTheCatalog() throws Exception {
    clearList();
    qv.menuBar.modeMenu.monoMode.setSelected(false);
    for (int i = 0; i < 4; i++) {
      click("cube", i, i);
      spectrum("cube (" + i + "," + i + ")");
    }
    File settings = new File(System.getProperty("user.home"), ".quickviz/qvsettings.xml");
    settings.delete();
    // Aladin's quit as a script command: cleanup runs on that thread, which holds Aladin's
    // Command lock, while the list is still full.
    Thread quit = new Thread(() -> aladin.execCommand("quit"));
    quit.start();
    quit.join(60000);
    assertFalse("quit hangs", quit.isAlive());
    assertTrue(settings.exists());
    assertFalse(plugin.isRunning());
    assertFalse(qv.isDisplayable());
    poll(() -> !Arrays.asList(aladin.getAladinStack()).contains(Catalog.NAME));
    assertTrue(observers("VOObsPos").isEmpty());
  }
}
