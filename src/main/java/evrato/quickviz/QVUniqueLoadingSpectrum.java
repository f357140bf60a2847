package evrato.quickviz;

/**
 * <p>
 * A loading spectrum is a spectrum that is in the process of being loaded
 * (being read). A QVUniqueLoadingSpectrum is a "promoted" QVLoadingSpectrum.</p>
 *
 * @see QVLoadingSpectrum
 */
public class QVUniqueLoadingSpectrum extends QVLoadingSpectrum {

    /**
     * Builds a new <code>QVUniqueLoadingSpectrum</code> from the parent class.
     *
     * @param spectrum Spectrum being loaded.
     * @param readingThread Thread in charge to read the spectrum.
     */
    public QVUniqueLoadingSpectrum(SpectrumView spectrum, ManagedThread readingThread) {
        // Adds nothing to the parent; only the type differs, so instanceof checks can tell it
        // apart.
        super(spectrum, readingThread);
    }
}
