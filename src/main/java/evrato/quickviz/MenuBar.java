/*
 * Builds the application's menu bar in a fixed left-to-right order and keeps each panel-dependent
 * action's enabled state in step with the selected panel. The selection, unit and algorithm menus
 * start disabled. updateMenu recomputes those flags from the given panel, where null means no
 * selection. MenuToolBarController calls it whenever the selection, a panel's painted objects or
 * its selectors change.
 */
package evrato.quickviz;

import javax.swing.JMenuBar;

/**
 * Group all the menus together in a container, menu that will be attached to a JFrame.
 */
public class MenuBar extends JMenuBar
{
	// Attributes
	protected FileMenu fileMenu;
	protected ViewMenu viewMenu;
	protected SelectionMenu selectionMenu;
	protected SpectralUnitManager spectralUnitManager;
	protected IntensityUnitManager intensityUnitManager;
	protected AlgorithmMenu algorithmMenu;
	protected ExtractionModeMenu modeMenu;
	protected HelpMenu helpMenu;
	
	// Constructors
	public MenuBar(QuickViz application)
	{
		super();

		add(fileMenu = new FileMenu(application));
		add(viewMenu = new ViewMenu(application));
        add(selectionMenu = new SelectionMenu(application));
		selectionMenu.setEnabled(false);
		add(spectralUnitManager = new SpectralUnitManager("Spectral units", application));
        spectralUnitManager.setEnabled(false);
        add(intensityUnitManager = new IntensityUnitManager("Intensity units", application));
        intensityUnitManager.setEnabled(false);
        
        // The application gets the same manager instances that sit in the bar, so both act on one
        // unit list.
        application.spectralUnitManager = spectralUnitManager;
        application.intensityUnitManager = intensityUnitManager;
        
        add(algorithmMenu = new AlgorithmMenu(application));
        algorithmMenu.setEnabled(false);
        add(modeMenu = new ExtractionModeMenu(application));
        // Help menu
        add(helpMenu = new HelpMenu(application));
	}

	public void updateMenu(Panel currentPanel)
	{
		fileMenu.exportAction.setEnabled(currentPanel != null);
		viewMenu.resetZoomAction.setEnabled(currentPanel != null);
		
		// Coordinate axis available only when coordinate data are present in the panel
		boolean coordAvailable = (currentPanel != null) && (currentPanel.getPainter().getCoordinates() != null);
		// Axis editing also needs coordinates on the painter, so a selected panel without them
		// keeps it disabled.
		viewMenu.editAxisAction.setEnabled(coordAvailable);
	

		if (currentPanel != null)
		{
			CalibratedSelection selection = currentPanel.getPainter().getSelection();
			boolean selectionPresent = (selection != null);

			// These three stay available whenever a panel is selected, even when its painter has
			// no selection yet.
			selectionMenu.setEnabled(true);
			selectionMenu.newSelectorAction.setEnabled(true);
			selectionMenu.splitRangeAction.setEnabled(true);
			selectionMenu.selectAllAction.setEnabled(true);
			
			if(selectionPresent)
			{
				// With one selector, unselect is enabled but merge is not; merging needs at least
				// two.
				selectionMenu.unselectAllAction.setEnabled(selection.size() > 0);
				selectionMenu.mergeAction.setEnabled(selection.size() > 1);
			}
			else
			{
				selectionMenu.unselectAllAction.setEnabled(false);
				selectionMenu.mergeAction.setEnabled(false);
			}
		}
		else
		{
			selectionMenu.setEnabled(false);
			selectionMenu.newSelectorAction.setEnabled(false);
			selectionMenu.splitRangeAction.setEnabled(false);
			selectionMenu.selectAllAction.setEnabled(false);
			selectionMenu.unselectAllAction.setEnabled(false);
			selectionMenu.mergeAction.setEnabled(false);
		}
        
		spectralUnitManager.setEnabled(currentPanel != null);
        intensityUnitManager.setEnabled(currentPanel != null);
        
	    algorithmMenu.setEnabled(currentPanel != null);
	}
}
