package evrato.quickviz;

import cds.astro.Unit;

/**
 * A spectrum that appears in a QVList.
 *
 */
public class QVSpectrum extends QVListObject implements SpectralDependent, IntensityDependent {

  /**
   * The displayed spectrum
   */
  private SpectrumView spectrum;

  /**
   * Builds a new QVSpectrum which contains the
   * given spectrum.
   *
   * @param spectrum spectrum that will be contained by this QVSpectrum
   */
  public QVSpectrum(SpectrumView spectrum) {
    // Every other member reads through this view, so a null spectrum makes each of them throw.
    this.spectrum = spectrum;
  }

  /**
   * Returns the spectrum contained in this QVSpectrum
   *
   * @return the spectrum contained in this QVSpectrum
   */
  public SpectrumView getSpectrumView() {
    return spectrum;
  }

  public double getMinSpectralValue() {
    return spectrum.getMinSpectralValue();
  }

  public double getMaxSpectralValue() {
    return spectrum.getMaxSpectralValue();
  }

  public double getMaxIntensityValue() {
    return spectrum.getMaxIntensityValue();
  }

  public double getMinIntensityValue() {
    return spectrum.getMinIntensityValue();
  }

  public Unit getSpectralUnit() {
    return spectrum.getSpectralUnit();
  }

  public Unit getIntensityUnit() {
    return spectrum.getIntensityUnit();
  }

  /**
   * The painted name is what dialog titles, tooltips and menu entries show for this spectrum.
   */
  public String toString() {
    return spectrum.getPaintedObjectName();
  }

}
