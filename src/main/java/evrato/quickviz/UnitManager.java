package evrato.quickviz;

import cds.astro.Unit;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * A menu of unit choice entries, grouped by category (one sub menu each).<br>
 * Units are identified by their symbol ({@link Unit#getUnit()}); the menu keeps its own copies of
 * them. The units of every manager are gathered in one list, see {@link #getEntireUnitList()}.
 */
public abstract class UnitManager extends JMenu {
    /** Units of all the managers, by symbol, in insertion order. */
    private static final Map<String, Unit> entireUnitList = new LinkedHashMap<String, Unit>();

    /** The application which the manager belongs to. */
    protected QuickViz application;
    private Map<String, JMenu> categories = new HashMap<String, JMenu>();
    private Map<String, JRadioButtonMenuItem> items = new HashMap<String, JRadioButtonMenuItem>();
    private Map<String, Unit> units = new HashMap<String, Unit>();
    private ButtonGroup group = new ButtonGroup();

    /**
     * @param name The name of the menu
     * @param application The application which the manager belongs to
     */
    public UnitManager(String name, QuickViz application) {
	super(name);
	this.application = application;
    }

    /**
     * Returns the action of the menu entry of unit u.
     */
    public abstract UnitAction getUnitAction(Unit u);

    /**
     * Adds the unit of the given keyword to a category.
     * @return false if the unit is already in the menu
     * @throws ParseException Exception is thrown when keyword is invalid
     */
    public boolean addUnit(String category, String keyword) throws ParseException {
	return addUnit(category, new Unit(keyword));
    }

    /**
     * Adds a copy of the unit to a category.
     * @return false if the unit is null or its symbol is already in the menu
     */
    public boolean addUnit(String category, Unit unit) {
	if (unit == null || items.containsKey(unit.getUnit()))
	    return false;
	Unit copy = new Unit(unit);
	JMenu categoryMenu = categories.get(category);
	if (categoryMenu == null) {
	    categoryMenu = new JMenu(category);
	    categories.put(category, categoryMenu);
	    add(categoryMenu);
	}
	JRadioButtonMenuItem item = new JRadioButtonMenuItem(getUnitAction(copy));
	group.add(item);
	categoryMenu.add(item);
	items.put(copy.getUnit(), item);
	units.put(copy.getUnit(), copy);
	synchronized (entireUnitList) {
	    if (!entireUnitList.containsKey(copy.getUnit()))
		entireUnitList.put(copy.getUnit(), copy);
	}
	return true;
    }

    /**
     * Marks the entry of the unit as selected, without triggering its action.
     * @return false if the unit is not in the menu
     */
    public boolean selectUnit(Unit unit) {
	JRadioButtonMenuItem item = unit == null ? null : items.get(unit.getUnit());
	if (item == null)
	    return false;
	item.setSelected(true);
	return true;
    }

    /**
     * Selects the entry of the unit and enables exactly the entries of the units compatible with
     * it.
     */
    protected void updateMenuEntries(Unit unit) {
	selectUnit(unit);
	for (Map.Entry<String, JRadioButtonMenuItem> entry : items.entrySet())
	    entry.getValue().setEnabled(unit != null && units.get(entry.getKey()).isCompatibleWith(unit));
    }

    /**
     * Returns copies of the units of all the unit managers.
     */
    public static List<Unit> getEntireUnitList() {
	List<Unit> list = new ArrayList<Unit>();
	synchronized (entireUnitList) {
	    for (Unit u : entireUnitList.values())
		list.add(new Unit(u));
	}
	return list;
    }

    /**
     * Action of a unit entry; its name is the unit's symbol.
     */
    public static abstract class UnitAction extends AbstractAction {
	protected final Unit unit;

	public UnitAction(Unit unit) {
	    super(unit.getUnit());
	    this.unit = unit;
	    putValue(SHORT_DESCRIPTION, unit.explainUnit());
	}
    }
}
