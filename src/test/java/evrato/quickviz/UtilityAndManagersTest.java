/*
 * Checks UtilityFunctions.loadClasses through a separate class loader built on a jar of the
 * compiled classes. It also checks three managers. ConnectionManager keeps one connection per
 * class on a plane and notifies its observers at once. UnitManager builds unit menus and selects
 * and enables entries without firing their actions. ThreadManager counts running ManagedThreads
 * and kills them. The connection and thread tests use shared instances and leave them as they
 * found them.
 */
package evrato.quickviz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cds.astro.Unit;

import evrato.quickviz.connections.Connection;
import evrato.quickviz.connections.ConnectionManager;
import evrato.quickviz.connections.ConnectionManagerListener;
import evrato.quickviz.connections.GuideConnection;
import evrato.quickviz.connections.VarianceConnection;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

/** Rules of the plug-in class loading helper and of the connection, unit and thread managers. */
public class UtilityAndManagersTest {

  /** Class names that loadClasses finds for type, through a plug-in style class loader. */
  private static TreeSet<String> load(ClassLoader loader, String type) throws Exception {
    // Loaded by reflection through the given loader, so the classes come from the jar copy rather
    // than from the test's own loader.
    Class<?> utility = loader.loadClass("evrato.quickviz.UtilityFunctions");
    List<?> instances = (List<?>) utility.getMethod("loadClasses", String.class, Class.class)
        .invoke(null, "evrato.quickviz", loader.loadClass("evrato.quickviz." + type));
    TreeSet<String> names = new TreeSet<String>();
    for (Object o : instances) {
      // Each instance must have been defined by the plug-in loader.
      assertSame(loader, o.getClass().getClassLoader());
      names.add(o.getClass().getSimpleName());
    }
    return names;
  }

  @Test
  public void loadClassesFindsTheConcreteClassesOfAJar() throws Exception {
    // A jar without directory entries, as a plug-in jar may be built.
    final Path classes = new File(UtilityFunctions.class.getProtectionDomain().getCodeSource()
        .getLocation().toURI()).toPath();
    File jar = File.createTempFile("quickviz", ".jar");
    jar.deleteOnExit();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        Stream<Path> files = Files.walk(classes)) {
      // Only regular files are added, so the jar has no directory entries; paths are made relative
      // and backslashes become the slashes a jar needs.
      for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace('\\', '/')));
        out.write(Files.readAllBytes(p));
      }
    }
    List<URL> urls = new ArrayList<URL>();
    urls.add(jar.toURI().toURL());
    // Adds the jars of the cds units, nom.tam FITS and jsamp libraries so that the loader can
    // resolve the plug-in classes' dependencies.
    for (Class<?> c : new Class<?>[] {Unit.class, nom.tam.fits.Fits.class,
        org.astrogrid.samp.Message.class})
      urls.add(c.getProtectionDomain().getCodeSource().getLocation());
    // With the platform loader as parent, the application classpath is out of reach, so QuickViz
    // classes can come only from the jar.
    try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]),
        ClassLoader.getPlatformClassLoader())) {
      // TreeSet sorts the simple names, so each expected list is in alphabetical order.
      assertEquals("[CubeExtraction, FrameMean, RGBColoredComposition, SelectedFrameMean]",
          load(loader, "FrameAlgorithm").toString());
      assertEquals("[SpectrumGaussianConvolution, SpectrumMean, SpectrumSum]",
          load(loader, "SpectrumAlgorithm").toString());
      assertEquals("[Cross, ErrorBar, ErrorCovering, Histogram, Line, SamplePoint]",
          load(loader, "VisualizationMode").toString());
    }
  }

  @Test
  public void connectionManagerKeepsOneConnectionPerClassAndNotifiesAtOnce() {
    ConnectionManager manager = ConnectionManager.getInstance();
    final List<String> events = new ArrayList<String>();
    ConnectionManagerListener observer = new ConnectionManagerListener() {
      public void connectionAdded(ConnectionManager m, int plane, Connection c) {
        // Records the plane and the connection's first plane; for example, adding
        // GuideConnection(70) on plane 7 gives "+7:70".
        events.add("+" + plane + ":" + c.getPlane(0));
      }

      public void connectionRemoved(ConnectionManager m, int plane, Connection c) {
        events.add("-" + plane + ":" + c.getPlane(0));
      }
    };
    manager.addConnectionObserver(observer);
    // Before anything is added, the position is -1 and the list is empty.
    assertEquals(-1, manager.getConnectionPosition(7, GuideConnection.class));
    assertTrue(manager.getConnections(7).isEmpty());

    manager.add(7, new GuideConnection(70));
    VarianceConnection none = new VarianceConnection(null);
    manager.add(7, none);
    // A second GuideConnection on the same plane first removes the old one (-7:70) and then adds
    // itself (+7:71), so there are four events.
    manager.add(7, new GuideConnection(71));
    assertEquals("[+7:70, +7:null, -7:70, +7:71]", events.toString());
    assertEquals(2, manager.getConnections(7).size());
    // Positions are looked up by connection class.
    int guide = manager.getConnectionPosition(7, GuideConnection.class);
    assertEquals(Integer.valueOf(71), manager.getConnections(7).get(guide).getPlane(0));
    int variance = manager.getConnectionPosition(7, VarianceConnection.class);
    assertNull(manager.getConnections(7).get(variance).getPlane(0));

    assertTrue(manager.remove(7, none));
    // Removing the same connection again returns false and sends no event, so the count stays at
    // 5.
    assertFalse(manager.remove(7, none));
    assertEquals(-1, manager.getConnectionPosition(7, VarianceConnection.class));
    assertEquals("-7:null", events.get(events.size() - 1));
    assertEquals(5, events.size());
    // The observer is removed because the manager is a shared instance.
    manager.removeConnectionObserver(observer);
  }

  @Test
  public void unitManagerMatchesUnitsBySymbol() throws Exception {
    final List<Unit> fired = new ArrayList<Unit>();
    // getUnitAction is overridden so that any fired action is recorded; selection and menu updates
    // are expected to fire none.
    UnitManager manager = new UnitManager("Units", null) {
      public UnitAction getUnitAction(Unit u) {
        return new UnitAction(u) {
          public void actionPerformed(ActionEvent e) {
            fired.add(unit);
          }
        };
      }
    };
    Unit nm = new Unit("nm");
    assertTrue(manager.addUnit("Wavelength", nm));
    assertTrue(manager.addUnit("Wavelength", "Angstrom"));
    assertTrue(manager.addUnit("Frequency", "MHz"));
    // AUTODETECT entries are refused for a duplicate nm and for null, so only the Wavelength and
    // Frequency submenus exist.
    assertFalse(manager.addUnit("AUTODETECT", new Unit("nm")));
    assertFalse(manager.addUnit("AUTODETECT", (Unit) null));
    assertEquals(2, manager.getItemCount());

    // The menu keeps a copy: changing the caller's unit changes no entry.
    nm.setValue(5);
    // Entries are reached by submenu index, then by position within it.
    JMenuItem nmItem = ((JMenu) manager.getItem(0)).getItem(0);
    JMenuItem angstrom = ((JMenu) manager.getItem(0)).getItem(1);
    JMenuItem mhz = ((JMenu) manager.getItem(1)).getItem(0);
    assertEquals("nm", nmItem.getText());

    // A unit that is in no menu cannot be selected.
    assertFalse(manager.selectUnit(new Unit("km/s")));
    assertTrue(manager.selectUnit(new Unit("Angstrom")));
    assertTrue(angstrom.isSelected());
    assertTrue(fired.isEmpty());

    // m can be converted to nm and Angstrom but not to MHz, so only the MHz entry is disabled.
    manager.updateMenuEntries(new Unit("m"));
    assertTrue(nmItem.isEnabled() && angstrom.isEnabled());
    assertFalse(mhz.isEnabled());
    // MHz becomes selected and is the only entry enabled.
    manager.updateMenuEntries(new Unit("MHz"));
    assertTrue(mhz.isSelected() && mhz.isEnabled());
    assertFalse(nmItem.isEnabled() || angstrom.isEnabled());
    assertTrue(fired.isEmpty());

    List<String> symbols = new ArrayList<String>();
    // The whole unit list must include the added symbols and repeat none of them.
    for (Unit u : UnitManager.getEntireUnitList())
      symbols.add(u.getUnit());
    assertTrue(symbols.toString(), symbols.containsAll(java.util.Arrays.asList("nm", "Angstrom", "MHz")));
    assertEquals(symbols.size(), new TreeSet<String>(symbols).size());
  }

  @Test
  public void threadManagerCountsRunningThreadsAndKillsThem() throws Exception {
    final CountDownLatch started = new CountDownLatch(2);
    List<ManagedThread> threads = new ArrayList<ManagedThread>();
    for (int i = 0; i < 2; i++)
      threads.add(new ManagedThread() {
        public void executeTask() throws Throwable {
          started.countDown();
          // Each thread loops until it is killed, calling hasBeenInterrupted every 5 ms.
          while (true) {
            hasBeenInterrupted();
            Thread.sleep(5);
          }
        }

        public void exceptionRaised(Throwable exception) {}
      });
    ThreadManager manager = ThreadManager.getInstance();
    // No thread is counted before any has started.
    assertEquals(0, manager.threadNumber());
    for (ManagedThread t : threads)
      t.start();
    // Waits until both tasks are running so that both are counted.
    started.await();
    assertEquals(2, manager.threadNumber());
    manager.killAll();
    // Each join is bounded to 5 seconds, so a thread that ignores the kill cannot hang the test.
    for (ManagedThread t : threads)
      t.join(5000);
    assertEquals(0, manager.threadNumber());
  }
}
