package evrato.quickviz;

/**
 * Classe servant a differencier les spectres provenant d'Aladin des autres spectres, et donc distinguer les cubes provenant 
 * d'Aladin.
 */
public final class DefaultOrigin implements Origin {
	/**
	 * Name reported for spectra that do not come from Aladin.
	 */
	public String getOriginName() {
		return "Default";
	}
}
