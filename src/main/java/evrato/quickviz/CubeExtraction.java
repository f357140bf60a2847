package evrato.quickviz;

import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.astro.Unit;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.fits.Header;
import nom.tam.util.BufferedDataOutputStream;

/**
 * Classe definissant l'algorithme d'extraction d'une sous-cube a partir d'un spectre, d'une selection ou d'un ensemble de selections.
 */
public class CubeExtraction extends FrameAlgorithm {
	private static String version = "1.1"; // identifiant de la version de l'algorithme
	
	private double progression = 0.0; // progression de l'execution de l'algorithme
	private float[][][] subcube = null; // sous-cube devant etre extraite du cube
	private String filename = null; // chemin du fichier FITS contenant la sous-cube spectrale extraite
	private AladinData origin = null; // origine de la sous-cube: le cube d'Aladin dont elle est extraite
	private List<Integer> selectedIndexes = null; // tableau obtenu par la selection en indice de la trame permettant de definir la sous-cube a extraire
	private SpectrumView spectrum = null; // spectre devant etre extrait

	/***************************************************************** Constructeurs *****************************************************************/
	/**
	 * Constructeur.
	 */
	public CubeExtraction() {
	}
	
	/********************************************* Methodes de gestion de l'algorithme d'extraction de la sous-cube spectrale *********************************************/
	/**
	 * Gere l'execution de l'algorithme d'extraction de la sous-cube spectrale representee par les intervalles selectionnes.
	 * @param ranges intervalles selectionnes
	 * @param rangeUnits unites des intervalles selectionnes
	 * @exception Throwable erreur ayant arretee l'application durant l'execution de l'algorithme
	 */
	@Override
	protected void runAlgorithm(List<Point2D.Double> ranges, List<Unit> rangeUnits) throws Throwable {
		// Only the first selected spectrum is used. isAvailable accepts only spectra from Aladin,
		// all from the same plane, so every selected spectrum points to the same cube.
		this.spectrum = this.getSelectedSpectra().get(0); // le spectre qui est en premier dans la liste
		AladinOrigin spectrumSource = (AladinOrigin) this.spectrum.getOrigin(); // origine du spectre
		// The cube is read from this Aladin plane, not from the spectrum, so every plane of the
		// sub-cube covers the full image.
		this.origin = spectrumSource.getAladinData(); // le cube d'Aladin dont elle est extraite
		String label = this.origin.getLabel(); // nom du cube Aladin
		String note = "<html><p style=\"font-size:90%\"><i>The extraction is performed on the cube named <b>" + label + "</b></i></p></html>"; // note informative
		int n = 0; // dimension de la sous-cube spectrale extraite
		
		// Creation de la sous-cube spectrale
		this.selectedIndexes = this.spectrum.selectedIndexes(ranges, rangeUnits); // tableau obtenu par la selection en indice des intervalles
		// n is the number of spectral planes in the sub-cube, one per selected sample index.
		n = this.selectedIndexes.size(); // nouvelle dimension du cube spectrale: dimension du tableau
		// An empty selection would give a cube with no planes, so it is rejected before anything
		// is allocated.
		if(n == 0)
			throw new QuickVizException("Your selection must contain at least one sample");
		
		hasBeenInterrupted();
		this.progression = 10.0;
		this.setProgress((int) progression, note);
		// Creation du tableau cube vide
		try {
			// Laid out as [plane][row][column]. The FITS factory then writes width as NAXIS1,
			// height as NAXIS2 and n as NAXIS3. Memory is n*height*width*4 bytes, e.g. 100 planes
			// of 512x512 take about 105 MB. The error is turned into a message for the user.
			this.subcube = new float[n][this.origin.getHeight()][this.origin.getWidth()];
		}
		catch (OutOfMemoryError error) {
			throw new QuickVizException("Out of memory");
		}
		// Remplissage du cube
		double[][][] temp = null; // trame temporaire dont les valeurs seront copier dans la cube de dimension amoindrie
		int z = 0; // indice de la ligne de cube a remplir
		// Progress starts at 10 and the loop spreads 80 points over the n planes, ending at 90.
		// For n = 4 it reports 30, 50, 70, 90, then 95 before export.
		double progressionRange = 80.0; // intervalle de progression allouee
		for(Integer j : this.selectedIndexes) {
			hasBeenInterrupted();
			progression += (progressionRange / n);
			this.setProgress((int) progression);
			// Chargement de la sous-trame spectrale
			try {
				// Reads the single plane j at full width and height. The result is indexed
				// [x][y][0], so it is transposed when copied below.
				temp = this.origin.getCube(0, 0, j, this.origin.getWidth(), this.origin.getHeight(), 1);
			}
			catch (AladinException e) {
				throw new QuickVizException("The Aladin plane " + label + " no more exists or is not available");
			}
			catch (OutOfMemoryError e) {
				throw new QuickVizException("Out of memory: the sub-cube cannot be extracted");
			}
			// Copie les valeurs du plan dans la sous-cube
			for(int x = 0; x < this.origin.getWidth(); x++)
				for(int y = 0; y < this.origin.getHeight(); y++)
					this.subcube[z][y][x] = (float) temp[x][y][0];
			// z counts the planes written, apart from j, because the selected indexes need not be
			// consecutive.
			z++;
		}
		// Drops the last plane read so it can be reclaimed before the FITS data is built.
		temp = null; // liberation de la memoire
		
		hasBeenInterrupted();
		progression = 95.0;
		this.setProgress((int) progression);
		
		// Export de la trame
		export2Fits();
		// filename stays null when the user cancels the save dialog, and then nothing is loaded
		// into Aladin.
		if(filename != null) { // Si la trame a ete exportee
			// Charge le fichier exporte dans Aladin
			getAladin().execCommand("load " + this.filename);
			// Amene le catalogue exporte sur le dessus du stack d'images
			this.setCatalogOnTop();
		}
		
		this.setProgress(100);
	}

	/******************************************************************** Divers ********************************************************************/
	/**
	 * Sauvegarde la sous-cube extraite dans un fichier FITS choisi par l'utilisateur.
	 * @exception FitsException probleme d'ecriture du fichier
	 * @exception FileNotFoundException probleme de fichier introuvable
	 * @exception AladinException impossible de lire l'en-tete du plan d'Aladin
	 */
	private void export2Fits() throws FitsException, FileNotFoundException, IOException, AladinException {
		// Reset first so a canceled dialog never leaves the path of an earlier export.
		this.filename = null;
		if(this.subcube != null) {
			Fits fitsfile = new Fits();
			BasicHDU hdu = FitsFactory.HDUFactory(this.subcube);
			fitsfile.addHDU(hdu);
			
			Header subcubeHeader = hdu.getHeader();
			// Ajoute au header du fichier FITS l'ensemble des mots cles du cube
			FITSHeaderManagement.copyHeader(this.origin, subcubeHeader);
			
			// Mise a jour de certains keywords
			if(subcubeHeader.containsKey("NAXIS3"))
				subcubeHeader.addValue("NAXIS3", this.subcube.length, "");
			// The first sample becomes the reference pixel 1, so plane 1 of the sub-cube maps to
			// the spectral value of the first selected index.
			if(subcubeHeader.containsKey("CRVAL3"))
				// Mise a jour de la valeur initiale du spectre
				subcubeHeader.addValue("CRVAL3", this.spectrum.indexToSpectral(this.selectedIndexes.get(0)), "");
			if(subcubeHeader.containsKey("CRPIX3"))
				// Recalage de la position de reference dans le spectre
				subcubeHeader.addValue("CRPIX3", 1L, "");
			// The data is written as 32-bit floats, so BITPIX is set to -32 whatever value the
			// copied header held.
			subcubeHeader.addValue("BITPIX", -32L, "");
			// The cube is written as the primary HDU, and XTENSION belongs only to extension
			// headers.
			if(subcubeHeader.containsKey("XTENSION"))
				subcubeHeader.deleteKey("XTENSION");
			
			// Selection du fichier destination dans lequel sera sauvegarder le fichier FITS
			JFileChooser fc = new JFileChooser();
			// Change le DialogType du JFileChooser a SAVE_DIALOG
			fc.setDialogType(JFileChooser.SAVE_DIALOG);
			// Change le DialogTitle du JFileChooser a Export
			fc.setDialogTitle("Export");
			// Change le FileFilter pour ne selectionner que les images FITS (.fits)
			fc.setFileFilter(new FileFilter() {
				// Change la description du filtre FITS
				@Override
				public String getDescription() {
					return "FITS images (*.fits)";
				}
				// Selection des fichiers de type FITS (.fits)
				@Override
				public boolean accept(File f) {
					// Directories are accepted so the user can browse into them. Name matching is
					// case-insensitive.
					if (f.isDirectory())
						return true;
					String name = f.getName().toLowerCase();
					if(name.endsWith("fits"))
						return true;
					return false;
				}
			});
			int returnVal = fc.showSaveDialog(application); // fenetre de selection de la destination du fichier
			if(returnVal == JFileChooser.APPROVE_OPTION) { // Si la l'utilisateur a clique sur l'option d'enregistrement
				File file = fc.getSelectedFile(); // destination du fichier
				// Nom et chemin absolu du fichier destination
				String name = file.getAbsolutePath(); // chemin absolu du destination du fichier
				// Appends the extension when it is missing, e.g. "cube" becomes "cube.fits", while
				// "CUBE.FITS" is kept as is.
				if(!name.toLowerCase().endsWith(".fits")) // si le fichier ne se termine pas par l'extension .fits, on la rajoute
					name += ".fits";
				BufferedDataOutputStream stream = new BufferedDataOutputStream(new FileOutputStream(name));
				try {
					fitsfile.write(stream);
				} finally {
					stream.close();
				}
				// Set only after write returns, so runAlgorithm loads only a file that was
				// written.
				this.filename = name;
			}
		}
	}
	
	/******************************************************************* Donnees membres ********************************************************************/
	/**
	 * Retourne le nom de l'algorithme d'extraction de la sous-cube spectrale.
	 * @return le nom de l'algorithme d'extraction de la sous-cube spectrale
	 */
	@Override
	public String getAlgorithmName() {
		return "Cube extraction";
	}
	
	/**
	 * Retourne la description de l'algorithme d'extraction d'une sous-cube.
	 * @return la description de l'algorithme d'extraction d'une sous-cube
	 */
	@Override
	public String getDescription() {
		return "Extraction of a sub-cube";
	}
	
	/**
	 * Retourne l'auteur de l'algorithme d'extraction d'une sous-cube.
	 * @return l'auteur de l'algorithme d'extraction d'une sous-cube
	 */
	@Override
	public String getAuthor() {
		return "Alex Martin";
	}

	/**
	 * Retourne la version de l'algorithme d'extraction d'une sous-cube.
	 * @return la version de l'algorithme d'extraction d'une sous-cube
	 */
	@Override
	public String getVersion() {
		return version;
	}
	
	/********************************************************************* Test *********************************************************************/
	/**
	 * Retourne la raison pour laquelle l'algorithme n'est pas disponible. Si une chaine non nulle est retournee, l'algorithme n'est pas accessible.
	 * @return la raison pour laquelle l'algorithme n'est pas disponible
	 */
	@Override
	public String isAvailable() {
		// The cube is read through Aladin, so the algorithm is offered only inside it.
		if(!this.application.isAladinPlugin())
			return "QuickViz must be run as an Aladin's plugin";
		// Liste des spectres selectionnes
		List<SpectrumView> spectra = this.getSelectedSpectra();
		if(spectra.size() < 1)
			return "One spectrum at least is required";
		// La liste des selections ne peut contenir qu'un ou zero elements
		CalibratedSelection sel = this.getSelection();
		// No selection at all is allowed, as well as exactly one.
		if(sel != null && sel.size() > 1)
			return "One or zero selections are required";
		// Les spectres doivent venir d'Aladin
		if(!this.comesFromAladin(spectra))
			return "Spectra must come from Aladin";
		// Les spectres doivent tous venir du meme plan d'Aladin
		if(!this.haveSamePlaneHashCode(spectra))
			return "Spectra must come from the same Aladin plane";
		// null means the algorithm can be run.
		return null; // pas de raison pour laquelle cette classe ne serait pas accessible
	}
}
