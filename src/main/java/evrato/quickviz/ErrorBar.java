package evrato.quickviz;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Classe definissant le mode de visualisation d'un spectre continu dans lequel les barres d'erreurs sont affichees.
 */
final class ErrorBar extends VisualizationMode {
	private static String version = "1.1"; // identifiant de la version
	
	private ImageIcon icon = null; // icone du mode de visualisation
	/**
	 * Full width of the end ticks, split evenly: 4 draws 2 pixels on each side of the bar.
	 */
	private int errorTicks = 4; // taille du morceau en pixel representant les barres d'erreurs
	private SpectrumView drawingSpectrum = null; // spectre courant en cours de dessin
	private Color drawingColor = null; // couleur du spectre en cours de traitement
	
	/***************************************************************** Constructeurs *****************************************************************/	
	/**
	 * Constructeur.
	 */
	ErrorBar() {
		// Chargement de l'icone
		URL iconURL = QuickViz.class.getResource("ressources/errorbar.png");
		if(iconURL != null)
			this.icon = new ImageIcon(iconURL);
	}
	
	/*************************************************** Methodes d'implementation du mode de visualisation des barres d'erreur ***************************************************/
	/**
	 * Peint les barres d'erreur (intensite plus ou moins l'ecart-type) du spectre specifie, si celui-ci possede une variance.
	 * @param g zone graphique d'affichage
	 * @param panel panel principal de QuickViz
	 * @param spectrum spectre qui doit etre affichee
	 * @exception Throwable exception ayant declenchee cette methode
	 */
	@Override
	protected void paint(Graphics2D g, Panel panel, SpectrumView spectrum) throws Throwable {
		if(spectrum.hasVariance()) {
			// Recuperation de la couleur des barres d'erreur
			if(this.drawingSpectrum == null || this.drawingSpectrum != spectrum) { // c'est la premiere fois que ce mode de visualisation est utilise pour afficher et donc calculer cette couleur, ou il n'utilise pas le meme spectre que la derniere fois
				this.drawingSpectrum = spectrum; // conserve l'instance du spectre utilise
				// Cree et conserve la couleur des barres d'errerur
				Color spectrumColor = spectrum.getColor(); // couleur du spectre courant
				// Calcule la couleur inverse à celle du spectre couramment considere
				this.drawingColor = new Color(255 - spectrumColor.getRed(), 255 - spectrumColor.getGreen(), 255 - spectrumColor.getBlue()).darker();
			}
			
			SpectrumModel s = spectrum.getSpectrumModel();
			Point2D.Double xRange = panel.getProperties().getSpectralRange();
			// Inclusive index bounds of the samples inside the visible spectral range. null when
			// no sample lies inside it.
			Point intersection = spectrum.selectedIndexRange(xRange, panel.getSpectralUnit()); // Intersection entre les mutliplots sur l'axe des abscisses
			// Le spectre possede des donnees affichables
			if(intersection != null) { 
				g.setColor(this.drawingColor); // couleur utilisee pour le profil du spectre en cours
				double intensity, var; // intensite et variance du signal au point courant du traitement
				double intensityMax, intensityMin; // valeurs maximales et minimales affichees par la barre d'erreur
				int yMinpos, yMaxpos, xPos; // ordonnees et abscisse du point a afficher
				
				// Trace une ligne pour chacune des intensites affichee
				for(int i = intersection.x; i <= intersection.y; i++) {
					intensity = s.get(i);
					var = s.getVariance(i);
					// A sample with a NaN intensity or variance gets no bar.
					if(!Double.isNaN(intensity) && !Double.isNaN(var)) {
						// The bar spans one standard deviation on each side, e.g. intensity 10 and
						// variance 4 give 8 to 12.
						intensityMax = intensity + Math.sqrt(var);
						intensityMin = intensity - Math.sqrt(var);
						// Calcule et dessine la barre d'erreur
						xPos = (int) Math.round(panel.spectralToPanel(s.indexToSpectral(i, panel.getSpectralUnit())));
						yMinpos = (int) Math.round(panel.intensityToPanel(intensityMin, spectrum.getIntensityUnit()));
						yMaxpos = (int) Math.round(panel.intensityToPanel(intensityMax, spectrum.getIntensityUnit()));
						g.drawLine(xPos, yMinpos, xPos, yMaxpos);
						// Trace le trait de la borne inferieure
						g.drawLine(xPos - this.errorTicks / 2, yMinpos, xPos + errorTicks / 2, yMinpos);
						// Trace le trait de la borne superieure
						g.drawLine(xPos - this.errorTicks / 2, yMaxpos, xPos + errorTicks / 2, yMaxpos);
					}
				}
			}
		}
	}
	
	/**
	 * Retourne le nom de la classe decrivant le mode de visualisation.
	 * @return le nom de la classe decrivant le mode de visualisation
	 */
	@Override
	public String getVisualizationModeName() {
		return "Error bar";
	}
	
	/**
	 * Retourne une description succincte du mode de visualisation.
	 * @return la description succincte du mode de visualisation
	 */
	@Override
	public String getVisualizationModeDescription() {
		return "Display error bars";
	}
	
	/**
	 * Retourne le nom de l'auteur de la classe decrivant le mode de visualisation.
	 * @return le nom de l'auteur de la classe decrivant le mode de visualisation
	 */
	@Override
	public String getVisualizationModeAuthor() {
		return "Alex Martin";
	}
	
	/**
	 * Retourne la version de la classe decrivant le mode de visualisation.
	 * @return la version de la classe decrivant le mode de visualisation
	 */
	@Override
	public String getVisualizationModeVersion() {
		return version;
	}
	
	/**
	 * Retourne l'icone de la classe decrivant le mode de visualisation.
	 * @return l'icone de la classe decrivant le mode de visualisation
	 */
	@Override
	protected ImageIcon getVisualizationModeIcon() {
		return this.icon;
	}
	
	/**
	 * Retourne la valeur minimale en intensite des donnees du spectre si ce mode de visualisation est utilise.
	 * @param spectrum spectre traite
	 * @return la valeur minimale en intensite des donnees du spectre si ce mode de visualisation est utilise
	 */
	@Override
	public double getMinModeIntensityValue(SpectrumView spectrum) {
		double output = Double.NaN;
		// Without variance, the plain intensity range of the spectrum is used.
		if(spectrum.hasVariance()) {
			// La valeur minimale de la barre d'erreur correspond à la valeur minimale de la variance
			try {
				output = spectrum.getSpectrumModel().getMinVariance();
			}
			catch (QuickVizException e) {
				// On failure the trace is printed and NaN is returned.
				e.printStackTrace();
			}
		}
		else
			output = spectrum.getSpectrumModel().getMinIntensity();
		return output;
	}
	
	/**
	 * Retourne la valeur maximale en intensite des donnees du spectre si ce mode de visualisation est utilise.
	 * @param spectrum spectre traite
	 * @return la valeur maximale en intensite des donnees du spectre si ce mode de visualisation est utilise
	 */
	@Override
	public double getMaxModeIntensityValue(SpectrumView spectrum) {
		double output = Double.NaN;
		if(spectrum.hasVariance()) {
			// La valeur maximale de la barre d'erreur correspond à la valeur maximale de la variance
			try {
				output = spectrum.getSpectrumModel().getMaxVariance();
			}
			catch (QuickVizException e) {
				e.printStackTrace();
			}
		}
		else
			output = spectrum.getSpectrumModel().getMaxIntensity();
		return output;
	}
}
