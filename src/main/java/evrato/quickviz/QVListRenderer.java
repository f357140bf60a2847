package evrato.quickviz;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * This interface represents a QuickViz list renderer that is QuickViz specific
 * <p>
 * 
 */
public interface QVListRenderer extends ListCellRenderer<Object> {
  /**
   * This function computes the rendered component of the given object in the list at a given
   * position
   * 
   * @param list the list
   * @param object the object to render
   * @param index the position in the list
   * @param isSelected true if the object is selected
   * @param cellHasFocus true if the cell has the focus
   * @return the rendered component of the object
   */
  public Component getListCellRendererComponent(JList list, Object object, int index, boolean isSelected, boolean cellHasFocus);
}
