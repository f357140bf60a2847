package evrato.quickviz;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * Horizontal, non-floatable toolbar of label/value pairs. A right-click menu toggles each pair and
 * copies the visible values as text.
 */
public class InformationToolbar extends JToolBar {

	
	/**
	 * Entries keep the order of the addDefaultInfo calls in init(). The setters below address them
	 * by index 0 to 10, so that order must not change. Components passed to addCustomInfo are kept
	 * in customList only.
	 */
	private List<InformationComponent> defaultList = null; //list of compounds that we can't remove
	private List<InformationComponent> customList = null; //list of compounds that we can add/remove
	private JPopupMenu popupMenu; //menu which appear when we clic on the toolbar
	private JMenuItem copyItem; //item which can be clicked to copy toolbar data to the system's clipboard
	
	
	/**
	 * Construct a toolbar which contains get information components
	 */
	public InformationToolbar() {
		super(JToolBar.HORIZONTAL);
		customList = new ArrayList<InformationComponent>();
		init();
	}
	
	/**
	 * Set all values to value
	 * @param value String that will be applied to all values
	 */
	public void setValueForAll(String value) {
		for(InformationComponent tb : defaultList) {
			tb.setValueTitle(value);
		}
		for(InformationComponent tb : customList) {
			tb.setValueTitle(value);
		}
	}
	
	/**
	 * Initialises the toolbar
	 */
	private void init() {

		//Create popup menu
		popupMenu = new JPopupMenu();
		// A heavyweight popup is used so the menu is not hidden behind heavyweight components.
		popupMenu.setLightWeightPopupEnabled(false);
		
		//Create the copy item
		copyItem = new JMenuItem("Copy");
		copyItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyToClipboard();
			}
		});
		
		//Add default get information components
		addDefaultInfo(new InformationComponent("Name : ", "-", "Name"), true);
		addDefaultInfo(new InformationComponent("Samples : ", "-", "Sample number"), true);
		addDefaultInfo(new InformationComponent("Wavelength : ", "-", "Wavelength"), true);
		addDefaultInfo(new InformationComponent("Intensity : ", "-", "Intensity"), true);
		addDefaultInfo(new InformationComponent("Variance : ", "-", "Variance"), true);
		addDefaultInfo(new InformationComponent("Minimum : ", "-", "Minimum"), false);
		addDefaultInfo(new InformationComponent("Maximum : ", "-", "Maximum"), false);
		addDefaultInfo(new InformationComponent("Mean : ", "-", "Mean"), false);
		addDefaultInfo(new InformationComponent("Std : ", "-", "Std"), false);
		addDefaultInfo(new InformationComponent("Origin : ", "-", "Origin"), false);
		addDefaultInfo(new InformationComponent("Selection : ", "0", "Number of selection"), false);
		
		add(new JLabel(" "));
		setFloatable(false);
		
		addMouseListener(new toolBarMouseListener());
		
		buildPopupMenu();
	}
	
	/**
	 * Custom mouse listener for the toolbar : we need the mouseReleased event to appear on the popupTrigger event
	 */
	class toolBarMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {}

		@Override
		public void mouseEntered(MouseEvent e) {}

		@Override
		public void mouseExited(MouseEvent e) {}

		@Override
		public void mousePressed(MouseEvent e) {showPopupMenu(e);}

		@Override
		public void mouseReleased(MouseEvent e) {showPopupMenu(e);}

		/**
		 * Launch the popup menu is the mouse event is a popup trigger
		 * @param e MouseEvent (mousePressed, mouseReleased..)
		 */
		private void showPopupMenu(MouseEvent e) {
			// The popup trigger comes on press on some platforms and on release on others, so both
			// events end up here.
			if(e.isPopupTrigger()) {
				// Checkbox states are read from the current visibility just before showing, so the
				// menu matches the toolbar when it opens.
				updatePopupCheckbox();
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		
		
	}
	
	/**
	 * Update component of the popup menu
	 */
	private void updatePopupCheckbox() {
		for(InformationComponent t : defaultList) {
			t.getMenuItem().setSelected(t.isVisible());
		}
		for(InformationComponent t : customList) {
			t.getMenuItem().setSelected(t.isVisible());
		}

	}
	
	/**
	 * Construct the popup menu of this toolbar
	 */
	private void buildPopupMenu() {
		// The menu is cleared first so that rebuilding after each add or remove does not duplicate
		// entries.
		popupMenu.removeAll();
		//Insert all checkboxes
		for(InformationComponent t : defaultList) {
			popupMenu.add(t.getMenuItem());
		}
		for(InformationComponent t : customList) {
			popupMenu.add(t.getMenuItem());
		}
		
		//Insert copy button
		popupMenu.add(new JSeparator());
		popupMenu.add(copyItem);
	}
	
	/**
	 * Add a default info component to the toolbar
	 * @param info Component to add
	 * @param visible Visibility of the component in the toolbar
	 * @return the added component
	 */
	private InformationComponent addDefaultInfo(InformationComponent info, boolean visible) {
		// Created lazily because init() runs from the constructor while the field still holds
		// null.
		if(defaultList == null) {
			defaultList = new ArrayList<InformationComponent>();
		}
		defaultList.add(info);
		// Label, value and separator are added in that order, so each entry takes three
		// consecutive toolbar children.
		add(info.getLabel());
		add(info.getValue());
		add(info.getSeparator());
		info.setVisible(visible);
		return info;
	}
	
	
	/**
	 * Return the index-th default info component
	 * @param index Index of the component
	 * @return the default component
	 * @throws IndexOutOfBoundsException
	 */
	protected InformationComponent getDefaultInfo(int index) throws IndexOutOfBoundsException {
		return defaultList.get(index);
	}
	
	/**
	 * Copy all toolbar's values to the system's clipboard in a text format
	 * @return the copied text
	 */
	public String copyToClipboard() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		String copy = "";
		
		// Only visible entries are copied, one line each: label title, then value title, then a
		// newline. For example, "Name : " plus "-" gives "Name : -".
		for(InformationComponent t : defaultList) {
			if(t.isVisible()) {
				copy += t.getLabelTitle()+t.getValueTitle()+"\n";
			}
		}
		for(InformationComponent t : customList) {
			if(t.isVisible()) {
				copy +=t.getLabelTitle()+t.getValueTitle()+"\n";
			}
		}
		StringSelection data = new StringSelection(copy);
		// The selection is also its own clipboard owner.
		clipboard.setContents(data, data);
		return copy;
	}
	
	/**
	 * Add a custom info component to the toolbar
	 * @param info Component to add
	 * @param visible Visibility of the component in the toolbar
	 * @return the added component
	 */
	public InformationComponent addCustomInfo(InformationComponent info, boolean visible) {
		customList.add(info);
		addDefaultInfo(info, visible);
		defaultList.remove(info);
		buildPopupMenu();
		return info;
	}
	
	/**
	 * Remove the given info component
	 * @param info Component to remove
	 * @return the removed component, or null if it was not found
	 */
	public InformationComponent removeCustomInfo(InformationComponent info) {
		InformationComponent output = null;
		// When info is not in customList, nothing is removed from the toolbar or the menu and null
		// is returned.
		if(customList.remove(info)) {
			output = info;
			remove(info.getLabel());
			remove(info.getValue());
			remove(info.getSeparator());
			buildPopupMenu();
		}
		return output;
	}
	
	/**
	 * Return the index-th custom info component
	 * @param index Index of the component
	 * @return the custom component
	 * @throws IndexOutOfBoundsException
	 */
	public InformationComponent getCustomInfo(int index) throws IndexOutOfBoundsException {
		return customList.get(index);
	}
	
	/**
	 * Return the index of info in the custom component list
	 * @param info Component to find
	 * @return -1 if the component is not in the list
	 */
	public int indexOf(InformationComponent info) {
		return customList.indexOf(info);
	}
	
	
	/**
	 * Set the displayed name
	 * @param n Name to display
	 */
	public void setSpectrumName(String n) {
		defaultList.get(0).setValueTitle(n);
	}
	
	/**
	 * Set the displayed sample number
	 * @param n Sample number to display
	 */
	public void setSampleNumber(String n) {
		defaultList.get(1).setValueTitle(n);
	}
	
	public void setMinimum(String min) {
		defaultList.get(5).setValueTitle(min);
	}
	
	public void setMaximum(String max) {
		defaultList.get(6).setValueTitle(max);
	}
	
	public void setMean(String mean) {
		defaultList.get(7).setValueTitle(mean);
	}
	
	public void setStd(String std) {
		defaultList.get(8).setValueTitle(std);
	}
	
	public void setSource(String source) {
		defaultList.get(9).setValueTitle(source);
	}
	
	public void setSelectionNumber(String number) {
		defaultList.get(10).setValueTitle(number);
	}
	
	public void setSpectralValue(String value) {
		defaultList.get(2).setValueTitle(value);
	}
	public void setIntensityValue(String value) {
		defaultList.get(3).setValueTitle(value);
	}

	public void setVariance(String v) {
		defaultList.get(4).setValueTitle(v);
	}
	
	/**
	 * Fills the per-spectrum summary fields. A null spectrum resets them to "-". Wavelength,
	 * intensity, variance and the selection count are left as they are.
	 */
	public void refresh(SpectrumView spectrum) {
		
		if(spectrum != null) {
			setSpectrumName(spectrum.getPaintedObjectName());
			setSampleNumber(Integer.toString(spectrum.length()));
			// The unit is appended without a space, so a minimum of 3.5 in Jy shows as "3.5Jy".
			setMinimum(Double.toString(spectrum.getSpectrumModel().getMinIntensity())+spectrum.getIntensityUnit().getUnit());
			setMaximum(Double.toString(spectrum.getSpectrumModel().getMaxIntensity())+spectrum.getIntensityUnit().getUnit());
			setMean(Double.toString(spectrum.getSpectrumModel().getMean())+spectrum.getIntensityUnit().getUnit());
			setStd(Double.toString(spectrum.getSpectrumModel().getStd())+spectrum.getIntensityUnit().getUnit());
			setSource(spectrum.getOrigin().getOriginName());
		}
		else {
			setSpectrumName("-");
			setSampleNumber("-");
			setMinimum("-");
			setMaximum("-");
			setMean("-");
			setStd("-");
			setSource("-");
		}
	}

	/**
	 * Update all information (when panels change for instance)
	 * @param panel Panel which is focused right now
	 */
	public void updateInformation(Panel panel) {
		
		// A missing panel, or a panel with no objects, resets the summary and sets the selection
		// count to 0.
		if(panel == null || panel.getPainter().getPanelObjectNumber() == 0) {
			refresh(null);
			setSelectionNumber(Integer.toString(0));
		}
		else {
		
			int number = 0;
			SpectrumView spectrum = null;
			// spectrum stays set only when the panel holds exactly one SpectrumView. A second one
			// clears it, so with two or more spectra the summary shows "-".
			for(PaintedObject po : panel.getPainter().getPanelObjects()) {
				if(po instanceof SpectrumView) {
					number++;
					
					if(number == 1) {
						spectrum = (SpectrumView)po;
					}
					else {
						spectrum = null;
					}
				}
			}
			refresh(spectrum);
			
			int selectionNumber = 0;
			CalibratedSelection selection = panel.getPainter().getSelection();
			// A panel without a selection counts as 0 selections.
			if(selection != null) {
				selectionNumber = selection.size();
			}
			setSelectionNumber(Integer.toString(selectionNumber));
		}
	}
	
	
	
}
