package evrato.quickviz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the QuickViz window as a user does: menus, keys, mouse events on the panels and the
 * modal dialogs they open. Shared by the job tests.
 */
final class GuiDriver {
  private GuiDriver() {}

  /** Starts the standalone program with its demo spectra and waits until the four rows are in. */
  static QuickViz startDemo() throws Exception {
    final AtomicReference<QuickViz> ref = new AtomicReference<QuickViz>();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          ref.set(QuickViz.runDemoQuickViz(null));
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    final QuickViz qv = ref.get();
    waitFor("demo spectra", new Callable<Boolean>() {
      public Boolean call() {
        return qv.getQVList().getModel().getSize() == 4 && qv.getPanel(0).isShowing();
      }
    });
    idle();
    return qv;
  }

  /** Closes every window left (dialogs first), without the exit confirmation. */
  static void closeAll(final QuickViz qv) throws Exception {
    edt(new Runnable() {
      public void run() {
        for (Window w : Window.getWindows())
          if (w instanceof Dialog)
            w.dispose();
        if (qv != null && qv.isDisplayable())
          qv.dispose();
      }
    });
  }

  static void edt(Runnable r) throws Exception {
    if (SwingUtilities.isEventDispatchThread())
      r.run();
    else
      SwingUtilities.invokeAndWait(r);
  }

  static <T> T onEdt(final Callable<T> c) throws Exception {
    final AtomicReference<T> ref = new AtomicReference<T>();
    edt(new Runnable() {
      public void run() {
        try {
          ref.set(c.call());
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    return ref.get();
  }

  /** Lets the event queue empty twice (repaints and invokeLater chains). */
  static void idle() throws Exception {
    for (int i = 0; i < 2; i++)
      edt(new Runnable() {
        public void run() {}
      });
  }

  static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      if (onEdt(condition))
        return;
      Thread.sleep(50);
    }
    fail("timed out waiting for " + what);
  }

  /** The menu item reached through the menu bar by its texts, e.g. "View", "Reset zoom". */
  static JMenuItem menuItem(final QuickViz qv, final String... path) throws Exception {
    JMenuItem item = onEdt(new Callable<JMenuItem>() {
      public JMenuItem call() {
        Container c = qv.getJMenuBar();
        JMenuItem found = null;
        for (String name : path) {
          found = null;
          Component[] children =
              c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
          for (Component child : children)
            if (child instanceof JMenuItem && name.equals(((JMenuItem) child).getText()))
              found = (JMenuItem) child;
          if (found == null)
            return null;
          c = found;
        }
        return found;
      }
    });
    assertNotNull("menu item " + String.join(" > ", path), item);
    return item;
  }

  /** Clicks a menu item later on the event thread, so a modal dialog it opens does not block. */
  static void clickLater(final AbstractButton item) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        item.doClick(0);
      }
    });
  }

  /** Opens and closes the menus on the path, as a user does; their listeners refresh items. */
  private static void browse(final QuickViz qv, final String... path) throws Exception {
    for (int i = 1; i < path.length; i++) {
      final JMenuItem menu = menuItem(qv, java.util.Arrays.copyOf(path, i));
      edt(new Runnable() {
        public void run() {
          menu.setSelected(true);
          menu.setSelected(false);
        }
      });
    }
  }

  static void click(QuickViz qv, String... path) throws Exception {
    browse(qv, path);
    final JMenuItem item = menuItem(qv, path);
    assertTrue(String.join(" > ", path) + " enabled", item.isEnabled());
    edt(new Runnable() {
      public void run() {
        item.doClick(0);
      }
    });
    idle();
  }

  /** Like click, for an item that opens a modal dialog. */
  static void clickLater(QuickViz qv, String... path) throws Exception {
    browse(qv, path);
    JMenuItem item = menuItem(qv, path);
    assertTrue(String.join(" > ", path) + " enabled", item.isEnabled());
    clickLater(item);
  }

  /** The showing dialog whose title is given (waits for it). */
  static Dialog dialog(final String title) throws Exception {
    final AtomicReference<Dialog> ref = new AtomicReference<Dialog>();
    waitFor("dialog " + title, new Callable<Boolean>() {
      public Boolean call() {
        for (Window w : Window.getWindows())
          if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
            ref.set((Dialog) w);
        return ref.get() != null;
      }
    });
    return ref.get();
  }

  static Frame frame(final String title) {
    for (Frame f : Frame.getFrames())
      if (title.equals(f.getTitle()))
        return f;
    return null;
  }

  static <T extends Component> List<T> all(Container root, Class<T> type) {
    List<T> out = new ArrayList<T>();
    collect(root, type, out);
    return out;
  }

  private static <T extends Component> void collect(Component c, Class<T> type, List<T> out) {
    if (type.isInstance(c))
      out.add(type.cast(c));
    if (c instanceof JMenu)
      for (Component child : ((JMenu) c).getMenuComponents())
        collect(child, type, out);
    else if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        collect(child, type, out);
  }

  static AbstractButton button(Container root, String text) {
    for (AbstractButton b : all(root, AbstractButton.class))
      if (text.equals(b.getText()))
        return b;
    fail("no button " + text);
    return null;
  }

  /** Presses a button of a window, as a user does, and waits for the events it posts. */
  static void press(final Container root, final String text) throws Exception {
    edt(new Runnable() {
      public void run() {
        button(root, text).doClick(0);
      }
    });
    idle();
  }

  /** Types a text into the first text field of a dialog and presses its button. */
  static void answer(String title, final String text, String buttonText) throws Exception {
    final Dialog d = dialog(title);
    edt(new Runnable() {
      public void run() {
        all(d, JTextComponent.class).get(0).setText(text);
      }
    });
    press(d, buttonText);
  }

  static void mouse(final Component c, final int id, final int x, final int y, final int button,
      final int clicks, final boolean popup) throws Exception {
    edt(new Runnable() {
      public void run() {
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK
            : button == MouseEvent.BUTTON2 ? InputEvent.BUTTON2_DOWN_MASK
                : InputEvent.BUTTON3_DOWN_MASK;
        if (id != MouseEvent.MOUSE_PRESSED && id != MouseEvent.MOUSE_DRAGGED)
          mask = 0;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, clicks,
            popup, id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_ENTERED
                || id == MouseEvent.MOUSE_EXITED ? MouseEvent.NOBUTTON : button));
      }
    });
  }

  /** A left click on a row of the object list; with ctrl it adds to the selection. */
  static void clickRow(final QuickViz qv, final int index, final boolean ctrl) throws Exception {
    edt(new Runnable() {
      public void run() {
        QVList list = qv.getQVList();
        java.awt.Rectangle r = list.getCellBounds(index, index);
        int x = r.x + 10, y = r.y + r.height / 2;
        int mask = ctrl ? InputEvent.CTRL_DOWN_MASK : 0;
        long t = System.currentTimeMillis();
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, t,
            mask | InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, t, mask, x, y, 1, false,
            MouseEvent.BUTTON1));
      }
    });
    idle();
  }

  /** Press, drag in a few steps and release with a button. */
  static void drag(Component c, int button, int x1, int y1, int x2, int y2) throws Exception {
    mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, button, 1, false);
    for (int i = 1; i <= 4; i++)
      mouse(c, MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, button, 0,
          false);
    mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, button, 1, false);
    idle();
  }

  static void wheel(final Component c, final int x, final int y, final int rotation)
      throws Exception {
    edt(new Runnable() {
      public void run() {
        c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
            0, x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
      }
    });
  }

  /** A key typed by the user on the focused window (java.awt.Robot). */
  static void key(QuickViz qv, int modifier, int keyCode) throws Exception {
    edt(new Runnable() {
      public void run() {
        qv.toFront();
        qv.requestFocus();
      }
    });
    idle();
    Robot robot = new Robot();
    robot.setAutoDelay(20);
    if (modifier != 0)
      robot.keyPress(modifier);
    robot.keyPress(keyCode);
    robot.keyRelease(keyCode);
    if (modifier != 0)
      robot.keyRelease(modifier);
    robot.waitForIdle();
    idle();
  }

  /**
   * Ctrl and a key of the numeric keypad, sent to the window's key bindings (a Robot key of the
   * keypad depends on the display's NumLock state).
   */
  static void numpadKey(final QuickViz qv, final int keyCode) throws Exception {
    edt(new Runnable() {
      public void run() {
        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(
            qv.getQVList(), new KeyEvent(qv.getQVList(), KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, keyCode,
                KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_NUMPAD));
      }
    });
    idle();
  }

  /** The component as it paints now. */
  static BufferedImage image(final Component c) throws Exception {
    return onEdt(new Callable<BufferedImage>() {
      public BufferedImage call() {
        BufferedImage img =
            new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        c.paint(g);
        g.dispose();
        return img;
      }
    });
  }

  static boolean same(BufferedImage a, BufferedImage b) {
    if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight())
      return false;
    for (int x = 0; x < a.getWidth(); x++)
      for (int y = 0; y < a.getHeight(); y++)
        if (a.getRGB(x, y) != b.getRGB(x, y))
          return false;
    return true;
  }

  /** Screenshot of the whole display into target/shots, to look at after a run. */
  static void shot(String name) {
    try {
      Robot robot = new Robot();
      java.awt.Rectangle screen =
          new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
      File dir = new File("target/shots");
      dir.mkdirs();
      ImageIO.write(robot.createScreenCapture(screen), "png", new File(dir, name + ".png"));
    } catch (Exception e) {
      // A missing screenshot does not fail a job.
    }
  }

  /** The popup menu showing now (opened by a popup-trigger event). */
  static JPopupMenu popup() throws Exception {
    final AtomicReference<JPopupMenu> ref = new AtomicReference<JPopupMenu>();
    waitFor("popup menu", new Callable<Boolean>() {
      public Boolean call() {
        for (Window w : Window.getWindows())
          for (JPopupMenu p : all(w, JPopupMenu.class))
            if (p.isShowing())
              ref.set(p);
        return ref.get() != null;
      }
    });
    return ref.get();
  }

  static final int CTRL = KeyEvent.VK_CONTROL;
}
