package evrato.quickviz;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.KeyStroke;

/**
 * Action to edit the color of a QVSpectrum.
 * This spectrums are given at this action's creation</p>
 *
 * <p>The base action's frame is the QuickViz application</p>
 *
 */
public class QVSpectrumColorAction extends AbstractAction {

  /**
   * The QuickViz application
   */
  private QuickViz application;

  /**
   * The spectrums associated with this action
   */
  private List<QVSpectrum> spectra;

  /**
   * Builds a new action to change the color of
   * spectrums contained in QVList.
   *
   * @param application the QuickViz application
   * @param spectra the QVSpectra which will be edited
   *                 If it's null, the spectrums are search in the entire spectrum selection
   * @param text the name of the action
   * @param littleIcon the little icon of the action
   * @param bigIcon the big icon of the action
   * @param desc the short description of the action
   * @param accelerator the keystroke of the action
   */
  public QVSpectrumColorAction(QuickViz application, List<QVSpectrum> spectra,
          String text , ImageIcon littleIcon, ImageIcon bigIcon, String desc,
          KeyStroke accelerator) {
    super(text);
    this.spectra = spectra;
    this.application = application;

    putValue(SHORT_DESCRIPTION, desc);
    putValue(ACCELERATOR_KEY, accelerator);
    putValue(SMALL_ICON, littleIcon);
    UtilityFunctions.setLargeIconIfPossible(this, bigIcon);
  }

  /**
   * With no list given at creation, every QVSpectrum in the selection is collected. The list is
   * created only when the first spectrum is found, so it stays null when none is selected and
   * nothing happens.
   */
  public void actionPerformed(ActionEvent e) {
    List<QVSpectrum> edited = spectra;

    if (edited == null) {
      Object[] selection = application.getQVList().getSelectedValues();

      for (Object o : selection) {
        if (o instanceof QVSpectrum) {
          if (edited == null) {
            edited = new ArrayList<QVSpectrum>();
          }
          edited.add((QVSpectrum) o);
        }
      } 
    }

    if (edited != null) {

      // One spectrum starts the dialog from its own color. Several start from black, because they
      // may not share a color.
      Color startColor = (edited.size() == 1) ?
        edited.get(0).getSpectrumView().getColor() : Color.BLACK;

      Color newColor = JColorChooser.showDialog(application,
          (edited.size() == 1) ? "Edition of " + edited.get(0).toString() + "'s color" :
        "Edition of a spectrum selection color", startColor);

      // A null color means the dialog was cancelled, and every spectrum is left unchanged.
      if (newColor != null) {
        for (QVSpectrum spectrum : edited) {
          spectrum.getSpectrumView().setColor(newColor);
          spectrum.getSpectrumView().firePanelsNeedToBeRepainted();

          spectrum.fireObjectChanged();
        }
      }
    }
  }

}
