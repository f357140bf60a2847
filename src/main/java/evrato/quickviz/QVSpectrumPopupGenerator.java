/*
 * Adds context-menu entries for QVList rows, but only when every selected row is a spectrum, and
 * returns whether anything was added. For several spectra it offers a color change for the whole
 * selection plus one for the row under the mouse. For a single spectrum it offers color, rename
 * (skipped for QVUniqueSpectrum), calibration and sending to SPLAT. The icons are static fields,
 * loaded once per class.
 */
package evrato.quickviz;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Popup menu creator for QVSpectrum in the QVList.
 *
 */
public class QVSpectrumPopupGenerator implements QVListPopupMenuGenerator {

  /**
   * The controlled application
   */
  private QuickViz application;

  /**
   * Calibration icon.
   */
  private static ImageIcon calibIcon = new ImageIcon(QuickViz.class.getResource("ressources/calib.png"));

  /**
   * Spectrum color icon.
   */
  private static ImageIcon singleColorIcon = new ImageIcon(QuickViz.class.getResource("ressources/color.png"));

  /**
   * Spectra selection color icon.
   */
  private static ImageIcon colorIcon = new ImageIcon(QuickViz.class.getResource("ressources/color2.png"));

  /**
   * SAMP icon, corresponds to ("ressources/satellite.png").
   */
  private static ImageIcon sampIcon = new ImageIcon(QuickViz.class.getResource("ressources/satellite.png"));

  /**
   * Creates a new QVSpectrumPopupGenerator.
   *
   * @param application the controlled application
   */
  public QVSpectrumPopupGenerator(QuickViz application) {
    this.application = application;
  }

  public boolean addMenuEntries(QVList component, MouseEvent e, Object[] selection,
          List<Object> objects, JPopupMenu menu) {

    boolean ret = false;
    // objects is used as a list of spectra through an unchecked cast. Entries are built only when
    // it holds as many items as the selection, otherwise the method returns false with an
    // unchanged menu.
    List<QVSpectrum> spectra = (List) objects;
    boolean everySpectra = (spectra.size() == selection.length);

    if (everySpectra) {
      if (objects.size() > 1) {
        // locationToIndex gives the row nearest the click, or -1; that row gets its own
        // single-spectrum color action.
        int index = component.locationToIndex(e.getPoint());
        QVSpectrum atClick = null;

        if (index != -1) {
          atClick = (QVSpectrum) component.getModel().getElementAt(index);
        }

        //Color selection
        AbstractAction action = new QVSpectrumColorAction(application, spectra,
          "Spectrum selection color", colorIcon, colorIcon,
          "Edit the color of selected spectra", null);
        // This action edits every listed spectrum. With more than one, its color dialog starts
        // from black.
        menu.add(action);

        // A one-element list makes the color dialog start from that spectrum's current color and
        // name it in the title.
        List<QVSpectrum> temp = new ArrayList<QVSpectrum>();
        temp.add(atClick);
        action = new QVSpectrumColorAction(application, temp,
          "Spectrum color", singleColorIcon, singleColorIcon,
          "Edit the color of " + atClick.toString(), null);
        menu.add(action);

        ret = true;
      }
      else {//Single spectrum actions
        QVSpectrum spectrum = spectra.get(0);

        AbstractAction action = new QVSpectrumColorAction(application, spectra,
          "Spectrum color", singleColorIcon, singleColorIcon,
          "Edit the color of " + spectrum.toString(), null);
        menu.add(action);

        // QVUniqueSpectrum instances get no rename entry.
        if (!(spectrum instanceof QVUniqueSpectrum)) {
          action = new QVSpectrumRenameAction(application, component, spectrum,
            "Rename", null, null, "Rename "  + spectrum.toString(), null);
          menu.add(action);
        }

        //Calibration action
        action = new QVSpectrumCalibrationAction(application, spectrum, "Edit/View calibration",
          calibIcon, calibIcon, "Edit/View the calibration of " + spectrum.toString(), null);
        menu.add(action);

        //SPLAT action
        action = new QVSpectrumSPLATAction(application, spectrum, "Send to SPLAT",
          sampIcon, sampIcon, null);

        menu.add(action);

        ret = true;
      }
    }

    return ret;
  }

}
