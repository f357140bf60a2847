/*
 * Drives a demo QuickViz window against a real SAMP hub and a snooper client, each run as a child
 * JVM. The test checks that the list popup's "Send to SPLAT" entry is enabled only once a client
 * named "splat" is registered. It then checks that clicking the entry delivers a
 * spectrum.load.ssa-generic message whose URL serves a FITS binary table matching the spectrum.
 * The hub, snooper and window are kept in fields so tearDown can stop both processes and dispose
 * the window on the event thread.
 */
package evrato.quickviz;

import static evrato.quickviz.HelpJobsGui.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;

import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.client.HubConnection;
import org.junit.After;
import org.junit.Test;

/**
 * List popup > Send to SPLAT, with jsamp's own hub and its snooper registered as "splat" (separate JVMs that
 * find each other through the lockfile <user.home>/.samp).
 */
public class SendToSplatTest {
  /**
   * The snooper's merged output goes here, and the test polls this file to see the message it
   * received.
   */
  private static final File SNOOPER_LOG = new File("target/snooper.log").getAbsoluteFile();
  private Process hub, snooper;
  private QuickViz qv;

  @After
  public void tearDown() throws Exception {
    // The snooper is stopped before the hub, and waitFor blocks until each child has exited, so
    // neither JVM outlives the test.
    for (Process p : new Process[] {snooper, hub})
      if (p != null) {
        p.destroy();
        p.waitFor();
      }
    onEdt(() -> {
      // Closes any popup left open by sendToSplatItem before the window is disposed.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      if (qv != null)
        qv.dispose();
    });
  }

  /** Starts "java -cp jsamp.jar org.astrogrid.samp.JSamp args" with this test's home. */
  private static Process jsamp(File out, String... args) throws Exception {
    // Finds the jsamp jar from the code source of HubConnection, so the child JVMs run the same
    // jsamp classes as the test's classpath.
    String jar = new File(HubConnection.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    // Five fixed words come before the caller's arguments; for example "snooper", "-clientname",
    // "splat" gives an eight-element command.
    String[] command = new String[args.length + 5];
    command[0] = System.getProperty("java.home") + "/bin/java";
    // Gives the child this JVM's home, so the hub writes its lockfile where the test waits for it
    // and where DefaultClientProfile looks.
    command[1] = "-Duser.home=" + System.getProperty("user.home");
    command[2] = "-cp";
    command[3] = jar;
    command[4] = "org.astrogrid.samp.JSamp";
    System.arraycopy(args, 0, command, 5, args.length);
    // Stderr is merged into stdout and both go to the given file, so the snooper's log also
    // records what it received.
    return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
  }

  /** Right-clicks the list row as a user does and returns the popup's "Send to SPLAT" item. */
  private AbstractButton sendToSplatItem(final int row) throws Exception {
    // A one-element array lets the lambda that runs on the event thread hand the button back to
    // this thread.
    final AbstractButton[] item = new AbstractButton[1];
    onEdt(() -> {
      // Clears any earlier popup so that element 0 of the selected path below is the popup opened
      // by this press.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      QVList list = qv.getQVList();
      Rectangle cell = list.getCellBounds(row, row);
      // A button-3 press flagged as a popup trigger, 5 pixels inside the row's cell, is expected
      // to open the popup before this task returns.
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
          InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
      JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
      item[0] = button(popup, "Send to SPLAT");
    });
    return item[0];
  }

  @Test
  public void sendToSplatWritesAFitsTableAndNotifiesTheHub() throws Exception {
    // The old lockfile is deleted so that the wait below sees the new hub's lockfile rather than a
    // stale one.
    File lockfile = new File(System.getProperty("user.home"), ".samp");
    lockfile.delete();
    hub = jsamp(new File("target/hub.log"), "hub", "-mode", "no-gui", "-profiles", "std");
    waitFor("the SAMP hub", 20000, () -> lockfile.exists());
    qv = QuickViz.runDemoQuickViz(null);
    // An empty task on the event thread waits until the events queued while the demo started have
    // run.
    onEdt(() -> {});

    // A hub without SPLAT, with a client without a name (as another QuickViz): the entry is disabled. The red
    // spectrum (row 3) is right-clicked alone.
    DefaultClientProfile.getProfile().register();
    assertFalse(sendToSplatItem(3).isEnabled());
    snooper = jsamp(SNOOPER_LOG, "snooper", "-clientname", "splat");
    // Each poll reopens the popup, so the entry's enabled state is read again after the snooper
    // has registered.
    waitFor("SPLAT on the hub", 20000, () -> sendToSplatItem(3).isEnabled());
    click(sendToSplatItem(3));

    // Captures the first quoted value that follows "url": in the snooper's log.
    final Pattern url = Pattern.compile("\"url\": \"([^\"]+)\"");
    // Rereads the whole log on each poll until a url appears in it.
    waitFor("the message at SPLAT", 20000, () -> url.matcher(new String(Files.readAllBytes(SNOOPER_LOG.toPath()))).find());
    String received = new String(Files.readAllBytes(SNOOPER_LOG.toPath()));
    assertTrue(received.contains("\"samp.mtype\": \"spectrum.load.ssa-generic\""));
    Matcher m = url.matcher(received);
    m.find();
    // The message's "name" parameter must be the same string as its URL.
    assertTrue(received.contains("\"name\": \"" + m.group(1) + "\""));

    // The model of row 3 is the reference for the expected flux column.
    SpectrumModel model = ((QVSpectrum) qv.getQVList().getModel().getElementAt(3)).getSpectrumView().getSpectrumModel();
    try (InputStream in = new URL(m.group(1)).openStream()) {
      // HDU 1 is the first extension after the primary HDU, where the binary table is expected.
      BinaryTableHDU table = (BinaryTableHDU) new Fits(in).getHDU(1);
      assertEquals("FLUX", table.getColumnName(0));
      assertEquals("WAVELENGTH", table.getColumnName(1));
      assertEquals("ct", table.getHeader().getStringValue("TUNIT1"));
      assertEquals("nm", table.getHeader().getStringValue("TUNIT2"));
      double[] flux = (double[]) table.getColumn(0);
      double[] wavelength = (double[]) table.getColumn(1);
      assertEquals(model.length(), flux.length);
      for (int i = 0; i < flux.length; i++) {
        assertEquals(model.get(i), flux[i], 0);
        // The expected wavelength grows from 100 nm by 10 nm per sample; for example, sample 3 is
        // at 130 nm.
        assertEquals(100 + 10 * i, wavelength[i], 1e-9);
      }
    }
  }
}
