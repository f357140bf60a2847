package evrato.quickviz;

import cds.astro.Unit;

import java.awt.event.ActionEvent;
import java.text.ParseException;

/**
 * A specific menu that displays (spectral) unit choice entries.
 * It also maintains a list of customly set units related to a particular panel (thus to the whole quickviz application), and it update the menu according to this list.
 * 
 *
 */
public class SpectralUnitManager extends UnitManager {
    
    /**
     * Default constructor. Will create a menu and add entries to the menu
     * @param name The name of the menu
     * @param application The application which the manager belongs to
     */
    public SpectralUnitManager(String name, QuickViz application) {
	super(name, application);
	// All defaults share one try block, so a ParseException on any unit skips the entries after
	// it.
	try {
	    this.addUnit("Wavelength", "nm");
	    this.addUnit("Wavelength", "Angstrom");
	    this.addUnit("Wavelength", "m");
	    this.addUnit("Wavelength", "um");
	    this.addUnit("Frequency", "MHz");
	    this.addUnit("Velocity", "km/s");
	    this.addUnit("Velocity", "m/s");
	} catch (ParseException e) {
	    Constants.logger.severe("SpectralUnitManager.constructor : cannot create the default menu");
	}
    }  
    
    /**
     * Return an instantiated SpectralUnitAction object
     */
    @Override
    public UnitAction getUnitAction(Unit u) {
	return new SpectralUnitAction(u);
    }
    
    /**
     * Selection action which will trigger spectral unit modification
     *
     */
    private class SpectralUnitAction extends UnitAction {
 
	/**
	 * Default constructor.
	 * Property values for unitless units are set here.
	 * @param unit A Unit
	 */     
	public SpectralUnitAction(Unit unit) {
	    super(unit);
	    // An empty unit string gets a readable label instead of a blank menu entry; "[]" is
	    // labelled as its logarithmic counterpart.
	    if (unit.getUnit().equals("")) {
		this.putValue(UnitAction.NAME, "Unitless");
		this.putValue(UnitAction.SHORT_DESCRIPTION, "Unitless");
	    }
	    if (unit.getUnit().equals("[]")) {
		this.putValue(UnitAction.NAME, "[Unitless]");
		this.putValue(UnitAction.SHORT_DESCRIPTION, "log(Unitless)");
	    }
	}

	/**
	 * Action performed on the selected unit
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
	    // The unit is set before the repaint so the redraw uses it; the menu entries are refreshed
	    // for the chosen unit afterwards.
	    SpectralUnitManager.this.application.getPanel(-1).setSpectralUnit(this.unit, true);
	    SpectralUnitManager.this.application.getPanel(-1).repaint(false, false, null);
	    SpectralUnitManager.this.updateMenuEntries(unit);
	}	
    }
}
