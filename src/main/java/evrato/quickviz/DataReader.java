package evrato.quickviz;

import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.astro.Unit;

import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Classe definissant la base des lecteurs de donnees.
 */
public abstract class DataReader extends ManagedThread {
	/**
	 * Main window. It also serves as the parent of the message dialogs.
	 */
	protected QuickViz application; // la fenetre principale de QuickViz qui est assimilee a un JFrame de par l'heritage
	
	/**
	 * Classe definissant un objet qui s'occupe de la remplacement d'un element de la liste des spectres.
	 */
	protected class ReplaceObject implements Runnable {
		/**
		 * The replacement keeps the old element's position and restores its selection. If
		 * toBeRemoved is no longer in the model, run changes nothing.
		 */
		private QVListObject toBeRemoved; // element du modele de la liste d'objets qui doit etre supprimee
		private QVListObject toBeAdded; // element du modele de la liste d'objets qui doit etre ajoutee
		
		/**
		 * Constructeur.
		 * @param toBeRemoved element du modele de la liste d'objets qui doit etre supprimee
		 * @param toBeAdded element qui doit etre ajoute
		 */
		public ReplaceObject(QVListObject toBeRemoved, QVListObject toBeAdded) {
			this.toBeRemoved = toBeRemoved;
			this.toBeAdded = toBeAdded;
		}	
		
		/**
		 * Methode implementant l'objet de gestion du thread de remplacement d'un element du modele de la liste d'objets.
		 */
		public void run() {
			// Recupere la liste d'objets affichee
			QVList list = DataReader.this.application.getQVList();
			// Recupere le modele de la liste
			QVListModel model = (QVListModel) list.getModel();
			// Position de l'objet a remplacer dans le modele de la liste des objets
			int index = model.indexOf(this.toBeRemoved);
			// L'objet a ete trouve dans la liste d'objets
			if(index != -1) {
				// Booleen traduisant la selection active ou non de l'element dans la JList
				boolean isSelected = list.isSelectedIndex(index);
				// Desactive la selection de QuickViz si elle etait effectuee
				if(isSelected) 
					list.removeSelectionInterval(index, index);
				// Supprime l'element du modele de la JList
				model.remove(this.toBeRemoved);
				// Ajoute l'elements dans le modele de la JList
				model.insert(index, this.toBeAdded);

				// Rearme la selection de QuickViz que si elle avait ete effectuee avant le remplacement du spectre
				if(isSelected)
					list.addSelectionInterval(index, index);
			}
		}
	}
	
	/**
	 * Classe implementant l'ajout unique d'un element dans la liste d'objets (spectre ou cube).
	 */
	protected class UniqueLoading implements Runnable {
		private QVListObject toBeAdded; // element de la liste d'objets qui doit etre ajoutee
		
		/**
		 * Constructeur.
		 * @param toBeAdded objet qui doit etre ajoutee
		 */
		public UniqueLoading(QVListObject toBeAdded) {
			this.toBeAdded = toBeAdded;
		}
		
		/**
		 * Methode implementant l'objet de gestion du thread d'ajout de l'unique spectre ou cube.
		 */
		public void run() {
			// Recupere la liste d'objets affichee
			QVList list = DataReader.this.application.getQVList();
			// Recupere le modele de la liste
			QVListModel model = (QVListModel) list.getModel();
			// Recherche la presence d'un spectre unique deja charge
			QVListObject object = null; // element actuellement traite
			boolean found = false; // indique la presence ou non d'un element
			int index = -1; // position de l'element actuellement traite
			// Looks for an existing unique spectrum. The search stops at the first match, so at
			// most one element is replaced.
			if(model.getSize() != 0) { // il y a un element au moins dans la liste des objets
				index = 0; // commencement dans l'exploration
				object = model.getElementAt(index); // element a la premiere position de la liste
				// The first element is tested with instanceof, so subclasses also match there. The
				// later elements match only the exact two classes.
				found = (object instanceof QVUniqueLoadingSpectrum || object instanceof QVUniqueSpectrum);
				// index always points one past the element just tested, which is why it is
				// decremented once a match is found.
				index++; // rearme l'indice courant
				while(index < model.getSize() && !found) { // parcours de la liste que si aucun spectre unique n'a ete encore trouve
					object = model.getElementAt(index); // mise a jour de l'element couramment traite
					found = (object.getClass() == QVUniqueLoadingSpectrum.class || object.getClass() == QVUniqueSpectrum.class);
					index++; // incrementation de la position de traitement courante
				}
			}
			if(found) { // le spectre a ete trouve
				// E.g. a match at position 2 leaves index at 3, and the decrement brings it back
				// to 2.
				index--; // raccorde l'indice courant de l'intervalle d'exploration
				// The selection is cleared before removal, as ReplaceObject does.
				if(list.isSelectedIndex(index)) // supprime la selection si elle etait effectuee
					list.removeSelectionInterval(index, index);
				model.remove(object); // suppression de l'objet de la liste des objets
			}
			// The new element always goes first and becomes the only selection, whether or not an
			// old one was removed.
			model.insert(0, this.toBeAdded); // ajout du spectre en cours de chargement
			list.setSelectionInterval(0, 0); // selectionne l'objet qui va etre ajoute dans la liste
			DataReader.this.application.toFront(); // amene QuickViz au premier plan
		}
	}
	
	/**
	 * Classe implementant l'ajout d'un element quelconque dans la liste d'objets.
	 */
	protected class ObjectAdding implements Runnable {
		private QVListObject toBeAdded; // element de la liste d'objets qui doit etre ajoutee
		
		/**
		 * Constructeur.
		 * @param toBeAdded objet qui doit etre ajoutee
		 */
		public ObjectAdding(QVListObject toBeAdded) {
			this.toBeAdded = toBeAdded;
		}
		
		/**
		 * Methode implementant l'objet de gestion du thread d'ajout de l'objet.
		 */
		public void run() {
			// Recupere la liste d'objets affichee
			QVList list = DataReader.this.application.getQVList();
			// Recupere le modele de la liste
			QVListModel model = (QVListModel) list.getModel();
			// Appended at the end. setSelectedValue replaces the current selection and, with true,
			// scrolls the list to the new element.
			model.add(this.toBeAdded); // ajout du spectre en cours de chargement
			list.setSelectedValue(this.toBeAdded, true); // selectionne l'objet qui va etre ajoute dans la liste
			DataReader.this.application.toFront(); // amene QuickViz au premier plan
		}
	}
	
	/**
	 * Constructeur.
	 * @param application la fenetre principale de QuickViz
	 */
	public DataReader(QuickViz application) {
		this.application = application;
	}
	
	/**
	 * Supprime une element de la liste des objets.
	 */
	public final void removeFromQuickViz(final QVListObject o) {
		// Swing components must be used only on the event dispatch thread. These methods may be
		// called from the reader thread and return before the queued action runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DataReader.this.application.remove(o);
			}
		});		
	}
	
	/**
	 * Signale un changement d'un objet.
	 */
	public final void fireObjectChanged(final QVListObject o) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				o.fireObjectChanged();
			}
		});
	}
	
	/**
	 * Affiche un message au sein d'une boite de dialogue.
	 * @param message message affiche dans la boite de dialogue
	 * @param title titre de la boite de dialogue
	 * @param type type de la boite de dialogue affiche
	 */
	public final void showMessageDialog(final String message, final String title, final int type) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(DataReader.this.application, message, title, type);
			}
		});
	}
	
	/**
	 * Cree une calibration a partir de l'en-tete du plan d'Aladin.
	 * @param plane plan d'Aladin
	 * @param editor affiche une calibration si son etat est incomplet et qu'elle est considerer recuperable par l'utilisateur
	 * @param parent fenetre parent servant a creer un dialogue d'edition de la calibration
	 * @param title titre de l'editeur de calibration
	 * @return la calibration creee ou nulle si le cube ne possede pas d'en-tete suffisant ou si elle est incomplete et non recuperable par l'utilisateur
	 */
	public final static WCSCalibration createFromPlane(AladinData plane, boolean editor, JFrame parent, String title) {
		WCSCalibration calibration = null;
		try {
			// Only a cube plane that is ready is read. Any other plane returns null.
			if(plane.getPlaneType().equals("Image/Cube") && plane.isReady()) { // l'aladinData est un cube
				// Default values, kept for any keyword the header lacks.
				calibration = new WCSCalibration(0.0, 1.0, 1.0, new Unit("nm"), new Unit("ct")); // calibration pour stocker les informations du cube
				Hashtable<String, String> header = plane.seeFitsKeys(); // table de hashage contenant les mots cles FITS du plan d'Aladin
				boolean hasCRVAL = header.containsKey("CRVAL3"); // teste la presence du mot cle
				boolean hasCD33 = header.containsKey("CD3_3"); // teste la presence du mot cle
				boolean hasCDELT = header.containsKey("CDELT3"); // teste la presence du mot cle
				boolean hasCUNIT = header.containsKey("CUNIT3"); // teste la presence du mot cle
				boolean hasBUNIT = header.containsKey("BUNIT"); // teste la presence du mot cle
				boolean hasCRPIX = header.containsKey("CRPIX3"); // teste la presence du mot cle
				
				// Recupere CRVAL3 si il existe
				if(hasCRVAL)
					calibration.setCRVAL(Double.valueOf(header.get("CRVAL3")));
				// Recupere CD3_3 si il existe ou ne recupere que CDELT3 si il existe
				if(hasCD33) {
					// CD3_3 takes precedence over CDELT3 and counts as a present step, so the step
					// field stays locked in the editor.
					calibration.setCDELT(Double.valueOf(header.get("CD3_3")));
					hasCDELT = true; 
				}
				else if(hasCDELT) // recupere que CDELT3 si CD3_3 n'existe pas
					calibration.setCDELT(Double.valueOf(header.get("CDELT3")));
				// Recupere CRPIX3 si il existe
				if(hasCRPIX)
					calibration.setCRPIX(Double.valueOf(header.get("CRPIX3")));
				// Recupere CUNIT3 si il existe
				if(hasCUNIT)
					try {
						// A CUNIT3 or BUNIT that fails to parse is treated as missing, so the user
						// can set it in the editor.
						calibration.setSpectralUnit(new Unit(FITSHeaderManagement.formatFitsStringValue(header.get("CUNIT3"))));
					}
					catch (ParseException error) {
						hasCUNIT = false;
					}
				// Recupere BUNIT si il existe
				if(hasBUNIT)
					try {
						calibration.setIntensityUnit(new Unit(FITSHeaderManagement.formatFitsStringValue(header.get("BUNIT"))));
					}
					catch (ParseException error) {
						hasBUNIT = false;
					}
				
				// All five values are needed. Without them the result is null unless the user
				// completes them in the editor.
				boolean hasCompleteCalibration = (hasCRVAL && hasCDELT && hasCUNIT && hasCRPIX && hasBUNIT); 
				if(!hasCompleteCalibration && editor) { // en-tete a completer par l'utilisateur
					WCSCalibrationEditor dialog = new WCSCalibrationEditor(parent, title, calibration, UnitManager.getEntireUnitList(), UnitManager.getEntireUnitList());
					// Only the missing fields are editable. Values read from the header cannot be
					// changed.
					dialog.setFirstValueEnabled(!hasCRVAL);
					dialog.setValueStepEnabled(!hasCDELT);
					dialog.setReferenceEnabled(!hasCRPIX);
					dialog.setSpectralUnitEnabled(!hasCUNIT);
					dialog.setIntensityUnitEnabled(!hasBUNIT);
					// Affiche le dialogue et recupere son resultat
					boolean result = dialog.showDialog();
					if(result) {
						hasCompleteCalibration = true;
						// Only the values the user supplied are put into the table from
						// seeFitsKeys. A failure in fitsKeysModified is only logged, and the
						// calibration is still returned.
						if(!hasCRVAL)
							header.put("CRVAL3", Double.toString(calibration.getCRVAL()));
						if(!hasCDELT)
							header.put("CDELT3", Double.toString(calibration.getCDELT()));
						if(!hasCRPIX)
							header.put("CRPIX3", Double.toString(calibration.getCRPIX()));
						if(!hasCUNIT)
							header.put("CUNIT3", calibration.getSpectralUnit().getUnit());
						if(!hasBUNIT)
							header.put("BUNIT", calibration.getIntensityUnit().getUnit());
						try {
							plane.fitsKeysModified();
						}
						catch (AladinException e) {
							Constants.logger.severe(e.getMessage());
						}
					}
				}
				if(!hasCompleteCalibration)
					calibration = null;
			}
		}
		catch (Exception e) {
			// Any exception, including a malformed number in Double.valueOf, gives null.
			calibration = null;
		}
		return calibration;
	}
}
