/*
 * Shows a modal dialog where the user edits a WCSCalibration's reference value, step, reference
 * index, spectral unit and intensity unit. The constructor builds every control from the
 * calibration's current values and the two supplied unit lists. Callers may then disable
 * individual controls before calling showDialog, which blocks until the dialog is hidden. The OK
 * handler checks the step and resolves both units; only when both succeed does it write all five
 * values back into the same calibration object and record that OK was accepted. Cancel or closing
 * the window leaves the calibration untouched.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class WCSCalibrationEditor extends JDialog
{

	/**
    * Creates a modal editor for the given WCS calibration
    */
	public WCSCalibrationEditor(JFrame parent, String name, WCSCalibration WCSCal,
			List<Unit> spectUnits, List<Unit> intUnits)
	{
		// The third argument makes the dialog modal, which is what lets showDialog block inside
		// setVisible.
		super(parent, name, true);
		WCSCal_ = WCSCal;
		specUnitList_ = spectUnits;
		intUnitList_ = intUnits;
		setResizable(false);
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(parent);
		// All controls are created here, so the set...Enabled methods only have something to act
		// on once construction has returned.
		initComponents();
	}

	/**
	 * A disabled control keeps the calibration's current value, and OK still writes that value
	 * back unchanged.
	 */
	public void setFirstValueEnabled(boolean b)
	{
		firstLambdaSpinner.setEnabled(b);
	}

	public void setValueStepEnabled(boolean b)
	{
		lambdaStepSpinner.setEnabled(b);
	}

	public void setReferenceEnabled(boolean b)
	{
		refSpinner.setEnabled(b);
	}

	public void setSpectralUnitEnabled(boolean b)
	{
		specUnitCombo.setEnabled(b);
	}

	public void setIntensityUnitEnabled(boolean b)
	{
		intUnitCombo.setEnabled(b);
	}

	public boolean showDialog()
	{
		// Because the dialog is modal, this call returns only after OK succeeds, Cancel is pressed
		// or the window is closed; only the successful OK path sets the flag to true.
		setVisible(true);
		return clicked_ok;
	}

	private void initComponents()
	{
		JPanel firstPanel = new JPanel();
		BoxLayout firstLayout = new BoxLayout(firstPanel,BoxLayout.LINE_AXIS);
		firstPanel.setLayout(firstLayout);

		JPanel deltaPanel = new JPanel();
		BoxLayout deltaLayout = new BoxLayout(deltaPanel,BoxLayout.LINE_AXIS);
		deltaPanel.setLayout(deltaLayout);

		JPanel refPanel = new JPanel();
		BoxLayout refLayout = new BoxLayout(refPanel,BoxLayout.LINE_AXIS);
		refPanel.setLayout(refLayout);

		JPanel buttonPanel = new JPanel();
		BoxLayout buttonLayout = new BoxLayout(buttonPanel,BoxLayout.LINE_AXIS);
		buttonPanel.setLayout(buttonLayout);

		JPanel unitPanel = new JPanel();
		BoxLayout unitLayout = new BoxLayout(unitPanel,BoxLayout.LINE_AXIS);
		unitPanel.setLayout(unitLayout);

		JPanel intUnitPanel = new JPanel();
		BoxLayout intUnitLayout = new BoxLayout(intUnitPanel,BoxLayout.LINE_AXIS);
		intUnitPanel.setLayout(intUnitLayout);

		// CRVAL3
		double lambdaCalculated = WCSCal_.getCRVAL();
		// The spinner step is one hundredth of the starting value, so 5000 gives steps of 50. A
		// zero value would give a zero step, so 1.0 is used instead. The bounds are infinite, so
		// any double is accepted.
		firstLambdaSpinner = new JSpinner(new SpinnerNumberModel(lambdaCalculated,
				Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
				lambdaCalculated != 0 ? lambdaCalculated/100 : 1.0));

		// Small nonzero magnitudes switch to scientific notation so digits are not lost in the
		// fixed pattern; 0.005, for instance, is displayed as 5E-3. Zero keeps the plain form.
		if (Math.abs(lambdaCalculated) < 0.01 && lambdaCalculated != 0)
			firstLambdaSpinner.setEditor(new JSpinner.NumberEditor(
					firstLambdaSpinner, "0.#########E0"));
		else
			firstLambdaSpinner.setEditor(new JSpinner.NumberEditor(
					firstLambdaSpinner, "0.###############"));

		firstLambdaSpinner.setPreferredSize(new Dimension(100, 25));

		JLabel firstValLabel = new JLabel("Reference (CRVAL3): ");

		// CDELT3
		double lambdaStep = WCSCal_.getCDELT();
		// Same step and display rules as the reference value, applied to the increment.
		lambdaStepSpinner = new JSpinner(new SpinnerNumberModel(lambdaStep,
				Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
				lambdaStep != 0 ? lambdaStep/100 : 1.0));

		if (Math.abs(lambdaStep) < 0.01 && lambdaStep != 0)
			lambdaStepSpinner.setEditor(new JSpinner.NumberEditor(
					lambdaStepSpinner, "0.###############E0"));
		else
			lambdaStepSpinner.setEditor(new JSpinner.NumberEditor(
					lambdaStepSpinner, "0.###############"));

		lambdaStepSpinner.setPreferredSize(new Dimension(100, 25));

		JLabel lambdaStepLabel = new JLabel("Delta (CDELT3): ");

		// CRPIX3
		double referenceValue = WCSCal_.getCRPIX();
		// Same step and display rules again, for the reference pixel index.
		refSpinner = new JSpinner(new SpinnerNumberModel(referenceValue,
				Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
				referenceValue != 0 ? referenceValue/100 : 1.0));

		if (Math.abs(referenceValue) < 0.01 && referenceValue != 0)
			refSpinner.setEditor(new JSpinner.NumberEditor(
					refSpinner, "0.###############E0"));
		else
			refSpinner.setEditor(new JSpinner.NumberEditor(
					refSpinner, "0.###############"));

		refSpinner.setPreferredSize(new Dimension(100, 25));

		JLabel referenceLabel = new JLabel("Reference index (CRPIX3): ");

		// Spectral unit
		specUnitCombo = new JComboBox<Object>();
		specUnitCombo.setEditable(true);
		specUnitCombo.setToolTipText("Enter your own " +
			"spectral unit if it is not available in the list");

		// Items are added in list order, so a combo index equals the index of the matching Unit in
		// specUnitList_; the OK handler relies on this. An empty unit string is shown as Unitless.
		for (Unit unit : specUnitList_) {
			if (unit.getUnit().equals("")) {
				specUnitCombo.addItem("Unitless");
			} else {
				specUnitCombo.addItem(unit.getUnit());
			}
		}

		JLabel unitLabel = new JLabel("Spectral units (CUNIT3): ");
		// If the string matches a list item, that item is selected; otherwise the editable combo
		// shows it as typed text with index -1.
		specUnitCombo.setSelectedItem(WCSCal_.getSpectralUnit().getUnit());

		// Intensity unit
		intUnitCombo = new JComboBox<Object>();
		intUnitCombo.setEditable(true);
		intUnitCombo.setToolTipText("Enter your own " +
			"intensity unit if it is not available in the list");

		// Built the same way as the spectral list, so combo indices stay aligned with
		// intUnitList_.
		for (Unit unit : intUnitList_) {
			if (unit.getUnit().equalsIgnoreCase("")) {
				intUnitCombo.addItem("Unitless");
			} else {
				intUnitCombo.addItem(unit.getUnit());
			}
		}

		JLabel intUnitLabel = new JLabel("Intensity units (BUNIT): ");
		intUnitCombo.setSelectedItem(WCSCal_.getIntensityUnit().getUnit());

		JButton okBtn = new JButton("Ok");
		okBtn.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				// A zero step is rejected before any unit is resolved, and the dialog stays open
				// for correction.
				if ((Double) lambdaStepSpinner.getValue() == 0)
					JOptionPane.showMessageDialog(
						WCSCalibrationEditor.this,
						"Delta (CRDELT3) must be nonzero",
						"WCS calibration error",
						JOptionPane.ERROR_MESSAGE);
				else {
					Unit specUnit = null;
					Unit intUnit = null;
					// An index of -1 means the text equals no list item, so the text is parsed as
					// a new Unit. A parse failure shows an error and leaves specUnit null.
					int selectedIdx = specUnitCombo.getSelectedIndex();

					if (selectedIdx != -1) {
						specUnit = specUnitList_.get(selectedIdx);
					} else {
						String unitStr = (String) specUnitCombo.getSelectedItem();
						try {
							specUnit = new Unit(unitStr);
						} catch (ParseException pe) {
							JOptionPane.showMessageDialog(
								WCSCalibrationEditor.this,
								"The entered spectral unit (" + unitStr +
								") cannot be parsed",
								"WCS calibration error",
								JOptionPane.ERROR_MESSAGE);
						}
					}

					// Same resolution for the intensity unit; both units are attempted, so two
					// parse errors can appear in one click.
					selectedIdx = intUnitCombo.getSelectedIndex();
					if (selectedIdx != -1) {
						intUnit = intUnitList_.get(selectedIdx);
					} else {
						String unitStr = (String) intUnitCombo.getSelectedItem();
						try {
							intUnit = new Unit(unitStr);
						} catch (ParseException pe) {
							JOptionPane.showMessageDialog(
								WCSCalibrationEditor.this,
								"The entered intensity unit (" + unitStr +
								") cannot be parsed",
								"WCS calibration error",
								JOptionPane.ERROR_MESSAGE);
						}
					}

					// Nothing is written unless both units resolved, and in that case the dialog
					// stays open. All five values go in one set call, with new Unit objects built
					// from the chosen ones rather than the list entries themselves.
					if (specUnit != null && intUnit != null) {
						WCSCal_.set((Double) firstLambdaSpinner.getValue(),
							(Double) lambdaStepSpinner.getValue(),
							(Double) refSpinner.getValue(),
							new Unit(specUnit),
							new Unit(intUnit));
						// The flag is set before hiding, because hiding is what lets showDialog
						// resume and read it.
						clicked_ok = true;
						setVisible(false);
					}
				}
			}
		});

		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				// Hiding without setting clicked_ok makes showDialog return false.
				setVisible(false);
			}
		});

		firstPanel.add(firstValLabel);
		firstPanel.add(firstLambdaSpinner);
		deltaPanel.add(lambdaStepLabel);
		deltaPanel.add(lambdaStepSpinner);
		refPanel.add(referenceLabel);
		refPanel.add(refSpinner);
		buttonPanel.add(okBtn);
		buttonPanel.add(cancelBtn);
		unitPanel.add(unitLabel);
		unitPanel.add(specUnitCombo);
		intUnitPanel.add(intUnitLabel);
		intUnitPanel.add(intUnitCombo);

		// Group the above components by category
		JPanel calibPanel = new JPanel();
		// Five rows, one per calibration field, with 10 pixels between rows.
		GridLayout calibLayout = new GridLayout(5,1);
		calibLayout.setVgap(10);
		calibPanel.setLayout(calibLayout);
		calibPanel.add(firstPanel);
		calibPanel.add(deltaPanel);
		calibPanel.add(refPanel);
		calibPanel.add(unitPanel);
		calibPanel.add(intUnitPanel);

		calibPanel.setBorder(BorderFactory.createTitledBorder("WCS Calibration"));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
		mainPanel.add(calibPanel);
		mainPanel.add(Box.createRigidArea(new Dimension(0,10)));
		mainPanel.add(buttonPanel);
		mainPanel.add(Box.createRigidArea(new Dimension(0,5)));
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// Sizes the non-resizable dialog to its components' preferred sizes.
		pack();
	}
	private WCSCalibration WCSCal_;
	private List<Unit> specUnitList_, intUnitList_;
	/**
	 * Stays false unless OK completes a write to WCSCal_.
	 */
	private boolean clicked_ok = false;
	private JSpinner firstLambdaSpinner;
	private JSpinner lambdaStepSpinner;
	private JSpinner refSpinner;
	private JComboBox specUnitCombo;
	private JComboBox intUnitCombo;
}
