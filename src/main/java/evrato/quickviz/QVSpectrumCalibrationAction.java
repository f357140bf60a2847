package evrato.quickviz;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Action to edit, when one spectrum is the selection, the calibration
 * (WCSCalibration) of a QVSpectrum.
 *
 * This spectrum is given at this action's creation.</p>
 *
 * <p>The base action's frame is the QuickViz application.</p>
 *
 */
public class QVSpectrumCalibrationAction extends AbstractAction {

  /**
   * The QuickViz application
   */
  private QuickViz application;

  /**
   * The spectrum associated with this action
   */
  private QVSpectrum spectrum;

  /**
   * Builds a new action to change the calibration of a spectrum
   * contained in QVList.
   *
   * @param application the QuickViz application
   * @param spectrum the QVSpectrum which will be edited
   *                 If it's null, the spectrum is search in the current spectrum selection
   * @param text the name of the action
   * @param littleIcon the little icon of the action
   * @param bigIcon the big icon of the action
   * @param desc the short description of the action
   * @param accelerator the keystroke of the action
   */
  public QVSpectrumCalibrationAction(QuickViz application, QVSpectrum spectrum,
          String text , ImageIcon littleIcon, ImageIcon bigIcon, String desc,
          KeyStroke accelerator) {
    super(text);
    this.spectrum = spectrum;
    this.application = application;

    putValue(SHORT_DESCRIPTION, desc);
    putValue(ACCELERATOR_KEY, accelerator);
    putValue(SMALL_ICON, littleIcon);
    UtilityFunctions.setLargeIconIfPossible(this, bigIcon);
  }

  /**
   * With no spectrum given at creation, the first QVSpectrum in the list selection is edited, and
   * entries of other types are skipped. If the selection holds no spectrum, nothing happens.
   */
  public void actionPerformed(ActionEvent e) {
    QVSpectrum edited = spectrum;

    if (edited == null) {
      Object[] selection = application.getQVList().getSelectedValues();
      //Take the first spectrum of the selection
      if (selection.length != 0) {
        edited = (selection[0] instanceof QVSpectrum) ? (QVSpectrum) selection[0] : null;

        // The loop stops as soon as a spectrum is found, so later spectra in the selection are
        // ignored.
        for (int i = 1; edited == null && i < selection.length; i++) {
          edited = (selection[i] instanceof QVSpectrum) ? (QVSpectrum) selection[i] : null;
        }

      }
    }

    if (edited != null) {
      SpectrumView view = edited.getSpectrumView();
      WCSCalibration calibration = view.getCalibration();

      WCSCalibrationEditor c = new WCSCalibrationEditor(application, "WCS calibration of " + edited.toString(),
              calibration, UnitManager.getEntireUnitList(), UnitManager.getEntireUnitList());

      // For a spectrum that comes from Aladin, the dialog can still show the calibration, but its
      // values, reference and units cannot be edited.
      if (view.comesFromAladin()) {
        c.setFirstValueEnabled(false);
        c.setValueStepEnabled(false);
        c.setReferenceEnabled(false);

        c.setSpectralUnitEnabled(false);
        c.setIntensityUnitEnabled(false);
      }

      if (c.showDialog()) {
        //Check units compatibility with the panels
        List<Panel> remove = new ArrayList<Panel>();

        // After the edit, each panel showing the spectrum must still use units compatible with it.
        // A panel whose axis depends on this spectrum alone switches to the spectrum's unit. Any
        // other incompatible panel drops the spectrum.
        for (Panel p : view.getDisplayingPanels()) {
          boolean spectralCompatible = p.getSpectralUnit().isCompatibleWith(view.getSpectralUnit());
          boolean intensityCompatible = p.getIntensityUnit().isCompatibleWith(view.getIntensityUnit());

          if (!(spectralCompatible && intensityCompatible)) {
            //The spectrum is the only one the panel depends on
            if (p.getSpectralDependentNumber() == 1 && !spectralCompatible) {
              p.setSpectralUnit(view.getSpectralUnit(), false);
              spectralCompatible = true;
            }

            if (p.getIntensityDependentNumber() == 1 && !intensityCompatible) {
              p.setIntensityUnit(view.getIntensityUnit(), false);
              intensityCompatible = true;
            }
          }

          if (!(spectralCompatible && intensityCompatible)) {
            remove.add(p);
          }
        }

        //Remove non compatible panels
        for (Panel p : remove) {
          p.removeObject(view);
          p.repaint(false, false, null);
        }

        //Add units
        application.getSpectralUnitManager().addUnit("AUTODETECT", view.getSpectralUnit());
        application.getIntensityUnitManager().addUnit("AUTODETECT", view.getIntensityUnit());

        //Changes notifications
        view.firePanelsNeedToBeRepainted();
        edited.fireObjectChanged();
      }
    }
  }

}
