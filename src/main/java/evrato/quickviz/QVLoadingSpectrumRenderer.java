package evrato.quickviz;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JProgressBar;

/**
 * This class represents a renderer for a spectrum container that is a progressbar
 * <p>
 * 
 */
public class QVLoadingSpectrumRenderer extends JProgressBar implements QVListRenderer {
  /**
   * One progress bar is reused for every cell and reset on each call. An object that is not a
   * loading spectrum gets the bar with whatever state it last had.
   */
  public Component getListCellRendererComponent(JList list, Object object, int index,
      boolean isSelected, boolean cellHasFocus) {
    if (object instanceof QVLoadingSpectrum) {
      QVLoadingSpectrum loading = (QVLoadingSpectrum) object;
      SpectrumView spectrum = loading.getSpectrum();

      setString(spectrum.getName() + " (" + loading.getPercentProgression() + "%)");
      setStringPainted(true);
      setBorderPainted(true);
      // Keeps the current width and changes only the height to the preferred one.
      setPreferredSize(new Dimension(getSize().width, getPreferredSize().height));
      // The bar keeps JProgressBar's default range of 0 to 100, so the progression maps directly.
      setValue(loading.getPercentProgression());

      // Set tool tip
      setToolTipText(getTooltip(loading));
    }

    return this;
  }

  /**
   * This function computes the tooltip that must be shown when the mouse cursor hover an item.
   * 
   * @param object
   *          the loading spectrum
   * @return the tooltip that must be shown when the mouse cursor hover an item in html
   *         format
   */
  public String getTooltip(QVLoadingSpectrum object) {
    SpectrumView spectrum = object.getSpectrum();
    // The tip is HTML. An empty unit string is shown as Unitless.
    String output = "<html><p style=\"font-size:90%\">";

    // Name information
    output += " <b>Name:</b> " + spectrum.getName();

    // Units information
    output += (spectrum.getSpectralUnit().getUnit().equals("")) ? "<br> <b>Spectral units:</b> Unitless"
        : " <br><b>Spectral units:</b> " + spectrum.getSpectralUnit().getUnit();
    output += (spectrum.getIntensityUnit().getUnit().equals("")) ? "<br> <b>Intensity units:</b> Unitless"
        : "<br> <b>Intensity units:</b> " + spectrum.getIntensityUnit().getUnit();

    // Aladin possible origin
    if (spectrum.comesFromAladin()) {
      // The cast relies on comesFromAladin meaning the origin is an AladinOrigin.
      output += "<br> <b>Source plane:</b> " + ((AladinOrigin) spectrum.getOrigin()).getLabel();
    }

    // Variance availability
    output += (spectrum.hasVariance()) ? "<br> <b>Variance:</b> available"
        : "<br> <b>Variance:</b> unavailable";

    // Spectrum type information
    output += "<br> <b>Type:</b> loading spectrum ";
    output += "</p></html>";

    return output;
  }
}
