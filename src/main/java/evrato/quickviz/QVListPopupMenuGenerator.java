package evrato.quickviz;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * This interface represents a popup menu generator that will be called by a QVList
 * <p>
 * 
 */
public interface QVListPopupMenuGenerator {
  /**
   * This function compute the popup menu
   * 
   * @param source
   *          the source of the popup menu
   * @param e
   *          the mouse event that triggered the popup menu
   * @param selection
   *          the whole selection of the list
   * @param objects
   *          the objects from where the popup menu should be computed
   * @param menu
   *          the popup menu
   * @return true if at least one entry has been added
   */
  public boolean addMenuEntries(QVList source, MouseEvent e, Object[] selection, List<Object> objects,
      JPopupMenu menu);
}
