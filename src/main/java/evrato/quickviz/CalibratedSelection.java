package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalibratedSelection extends PaintedObject implements CalibratedSelectorListener{
	
	private List<CalibratedSelector> selection;
	private List<CalibratedSelectionListener> listeners;
	
	private int onTheLeft = 0; // permet d'indiquer que l'une ou la totalité des boundaries de CalibratedSelection est à gauche de l'affichage de Curves.
													//si différent de 0, nombre de boundaries à gauche, 
													// si 0 alors pas de boundary à gauche
	private int onTheRight = 0;  

	// *******************************************************************************************
	// 								CONSTRUCTEUR
	// *******************************************************************************************
	
	
	public CalibratedSelection() {
		
		super();
		
		/* crée l'objet avec 2 listes vides :
			- une liste de selections
			- une liste d'objets devant être en attente d'une modification des boundaries de CalibratedSelection
		*/
		
		selection = new ArrayList<CalibratedSelector>();
		listeners = new ArrayList<CalibratedSelectionListener>();
	}
	
	
	
	// *************************************************************************
	//					METHODES DE LA LISTE
	// *************************************************************************

	public List<CalibratedSelector> getSelectorList() {

		// renvoie une liste non modifiable contenant toutes les sélections.

		return Collections.unmodifiableList(selection);
	}
	
	
	
	public boolean add(CalibratedSelector selector) { // ajoute le CalibratedSelector spécifié à la CalibratedSelection.
		
		boolean output = false;
						
		if(selection.size()==0) {
			output = true;
		}
		else {
			// The first selector fixes the unit family. Every later one must be compatible with
			// the unit at index 0, so every pair in the list stays convertible.
			output = (selector.getSpectralUnit()).isCompatibleWith(selection.get(0).getSpectralUnit());
		}
		
		// An incompatible selector is left out without any observer or event, and false is
		// returned.
		if(output){ 
			selection.add(selector); // add() de ArrayList<>()
			// Sorting before the listeners are notified means they see the list in order.
			sort();		// trie la liste de CalibratedSelector.
			selector.addSelectorObserver(this);	// le CalibratedSelectorListener courant (this) est mis en attente de toutes modification de boundary que pourrait subir le selector.
			fireSelectorAdded(selector);
		}
		return output;
	}
	
	
	
	
	public CalibratedSelector add(double lower, double upper, Unit spectralUnit) {	// crée le CalibratedSelector spécifié, l'ajoute à CalibratedSelection et le renvoie si tout s'est bien passé.
		
        CalibratedSelector output = null;
		CalibratedSelector selector = new CalibratedSelector(lower, upper, spectralUnit);	// génère un CalibratedSelector.
        
        if(add(selector)) {		// ajoute ce selector à la CalibratedSelection courante (this).
        	output = selector;
        }
        else
          output = null;
        return output;	
        
	}
		
	 

	public void remove(CalibratedSelector selector) { // retire le CalibratedSelector spécifié de la CalibratedSelection.
		
		// Nothing is detached or fired when the selector is not in the list.
		if(selection.remove(selector)) {	// remove de ArrayList<>
			selector.removeSelectorObserver(this);
			fireSelectorRemoved(selector);
		}
	}
	
	
	
	public void clear() {	// vide la totalité de la CalibratedSelection
		
		CalibratedSelector sel = null;	// variable temporaire.
			
		// tant qu'il contient des sélections...
		while(selection.size()!=0) {	
			// Always taking index 0 with remove() ensures that each selector is detached and fires
			// selectorRemoved; the loop ends because an element read from the list is always found
			// by remove.
			sel = selection.get(0);
			remove(sel);	// supprime le 1er element...
		}
	}
	
	
	
	public CalibratedSelector get(int i) {	// renvoie le CalibratedSelector à la position spécifiée.
		
		return selection.get(i);
	}
	
	
	
	public int size(){	// renvoie le nombre de CalibratedSelector contenus dans la CalibratedSelection.
		
	    return selection.size();
	}
	

	
	
	// *************************************************************************************************
	//					METHODES RELATIVES AUX BOUNDARIES DES SELECTEURS CONTENUS
	// *************************************************************************************************
	
	
	public List<Point2D.Double> getSelectionRanges(){	// retourne la totalité des boundaries de tous les CalibratedSelector contenus dans l'objet.
		
		List<Point2D.Double> output = new ArrayList<Point2D.Double>();	// initialisation d'une liste de point.
		
		 // récupération des plages spectrales de chaque CalibratedSelector dans la liste Point.x correspond à lambdaLower et Point.y à lambdaUpper. 
		 for(CalibratedSelector selector : selection) {
			 Point2D.Double p = selector.getBoundaries();
			 output.add(p);
		 }		 
		 return output;	 
	}
	
	
	
	
	public List<Unit> getSelectionUnits(){	// retourne la totalité des Unit pour chaques Selector contenus dans l'objet.
		
		List<Unit> output = new ArrayList<Unit>();	// initialisation d'une liste de Unit.
		
		 for(CalibratedSelector selector : selection) {
			 Unit u = selector.getSpectralUnit();
			 output.add(u);
		 }
		 return output;
	}
	
	
	

	/**
	 * The selector's own Unit and the spectralUnit argument both serve as scratch values here:
	 * each conversion writes the bound into the selector's Unit and reads the result back from
	 * spectralUnit, so both end up holding the last converted upper bound.
	 */
	public List<Point2D.Double> getSelectionRanges(Unit spectralUnit) throws QuickVizException{	
		// retourne une liste de points (x:lambda inférieure -- y:lamdba supérieure) correspondant aux supports spectraux de toutes les sélections convertis dans l'unité spectralUnit.
		
		List<Point2D.Double> output = new ArrayList<Point2D.Double>();
		
		Point2D.Double temp	= new Point2D.Double();
		Unit selectorUnit = null;
		for(CalibratedSelector selector : selection) { // pour chaque sélection...
			 temp = selector.getBoundaries();	// on récupère les bornes du support spectral du selector.
			 selectorUnit = selector.getSpectralUnit(); // on récupère son unité.
			 try {
				 selectorUnit.setValue(temp.x); // on lui affecte la valeur (x:lambda inférieure du selecteur) contenue dans boundaries.
				 Unit.convertUnit(selectorUnit, spectralUnit);	// on converti l'unité de sa plage spectrale.
				 temp.x = spectralUnit.getValue(); // puis on lui réaffecte la plage spectrale dans cette unité.
				 
				 selectorUnit.setValue(temp.y); // idem pour sa limite supérieure.
				 Unit.convertUnit(selectorUnit, spectralUnit);
				 temp.y = spectralUnit.getValue(); 
			 }
			 catch(ArithmeticException ae) {
				 // An ArithmeticException from the conversion is rethrown as a QuickVizException
				 // naming both units, so callers need handle only the checked type.
				 throw new QuickVizException("Selector.getSelectionRanges : cannot convert "+ selectorUnit.getUnit() +" to " + spectralUnit.getUnit());
			 }
			 // On insère dans la liste globale.
			 output.add(temp); 
		 }	 
		 return output;
	}
	
	
	
	
	// ******************************************************************************************************
	//									 METHODE DE TRI ET DE FUSION
	// ******************************************************************************************************
	
	
	
	public void mergeSelection() {	// execute si possible la fusion de sélections si leurs plages spectrales se recouvrent.
		
		/* 
		 * Test pour détecter dans la liste des sélections, si deux (ou plus) sélections se recouvrent.
            Si oui alors réaffectation dans la liste :
                   boundaries Lower du select le plus à gauche,
                   boundaries Upper du select le plus à droite,
                    spectralUnit du select le plus à gauche.
           Les sélections concernées dans la liste sont supprimées.
        */
		
        Unit apUnit = null;	// Unit d'un CalibratedSelector...
        Unit avUnit = null; 
        CalibratedSelector temp = null;	
        Color tempColor = null;
	        
        if(size() >= 2) {	// si il y a au moins 2 sélections dans la liste.
	        	
        	int i=1;
        	int first = 0;
	        boolean overlap = false;
	        
	        first=0;
	        // A merge restarts the scan at index 0 because remove and add re-sort the list. The
	        // loop ends when first reaches the last index, so a list merged down to one selector
	        // stops at once, since 0 equals size()-1.
	        while(first!=size()-1){				// Tant que s1 n'est pas la dernière sélection...
		           	        	        	
	        	i=first+1;
	        	CalibratedSelector sAv = get(first);	// récup de la 1ere sélection.
		        CalibratedSelector sAp = get(i);		// récup de la suivante.
		            
		        try{
		        	overlap = sAv.overlap(sAp);		// teste si les 2 sélections se recouvrent.
		        	// Only selectors after the one at first are compared with it; the inner loop
		        	// stops at the first overlap or at the end of the list.
		        	while( overlap == false && i!=size()-1 ){	// tant qu'il n'y a pas de recouvrements. 	                   		    	
			            i++;
			            sAp = get(i);
			            overlap = sAv.overlap(sAp);
		          	}
			        	
		        }
			    catch(QuickVizException e) {
		        	e.printStackTrace();
			    }
			        	
			    if( overlap == true ) {		// si les 2 sélections se recouvrent.
			        // Each merge fires two selectorRemoved events and then one selectorAdded event
			        // for the merged selector. sAv and sAp stay readable after removal.
			        remove(sAv);				// on les supprime toutes les deux,
					remove(sAp);
			           	
				    apUnit 	= sAp.getSpectralUnit();
				    avUnit 	= sAv.getSpectralUnit();
					        	
				    apUnit.setValue(sAp.getLowerBoundary());  
				    // The bounds of sAp are converted into sAv's unit so that min and max compare
				    // values in one unit.
				    Unit.convertUnit(apUnit, avUnit);
					double apLower = avUnit.getValue();
					apUnit.setValue(sAp.getUpperBoundary());
					Unit.convertUnit(apUnit, avUnit);
					double apUpper = avUnit.getValue();
			    	    
					// The merged selector gets its own copy of avUnit, because avUnit has just
					// been used to hold a converted value.
					temp = new CalibratedSelector(Math.min(apLower, sAv.getLowerBoundary()),
													Math.max(apUpper, sAv.getUpperBoundary()),
													new Unit (avUnit));
					        	
					// Each channel is the integer mean of the two colours; for example, (255,0,0)
					// with (0,0,255) gives (127,0,127).
					tempColor = new Color((sAv.getColor().getRed() + sAp.getColor().getRed())/2, (sAv.getColor().getGreen() + sAp.getColor().getGreen())/2, (sAv.getColor().getBlue() + sAp.getColor().getBlue())/2);
					temp.setColor(tempColor);
					
					add(temp);		// et ajoutée la sélection intermédiaire.
					        	
					first=0;
			    }
			    else{
			      	first++;
			    }
			        
			}
	    
		  	sort(); // on trie la liste.
		}
	}
	
	 
	 
	
	public void sort() {
		// fonction de trie.
		 Collections.sort(selection);
	}
	
	
	
	
	
	// *********************************************************************************************************
	//											 METHODES INTERFACES GRAPHIQUES
	// *********************************************************************************************************
	
	 
	
	 public void paint(Graphics2D g2D,Panel panel) throws Throwable{
         
		
		 for(CalibratedSelector selector : selection) {
			 // Selectors are drawn first so the off-screen indicators are painted on top of them.
			 selector.draw(g2D, panel);
		 }
		 
	     drawSelectionIndicator(g2D, panel);
	    } 
	
	 
	
	 
	 public void drawSelectionIndicator(Graphics2D g2D, Panel panel) throws Throwable {
		 
		 // initialisation de variables...
         onTheLeft=0;
         onTheRight=0;
         Insets insets = panel.getInsets();
         Point2D.Double xRange = new Point2D.Double(panel.panelToSpectral(0), panel.panelToSpectral(panel.getWidth())); // valeur de l'étendu affichée en unité spectrale courante.
         List<Point2D.Double> selectorRanges = getSelectionRanges(panel.getSpectralUnit());	// valeurs prises par les sélections en unité spectrale courante.
         
         
     	 // compte le nombre total de selectors entièrement à la droite ou à la gauche de l'affichage.
       	 for(Point2D.Double temp : selectorRanges) {
       		 // A selector counts as off-screen only if both of its bounds lie beyond the same edge
       		 // of the shown range, which runs from pixel 0 to the panel width.
       		 if(temp.x <= xRange.x && temp.y <= xRange.x) {
       			 onTheLeft++;
       		 }
       		 if(temp.x >= xRange.y && temp.y >= xRange.y) {
       			 onTheRight++;
       		 }
       	 }   
       	 
       	 if(onTheRight != 0 || onTheLeft != 0) {
       		 
        	 int[][] triangle = new int[2][3];
             // The three y values form a marker 10 pixels tall, 10 to 20 pixels above the bottom
             // inset, with its tip at the middle value.
             triangle[1][0] = panel.getHeight() - insets.bottom - 20;
             triangle[1][1] = panel.getHeight() - insets.bottom - 15;
             triangle[1][2] = panel.getHeight() - insets.bottom - 10;
             
             if(onTheRight != 0) {
	             
           	 	// Points at x-15, x-5 and x-15 draw a triangle pointing right, 10 pixels wide. The
           	 	// bar beside it is 4 pixels wide and 11 pixels tall (y2 - y0 + 1).
           	 	triangle[0][0] = panel.getWidth() - insets.right - 15;
           	 	triangle[0][1] = panel.getWidth() - insets.right - 5;
             
           	 	triangle[0][2] = panel.getWidth() - insets.right - 15;      
             	             	     
             	g2D.setColor(Color.CYAN);
             	g2D.fillPolygon(triangle[0], triangle[1], 3);
           	 
             	g2D.fillRect(triangle[0][0] - 6, triangle[1][0], 4, triangle[1][2]-triangle[1][0] + 1);
           	 
             	g2D.setColor(Color.BLACK);                
             	g2D.drawLine(triangle[0][0]-2, triangle[1][0], triangle[0][0]-2, triangle[1][2]);
             	g2D.drawLine(triangle[0][0]-6, triangle[1][0], triangle[0][0]-6, triangle[1][2]);
           	 
             	FontMetrics fm = g2D.getFontMetrics();
             	int textShift = 5;
             	String text = Integer.toString(onTheRight);
             	g2D.setColor(Color.BLACK);
             	// The count is right-aligned to the left of the bar. Adding half the ascent to the
             	// middle y centres the text around the tip.
             	g2D.drawString(text, triangle[0][0]-6-textShift-fm.stringWidth(text), triangle[1][1] + fm.getAscent()/2);
             }
             
             if(onTheLeft != 0) {       	 	
	           	 // This is a mirror image of the right marker: the tip sits 5 pixels inside the
	           	 // left inset and the count is drawn to the right of the bar.
	           	 triangle[0][0] = 15 + insets.left;
	           	 triangle[0][1] = 5 + insets.left;          
	           	 triangle[0][2] = 15 + insets.left;
	           	 
	           	 g2D.setColor(Color.CYAN);
	               
	           	 g2D.fillPolygon(triangle[0], triangle[1], 3);
	           	 
	           	 g2D.fillRect(triangle[0][0]+2, triangle[1][0], 4, triangle[1][2]-triangle[1][0] + 1);
	 
	           	 g2D.setColor(Color.BLACK);                
	           	 g2D.drawLine(triangle[0][0]+2, triangle[1][0], triangle[0][0]+2, triangle[1][2]);
	           	 g2D.drawLine(triangle[0][0]+2+4, triangle[1][0], triangle[0][0]+2+4, triangle[1][2]);
	           	 
	           	 FontMetrics fm = g2D.getFontMetrics();
	           	 int textShift = 5;
	           	 String text = Integer.toString(onTheLeft);
	           	 g2D.setColor(Color.BLACK);
	           	 g2D.drawString(text, triangle[0][0]+6+textShift, triangle[1][1] + fm.getAscent()/2);
             }
       	 }
	 }
	 
	 
	 
	 
	 
	 // ******************************************************************************************************************
	 // 									 		   		METHODES DE MISE EN ECOUTE
	 // ******************************************************************************************************************
	 
	 
	 
	 public void addSelectionListener(CalibratedSelectionListener l) { // si l'objet en attente est valide, met l'objet en attente de toutes modifications des sélections de CalibratedSelection.
		
		 // A null listener is ignored rather than stored, so the fire loops never call a null
		 // entry.
		 if(l != null) {
			 listeners.add(l); 		// add de l'ArrayList listeners.
		 }
	}
	 
	 
	 
	 public void removeSelectionListener(CalibratedSelectionListener l) { // retire de la mise en attente les sélections de CalibratedSelection.
		 
		 if(l != null) 
			 listeners.remove(l); }	// remove de l'ArrayList Listeners. 
	 
	 
	 
	 
	 
	 // **************************************************************************************************************
	 //									   METHODES PROPRES AUX INTERFACES
	 // **************************************************************************************************************
	 
	 
	 public void fireSelectorAdded(CalibratedSelector s) { 	// notifie si un objet à la sélection a été ajouté à CalibratedSelection.
		 
		 for(int i=0; i<listeners.size(); i++) {	// pour chaque listener enregistré.
			 listeners.get(i).selectorAdded(this,s);	// respectifs à CalibratedSelection=this et au CalibratedSelector ajouté s.
		 }	
	}
	 
	 
	 
	 public void fireSelectorRemoved(CalibratedSelector s) {	// notifie si un objet à la sélection a du être retiré de CalibratedSelection.
		 
		 for(int i=0; i<listeners.size(); i++) {	// pour chaque listener enregistré.
			 listeners.get(i).selectorRemoved(this,s);	// respectifs à CalibratedSelection=this et au CalibratedSelector retiré s.
		 }
	}
	 
	 
	 
	 public void boundaryChanged(CalibratedSelector s, double lower, double upper) {	// notifie si l'une des bornes de l'un des sélections a changé de position...
		 
		 // A moved boundary can change the order, so the list is sorted again before
		 // selectorResized is sent.
		 sort();
		 
		 for(int i=0; i<listeners.size(); i++) {
			 listeners.get(i).selectorResized(this, s);
		 }
	 }
	 
	 
	 // **************************************************************************************************************
	 //									   		AUTRES METHODES 
	 // **************************************************************************************************************
	 
	 
	 public CalibratedSelection copy() {		// renvoie une copie de CalibratedSelection.
		 
		 // Selectors are copied one by one; listeners are not carried over to the copy.
		 CalibratedSelection output = new CalibratedSelection();
		 for(CalibratedSelector s : selection) {
			 output.add(s.copy());	// ajoute une copie du selector s.
		 }
		 return output;
	 }
	 
	 
	 
	 public void setSelection(CalibratedSelection input) { // permet de remplacer une sélection par une autre.
		 
		 // clear() fires a removal for each old selector before copies of the input's selectors
		 // are added, so the two selections never share a selector.
		 clear();
		 for(CalibratedSelector s : input.getSelectorList()) {
			 add(s.copy());	// insère une copie de chaque selector.
		 }
	 }
}
