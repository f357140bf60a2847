package evrato.quickviz;

import java.io.File;

/**
 * This class represents an origin for a SpectrumView.
 */
public final class FileOrigin implements Origin {

	/**
	 * Origin for spectra loaded from a file.
	 */
	private File spectrumFile; // The file containing the spectrum

	/**
	 * Constructor : creates an entry from the path (name) of the displayed
	 * spectrum.
	 * @param spectrumFile the spectrum file.
	 */
	public FileOrigin(final File spectrumFile) {
		this.spectrumFile = spectrumFile;
	}

	/**
	 * @return : the entry's type.
	 */
	public String getOriginName() {
		return "File";
	}

	/**
	 * @return : the spectrum file.
	 */
	protected File getFile() {
		return spectrumFile;
	}

	/**
	 * @return : filename.
	 */
	public String getFilename() {
		// Returns the name part only, without the directory.
		return spectrumFile.getName();
	}
}
