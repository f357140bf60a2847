package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Color;

/**
 * Classe definissant les proprietes des selections.
 */
public class EditSelectionProperties {
	/**
	 * Plain value holder. Both bounds are stored as given, in unit, and no order between lower and
	 * upper is enforced.
	 */
	private double lower; // borne inferieure de la selection
	private double upper; // borne superieure de la selection
	private Unit unit; // unite de la selection
	private Color selColor; // couleur de la selection
	
	/**
	 * Constructeur.
	 * @param lower borne inferieure de la selection
	 * @param upper borne superieure de la selection
	 * @param unit unite de la selection
	 * @param color couleur de la selection
	 */
	public EditSelectionProperties(double lower, double upper, Unit unit, Color color) {
		this.lower = lower;
		this.upper = upper;
		this.unit = unit;
		this.selColor = color;
	}
	
	/******************************************************************* Donnees membres *******************************************************************/
	/** 
	 * Retourne la borne inferieure de la selection.
	 * @return la borne inferieure de la selection
	 */
	public double getLowerBoundary() {
		return this.lower;
	}
	
	/** 
	 * Retourne la borne superieure de la selection.
	 * @return la borne superieure de la selection
	 */
	public double getUpperBoundary() {
		return this.upper;
	}
	
	/** 
	 * Retourne l'unite de la selection.
	 * @return l'unite de la selection
	 */
	public Unit getUnit() {
		return this.unit;
	}
	
	/** 
	 * Retourne la couleur de la selection.
	 * @return la couleur de la selection
	 */
	public Color getColor() {
		return this.selColor;
	}
}
