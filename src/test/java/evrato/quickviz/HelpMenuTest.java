/*
 * Runs a real QuickViz window against a stub HTTPS update server and a stub browser, and drives
 * the Help menu through the dialog and button helpers of HelpJobsGui. A class-wide setup makes the
 * certificate and trust store once. Each test then starts its own QuickViz, and the update tests
 * also start a server process that serves files from one shared folder. Tests rewrite that
 * folder's version file to change what the running server answers. tearDown stops the server and
 * disposes the windows, so the next test starts with none.
 */
package evrato.quickviz;

import static evrato.quickviz.HelpJobsGui.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help menu jobs: online pages in the browser, updates at start and from the menu, About box.
 * The update server is stubs/update_server.py over HTTPS, reached through -Djdk.net.hosts.file=stubs/hosts (pom.xml)
 * with a certificate made for viz-lab.example here and trusted through javax.net.ssl.trustStore; the
 * browser is stubs/browser, started by xdg-open through BROWSER, recording to STUB_BROWSER_LOG (pom.xml).
 */
public class HelpMenuTest {
  /**
   * Folder the update server serves, which also holds its key, certificate and trust store; it is
   * kept absolute because its paths are handed to child processes.
   */
  private static final File SERVED = new File("target/update-server").getAbsoluteFile();
  /**
   * The running server process, or null when none runs; stopServer resets it, so tearDown can call
   * it after any test.
   */
  private Process server;
  private QuickViz qv;

  /** A self-signed certificate for viz-lab.example, before the first HTTPS connection of this JVM. */
  @BeforeClass
  public static void makeCertificate() throws Exception {
    SERVED.mkdirs();
    File trust = new File(SERVED, "truststore.p12");
    // A store left by an earlier run is removed first, as keytool refuses to import under an alias
    // the store already holds.
    trust.delete();
    // -nodes leaves the private key unencrypted, so the server can load it without a passphrase;
    // the subjectAltName entry carries the host name that HTTPS host name checks compare against.
    run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=viz-lab.example",
        "-addext", "subjectAltName=DNS:viz-lab.example", "-keyout", new File(SERVED, "key.pem").getPath(),
        "-out", new File(SERVED, "cert.pem").getPath());
    run(System.getProperty("java.home") + "/bin/keytool", "-importcert", "-noprompt", "-alias", "viz-lab",
        "-file", new File(SERVED, "cert.pem").getPath(), "-keystore", trust.getPath(), "-storepass", "quickviz");
    // The default SSL context reads these properties once, when it is first built, so setting them
    // later would have no effect.
    System.setProperty("javax.net.ssl.trustStore", trust.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "quickviz");
  }

  private static void run(String... command) throws Exception {
    // Both commands log to one file and each start truncates it, so after a failure it holds only
    // the failing command's output; a nonzero exit fails with the command line as message.
    Process p = new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(new File("target/update-server-cert.log")).start();
    assertEquals(String.join(" ", command), 0, p.waitFor());
  }

  @After
  public void tearDown() throws Exception {
    stopServer();
    onEdt(() -> {
      for (Window w : Window.getWindows())
        if (w.isDisplayable() && !(w instanceof QuickViz))
          w.dispose();
      if (qv != null)
        qv.dispose();
    });
  }

  private void serve(String version) throws IOException {
    // checkForUpdatesFromTheMenu rewrites this file while the server runs and expects each check
    // to see the new version.
    Files.write(new File(SERVED, "version.txt").toPath(), (version + "\n").getBytes(StandardCharsets.US_ASCII));
  }

  /** Starts the stand-in update server, HTTPS on port 443; downloads go by 64 KiB every 0.1 s. */
  private void startServer(String version) throws Exception {
    serve(version);
    Files.write(new File(SERVED, "changelog.txt").toPath(),
        "<b>Version 1.51</b>\n<ul><li>faster spectra</li></ul>\n".getBytes(StandardCharsets.US_ASCII));
    server = new ProcessBuilder("python3", "stubs/update_server.py", SERVED.getPath(), "443", "0.1",
        new File(SERVED, "cert.pem").getPath(), new File(SERVED, "key.pem").getPath())
        .redirectErrorStream(true).redirectOutput(new File("target/update-server.log")).start();
    // Ready once a plain TCP connection to port 443 is accepted; the socket closes at once, and a
    // refused connection returns false so polling goes on for up to 10 s.
    waitFor("the update server", 10000, () -> {
      try (Socket s = new Socket("127.0.0.1", 443)) {
        return true;
      } catch (IOException e) {
        return false;
      }
    });
  }

  private void stopServer() throws InterruptedException {
    if (server != null) {
      server.destroy();
      server.waitFor();
      server = null;
    }
  }

  @Test
  public void updateAtStartDownloadsTheJarWithAProgressBar() throws Exception {
    startServer("1.51");
    // 640 KiB is ten 64 KiB chunks, so at one chunk per 0.1 s the download lasts about a second,
    // long enough for the progress dialog to show. Seed 5 gives the same bytes each run, and
    // random content makes a truncated or reordered copy fail the comparison.
    byte[] jar = new byte[640 * 1024];
    new Random(5).nextBytes(jar);
    Files.write(new File(SERVED, "QuickViz.jar").toPath(), jar);
    File target = new File("target/downloaded/QuickViz.jar").getAbsoluteFile();
    // Deleting the target first keeps a jar from an earlier run from passing the length and
    // content check.
    target.delete();
    target.getParentFile().mkdirs();

    qv = QuickViz.runDemoQuickViz(null);
    Dialog update = dialog("New QuickViz version (1.51) is available");
    assertTrue(textOf(update).contains("faster spectra"));
    click(button(update, "Ok"));

    Dialog chooser = dialog("File Name:");
    final JFileChooser fc = find(chooser, JFileChooser.class);
    onEdt(() -> fc.setSelectedFile(target));
    click(button(chooser, "Open"));

    dialog("Downloading new QuickViz version...");
    waitFor("the downloaded jar", 20000,
        () -> target.length() == jar.length && Arrays.equals(Files.readAllBytes(target.toPath()), jar));
  }

  @Test
  public void checkForUpdatesFromTheMenu() throws Exception {
    // No server at start: the check at start shows nothing.
    qv = QuickViz.runDemoQuickViz(null);
    // Two empty round trips through the event queue let the start-up events, and any events they
    // queue, run before the test checks that no dialog shows.
    onEdt(() -> {});
    onEdt(() -> {});
    for (Window w : Window.getWindows())
      assertFalse(w instanceof Dialog && w.isShowing());

    // Older and equal versions are up to date; 1.100 is newer than 1.50 (numbers, not text).
    startServer("1.49");
    clickHelpItem(qv, "Check for Updates");
    answer("Your version is up to date", "OK");
    serve("1.50");
    clickHelpItem(qv, "Check for Updates");
    answer("Your version is up to date", "OK");
    // 1.100 against 1.50 compares 100 with 50 as numbers, so it is newer; compared as text,
    // "1.100" would sort before "1.50".
    serve("1.100");
    clickHelpItem(qv, "Check for Updates");
    answer("New QuickViz version (1.100) is available", "Cancel");

    // With the server gone the connection is refused, and a check from the menu must report it,
    // unlike the silent check at start.
    stopServer();
    clickHelpItem(qv, "Check for Updates");
    answer("Cannot open the update URL", "OK");
  }

  @Test
  public void helpPagesOpenInTheBrowser() throws Exception {
    final File log = new File(System.getenv("STUB_BROWSER_LOG"));
    log.delete();
    qv = QuickViz.runDemoQuickViz(null);

    clickHelpItem(qv, "Online Help");
    // log.exists() is tested first because Files.readAllLines throws on a missing file, which
    // would end the polling with an exception.
    waitFor("the online help in the browser", 10000,
        () -> log.exists() && Files.readAllLines(log.toPath()).contains("http://viz-lab.example/help/index.php"));
    clickHelpItem(qv, "DAHLIA Project");
    waitFor("the project page in the browser", 10000,
        () -> Files.readAllLines(log.toPath()).contains("http://project-portal.example"));

    // A browser that fails: the stand-in cannot write its record into a folder.
    log.delete();
    // A folder at the log's path makes the stub browser fail, and QuickViz must then show a dialog
    // naming the help page it could not open.
    log.mkdir();
    try {
      clickHelpItem(qv, "Online Help");
      answer("http://viz-lab.example/help/index.php in your browser", "OK");
    } finally {
      log.delete();
    }
  }

  @Test
  public void aboutShowsReleaseDateAndCredits() throws Exception {
    qv = QuickViz.runDemoQuickViz(null);
    clickHelpItem(qv, "About...");
    String text = textOf(dialog("Current release"));
    assertTrue(text, text.contains("1.50") && text.contains("10/01/2012")
        && text.contains("A. Martin, B. Keller, C. Novak"));
    answer("Current release", "OK");
  }
}
