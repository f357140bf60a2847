package evrato.quickviz;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Menu choosing how spectra are extracted. A single-extraction checkbox sits alongside two
 * mutually exclusive radio items: spectrum only, or spectrum with variances.
 */
public class ExtractionModeMenu extends JMenu {

	private QuickViz application;

	/**
	 * The button group (ensures that only one item can be selected).
	 */
	protected ButtonGroup modeGroup;

	/**
	 * The mono-spectrum display item.
	 */
	protected JCheckBoxMenuItem monoMode;

	/**
	 * The extraction of spectra item.
	 */
	protected JRadioButtonMenuItem normalMode;

	/**
	 * The extraction of variances item.
	 */
	protected JRadioButtonMenuItem varianceMode;

	/**
	 * Menu related to the change of extraction mode.
	 * @param application the current instance of the application.
	 */
	public ExtractionModeMenu(final QuickViz application) {
		super("Extraction");
		this.application = application;
		
		setMnemonic('E');
		
		modeGroup = new ButtonGroup();

		// Items specification

		// Checkbox
		monoMode = new JCheckBoxMenuItem("Single extraction");
		monoMode.setToolTipText("Checked => each newly extracted spectrum replaces the existing one");
		// Defaults are single extraction on and spectrum-only extraction.
		monoMode.setSelected(true);

		// Radio buttons
		normalMode = new JRadioButtonMenuItem("Spectrum");
		normalMode.setToolTipText("Extraction of spectra");
		normalMode.setSelected(true);

		varianceMode = new JRadioButtonMenuItem("Spectrum + variances");
		varianceMode.setToolTipText("Extraction of spectra and variances");

		// Add items to menu
		add(monoMode);
		addSeparator();
		add(normalMode);
		add(varianceMode);
		
		// Only the radio items join the group; the checkbox toggles independently of them.
		modeGroup.add(normalMode);
		modeGroup.add(varianceMode);
		
		// The menu is enabled only if QuickViz is called as an Aladin's plugin
		setEnabled(application.isAladinPlugin());
	}
}
