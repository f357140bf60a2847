/*
 * Swing action that removes every selected object of a QVList from that list's model; QVList binds
 * it to the Delete key and adds it at the end of its popup menu.
 */
package evrato.quickviz;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * This class defines the delete action that allows to delete objects from the list
 * <p>
 * 
 */
public class QVListDeleteAction extends AbstractAction {
  private QVList list;

  public QVListDeleteAction(QVList list, String text, ImageIcon littleIcon, ImageIcon bigIcon,
      String desc, KeyStroke accelerator) {
    super(text);

    this.list = list;

    putValue(SHORT_DESCRIPTION, desc);
    putValue(ACCELERATOR_KEY, accelerator);
    putValue(SMALL_ICON, littleIcon);

    UtilityFunctions.setLargeIconIfPossible(this, bigIcon);
  }

  public void actionPerformed(ActionEvent e) {
    // The list's model must be a QVListModel, or this cast throws ClassCastException.
    QVListModel model = (QVListModel) list.getModel();

    // Each removal fires the model's events, so model listeners hear about each object one at a
    // time.
    for (Object o : list.getSelectedValues()) {
      model.remove(o);
    }
  }
}
