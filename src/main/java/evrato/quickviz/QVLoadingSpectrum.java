package evrato.quickviz;

/**
 * This class is dedicated to decorate the spectrum container in order to allow the user to see
 * what spectrum QuickViz is loading
 * <p>
 * 
 */
public class QVLoadingSpectrum extends QVListObject {
  private SpectrumView spectrum;
  private ManagedThread readingThread;
  /**
   * Starts at 0 and is not clamped. The renderer shows it as a percent on a 0–100 bar.
   */
  private int percentProgression;

  public QVLoadingSpectrum(SpectrumView spectrum, ManagedThread readingThread) {
    this.spectrum = spectrum;
    this.readingThread = readingThread;
    percentProgression = 0;
  }

  public SpectrumView getSpectrum() {
    return spectrum;
  }

  public ManagedThread getReadingThread() {
    return readingThread;
  }

  public void setPercentProgression(int percentProgression) {
    this.percentProgression = percentProgression;
  }

  public int getPercentProgression() {
    return percentProgression;
  }

  /**
   * The default renderer uses this text when no renderer is registered.
   */
  public String toString() {
    return spectrum.getPaintedObjectName();
  }
}
