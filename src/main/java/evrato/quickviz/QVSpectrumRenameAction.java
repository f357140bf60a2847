package evrato.quickviz;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Action to rename a spectrum in the QVList.
 *
 * This spectrum is given at this action's creation.</p>
 *
 * <p>The base action's frame is the QuickViz application.</p>
 *
 */
public class QVSpectrumRenameAction extends AbstractAction {

  /**
   * The QuickViz application
   */
  private QuickViz application;

  /**
   * The owner of the dialog box
   */
  private Component top;

  /**
   * The spectrum associated with this action
   */
  private QVSpectrum spectrum;

  /**
   * Builds a new action to rename a spectrum
   * contained in QVList.
   *
   * @param application the QuickViz application
   * @param top the owner of the dialog box
   * @param spectrum the QVSpectrum which will be renamed
   * @param text the name of the action
   * @param littleIcon the little icon of the action
   * @param bigIcon the big icon of the action
   * @param desc the short description of the action
   * @param accelerator the keystroke of the action
   */
  public QVSpectrumRenameAction(QuickViz application, Component top,
          QVSpectrum spectrum, String text , ImageIcon littleIcon,
          ImageIcon bigIcon, String desc, KeyStroke accelerator) {
    super(text);
    this.spectrum = spectrum;
    this.top = top;
    this.application = application;

    putValue(SHORT_DESCRIPTION, desc);
    putValue(ACCELERATOR_KEY, accelerator);
    putValue(SMALL_ICON, littleIcon);
    UtilityFunctions.setLargeIconIfPossible(this, bigIcon);
  }

  public void actionPerformed(ActionEvent e) {
    SpectrumView view = spectrum.getSpectrumView();
    // The dialog's owner falls back to the application when no owner component was given. The
    // current name is offered as the default.
    String newName = (String) JOptionPane.showInputDialog(
      (top == null) ? application : top,
      "Name of the spectrum", "Rename a spectrum",
      JOptionPane.INFORMATION_MESSAGE, null, null, view.getName());

    // A cancelled dialog returns null, and both null and an empty name leave the spectrum
    // unchanged.
    if (newName != null && newName.length() != 0) {
      view.setName(newName);

      //Warns all panels
      spectrum.fireObjectChanged();

      //Update the catalog
      if (application.hasCatalog()) {
        // The spectrum is tagged in the catalog again after the rename, so the catalog can show
        // the new name.
        application.getCatalog().addTag(view);
      }
    }
  }

}
