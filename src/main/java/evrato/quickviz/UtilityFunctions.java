package evrato.quickviz;

import java.awt.Desktop;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Static helper functions shared by the application.
 */
public final class UtilityFunctions {

  private UtilityFunctions() {}

  /**
   * Sets the large icon of an action (used by tool bar buttons), when the Swing version knows that
   * property.
   */
  public static void setLargeIconIfPossible(Action action, Icon icon) {
    try {
      action.putValue((String) Action.class.getField("LARGE_ICON_KEY").get(null), icon);
    } catch (Exception e) {
      // No large icon before Java 6.
    }
  }

  /**
   * Opens the url in the system browser.
   * 
   * @throws Exception
   *           if no browser could be started.
   */
  public static void openURL(String url) throws Exception {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
      Desktop.getDesktop().browse(new URI(url));
    else {
      // A browser started by xdg-open may run in the foreground: only an early failure counts.
      Process process = new ProcessBuilder("xdg-open", url).inheritIO().start();
      if (process.waitFor(2, TimeUnit.SECONDS) && process.exitValue() != 0)
        throw new Exception("The browser cannot be started for " + url);
    }
  }

  /**
   * Returns true if the dotted version number candidate (for example "1.51") is newer than
   * current; a missing number counts as 0.
   */
  public static boolean newerVersion(String candidate, String current) {
    if (candidate == null)
      return false;
    String[] a = candidate.trim().split("\\.");
    String[] b = current.trim().split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
      int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
      if (x != y)
        return x > y;
    }
    return false;
  }

  /**
   * Creates one instance of each concrete class of the package (sub packages excluded) that is a
   * sub type of type. The package is read from the directory or the jar holding this class.
   */
  public static <T> List<T> loadClasses(String packageName, Class<T> type) throws Exception {
    ClassLoader loader = UtilityFunctions.class.getClassLoader();
    String path = packageName.replace('.', '/');
    URL location = UtilityFunctions.class.getProtectionDomain().getCodeSource().getLocation();
    File source = new File(URLDecoder.decode(location.getPath(), "UTF-8"));

    List<String> names = new ArrayList<String>();
    if (source.isDirectory()) {
      String[] files = new File(source, path).list();
      if (files != null)
        for (String file : files)
          names.add(packageName + "." + file);
    } else {
      JarFile jar = new JarFile(source);
      try {
        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
          String name = e.nextElement().getName();
          if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0)
            names.add(name.replace('/', '.'));
        }
      } finally {
        jar.close();
      }
    }

    List<T> instances = new ArrayList<T>();
    for (String name : names) {
      if (!name.endsWith(".class") || name.contains("$"))
        continue;
      Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, loader);
      if (c != type && type.isAssignableFrom(c) && !c.isInterface()
          && !Modifier.isAbstract(c.getModifiers())) {
        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        instances.add(type.cast(constructor.newInstance()));
      }
    }
    return instances;
  }
}
