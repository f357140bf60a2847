package evrato.quickviz;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Small helpers of the Help and SAMP job tests: find dialogs by their text and press buttons as a user does. */
final class HelpJobsGui {

  private HelpJobsGui() {}

  /** Polls cond every 50 ms until it is true; fails after timeoutMillis. */
  static void waitFor(String what, long timeoutMillis, Callable<Boolean> cond) throws Exception {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (!cond.call()) {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what);
      Thread.sleep(50);
    }
  }

  /** The texts of the labels, text fields and option pane messages inside c. */
  static String textOf(Component c) {
    StringBuilder text = new StringBuilder();
    if (c instanceof JLabel)
      text.append(((JLabel) c).getText()).append('\n');
    if (c instanceof JTextComponent)
      text.append(((JTextComponent) c).getText()).append('\n');
    if (c instanceof JOptionPane && ((JOptionPane) c).getMessage() instanceof String)
      text.append(((JOptionPane) c).getMessage()).append('\n');
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        text.append(textOf(child));
    return text.toString();
  }

  /** The showing dialog whose text holds part, or null. */
  static Dialog showingDialog(String part) {
    for (Window w : Window.getWindows())
      if (w instanceof Dialog && w.isShowing() && textOf(w).contains(part))
        return (Dialog) w;
    return null;
  }

  /** Waits for a showing dialog whose text holds part. */
  static Dialog dialog(final String part) throws Exception {
    waitFor("a dialog saying " + part, 15000, new Callable<Boolean>() {
      public Boolean call() {
        return showingDialog(part) != null;
      }
    });
    return showingDialog(part);
  }

  /** The button (or menu item) labelled text inside c, or null. */
  static AbstractButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
        return (AbstractButton) child;
      AbstractButton inner = child instanceof JMenu ? button(((JMenu) child).getPopupMenu(), text)
          : child instanceof Container ? button((Container) child, text) : null;
      if (inner != null)
        return inner;
    }
    return null;
  }

  /** The first component of type t inside c, or null. */
  static <T> T find(Container c, Class<T> t) {
    for (Component child : c.getComponents()) {
      if (t.isInstance(child))
        return t.cast(child);
      T inner = child instanceof Container ? find((Container) child, t) : null;
      if (inner != null)
        return inner;
    }
    return null;
  }

  /** Clicks the button later on the event thread, as modal dialogs it opens would block a waiting click. */
  static void click(final AbstractButton button) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        button.doClick();
      }
    });
  }

  /** Clicks the item of the Help menu. */
  static void clickHelpItem(QuickViz qv, String item) {
    click(button(qv.menuBar.helpMenu.getPopupMenu(), item));
  }

  /** Presses the button of the dialog saying part, and waits until the dialog is gone. */
  static void answer(final String part, String buttonText) throws Exception {
    Dialog d = dialog(part);
    click(button(d, buttonText));
    waitFor("the dialog saying " + part + " to close", 10000, new Callable<Boolean>() {
      public Boolean call() {
        return showingDialog(part) == null;
      }
    });
  }

  /** Runs r on the event thread and waits for it. */
  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }
}
