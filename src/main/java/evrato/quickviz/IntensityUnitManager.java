package evrato.quickviz;

import cds.astro.Unit;

import java.awt.event.ActionEvent;
import java.text.ParseException;

import javax.swing.Action;

public class IntensityUnitManager extends UnitManager {

	public IntensityUnitManager(String name, QuickViz application) {
		super(name, application);
		// All defaults share one try block, so a keyword that fails to parse skips every unit
		// after it. The "" entry is labelled "Unitless".
		try {
			addUnit("Raw", "ct");
			addUnit("Raw", "ph");
			addUnit("Flux", "Jy");
			addUnit("Flux", "erg.s-1.cm-2.Angstrom-1");
			addUnit("Flux", "erg.s-1.cm-2.pix-1");
			addUnit("Raw", "");
		} catch (ParseException e) {
			Constants.logger.severe("IntensityUnitManager.constructor : cannot create the default menu");
		}
	}
	
	/**
	 * Add a new intensity unit with a selected keyword
	 * @param category Category of the unit
	 * @param keyword Keyword of the unit
	 * @return Result of the insertion in the parent manager
	 * @throws ParseException Exception is thrown when keyword is invalid
	 */
	@Override
	public boolean addUnit(String category, String keyword) throws ParseException {
		Unit u = new Unit(keyword);
		
		try {
			// When dexp() throws ArithmeticException, the unit is kept as parsed.
			u.dexp();
		} catch (ArithmeticException e) {
			// keep the unit as parsed
		}
		
		
		// The stored keyword is the unit's own string form, which can differ from the keyword that
		// was given.
		return super.addUnit(category, u.getUnit());
	}
	
	@Override
	public UnitAction getUnitAction(Unit u) {
		return new IntensityUnitAction(u);
	}
	
	private class IntensityUnitAction extends UnitAction {

		public IntensityUnitAction(Unit unit) {
			super(unit);
			
			if(unit.getUnit().equals("")) {
				putValue(Action.NAME, "Unitless");
				putValue(Action.SHORT_DESCRIPTION, "Unitless");
			}
			if(unit.getUnit().equals("[]")) {
				putValue(Action.NAME, "[Unitless]");
				putValue(Action.SHORT_DESCRIPTION, "log(Unitless)");
			}
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Applies to the currently selected panel (-1), then repaints it and updates the menu
			// entries for this unit.
			application.getPanel(-1).setIntensityUnit(unit, true);
			application.getPanel(-1).repaint(false, false, null);
			updateMenuEntries(unit);
		}
	}

}
