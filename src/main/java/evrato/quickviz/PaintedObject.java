package evrato.quickviz;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Object painted on a panel. <br>
 * It can be a graphical object, a plot or any graphical component drawn in the panel.
 * <br>The panel is in charge to draw the object on its canvas, it means that the panel
 * must know how it have to draw the object, it does not know the content.
 * <br><br>
 * Objects painted on a panel must extend this class.<br>
 * This class is a convenient way to get the list of panels an object is displayed on. It is also useful to ask all panels on which
 * an object is displayed to repaint the object.
 * <br>
 * It is inspired from the Observer pattern, but instead the object is in the panel,
 * it is the panel that is inside the object.
 */
public abstract class PaintedObject
{
	// Attributes
	/** List of panels that displays the object. */
	private List<Panel> displayers;
	
	{
		// Runs for every subclass constructor, so each object starts with no displaying panel.
		displayers = new ArrayList<Panel>();
	}
	
	// Methods
	/**
	 * Ask the panels which display the object to repaint themself (panel.repaint(false, false, null)).
	 */
	public void firePanelsNeedToBeRepainted()
	{
		// Ask panels to repaint themself
		for (Panel p : displayers)
		{
			p.repaint(false, false, null);
		}
	}
	
	/**
	 * Get the list of displaying panels.<br>
	 * The returned list is unmodifiable.
	 * 
	 * @return the list containing the displaying panels
	 */
	public List<Panel> getDisplayingPanels()
	{
		// A read-only view, not a copy: it reflects later adds and removes.
		return Collections.unmodifiableList(displayers);
	}
	
	/**
	 * Remove this object from all panels.
	 * 
	 * @param repaint true if the canvas must be refreshed, false otherwise
	 * @return The list of panels from which the object has been removed
	 */
	public List<Panel> removeFromAllDisplayingPanels(boolean repaint)
	{
		List<Panel> panels = new ArrayList<Panel>();
		List<Panel> output = new ArrayList<Panel>();
		// Iterating over a copy lets displayers change while panels remove the object.
		for (Panel p : displayers)
			panels.add(p);
		
		for (Panel p : panels)
		{
			if (p.removeObject(this) == true)
			{
				// Only panels that report an actual removal are returned and repainted.
				output.add(p);
				if (repaint == true)
					p.repaint(false, false, null);
			}
		}
		panels.clear();
        
		return output;
	}
	
	/**
	 * Draw the object in the panel.<br>
	 * This method looks like the Jcomponent.paint() method.
	 * 
	 * @param g2d the graphical component supporting the Graphics2D object.
	 * @param p the panel on which the object must be drawn
	 * @throws Throwable
	 */
	protected abstract void paint(Graphics2D g2d, Panel p) throws Throwable;
	
	/**
	 * Add a panel to the displayers list.
	 * 
	 * @param p the panel to add
	 */
	public final void isNowDisplayedOn(Panel p)
	{
        // No duplicate check: a panel added twice is listed twice and repainted twice per fire.
        displayers.add(p);
        
		hasBeenAddedToPanel(p);
	}
	
    /**
     * Called when the object is added to the provided panel.
     * 
     * @param p the panel to which the object has been added
     */
    public void hasBeenAddedToPanel(Panel p) { }
	
	/**
	 * Remove a panel from the displayers list.<br>
     *
	 * @param p the panel to remove
	 */
	public final void isNoLongerDisplayedOn(Panel p)
	{
        // List.remove drops one occurrence, and the hook runs only if the panel was present.
        if (displayers.remove(p) == true)
            hasBeenRemovedFromPanel(p);
	}
	
    /**
     * Called when the object is removed from the provided panel.
     * 
     * @param p the panel from which the object has been removed
     */
    public void hasBeenRemovedFromPanel(Panel p) { }
}
