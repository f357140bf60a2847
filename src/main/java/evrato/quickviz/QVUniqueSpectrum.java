package evrato.quickviz;

/**
 * Gluing class between a <code>SpectrumView</code> and the rest of QuickViz. As it names
 * indicates, each instance of this class should contain distinct and different
 * spectrum (no duplicates!). To comply with this, some more in deep validation
 * is needed when a new spectrum is added to the QuickViz list of spectra.</p>
 * 
 * @see QVSpectrum
 * @see SpectrumView
 */
public class QVUniqueSpectrum extends QVSpectrum
{

/**
 * Builds a new QuickViz spectrum, i.e. a spectrum that QuickViz may
 * manipulate without disturbing the pipeline.
 * 
 * @param spectrum Validated QuickViz spectrum.
 */
public QVUniqueSpectrum(SpectrumView spectrum)
{
	// Adds no state; the key controller's instanceof check depends on this type, and promotion
	// replaces it with a plain QVSpectrum.
	super(spectrum);
}

}
