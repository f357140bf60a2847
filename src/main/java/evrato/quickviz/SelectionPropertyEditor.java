package evrato.quickviz;

import cds.astro.Unit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

 /**
  * This dialog panel allows users to set the properties
  * of a spectral selection (to create a new selection, or
  * to edit an existing one)
  */
@SuppressWarnings("serial")
public class SelectionPropertyEditor extends JDialog
{
	/** The current spectral selection */
	private CalibratedSelector selector;

	/** The spinner to edit the lower bound of the selection */
	private JSpinner lowerSpinner;

	/** The spinner to edit the upper bound of the selection */
	private JSpinner upperSpinner;

	/** The combo box to choose the selection's unit */
	private JComboBox unitCombo;

	/** The button to change the color selection */
	private JButton colorButton;

	/** The list of possible units for this selection */
	private List<Unit> unitList;

	/** The output data of this dialog panel */
	private EditSelectionProperties output = null;

	/** The new color of this selection */
	private Color newColor;

	/**
	 * Constructor.
	 * 
	 * @param parent the QuickViz application
	 * @param title the title of this dialog panel
	 * @param selector the selection to edit
	 * @param unitList the list of possible units
	 */
	public SelectionPropertyEditor(JFrame parent, String title, CalibratedSelector selector, List<Unit> unitList)
	{
		// The dialog is modal, so setVisible(true) in showDialog blocks until it is hidden.
		super(parent, title, true);

		this.selector = selector;

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(parent);

		// Only units compatible with the selector's unit are kept. The combo is filled from this
		// filtered list in the same order, and the OK handler relies on that to map the selected
		// index back to a Unit.
		this.unitList = new ArrayList<Unit>();

		for (Unit unit : unitList)
		{
			if (unit.isCompatibleWith(selector.getSpectralUnit()))
			{
				this.unitList.add(unit);
			}
		}

		initComponents();
	}

	/**
	 * Initialize all graphical components and add them
	 * to a panel at the good place
	 */
	private void initComponents()
	{
		JPanel lowerPanel = new JPanel();
		BoxLayout lowerLayout = new BoxLayout(lowerPanel, BoxLayout.LINE_AXIS);
		lowerPanel.setLayout(lowerLayout);

		JPanel upperPanel = new JPanel();
		BoxLayout upperLayout = new BoxLayout(upperPanel, BoxLayout.LINE_AXIS);
		upperPanel.setLayout(upperLayout);

		JPanel unitPanel = new JPanel();
		BoxLayout unitLayout = new BoxLayout(unitPanel, BoxLayout.LINE_AXIS);
		unitPanel.setLayout(unitLayout);

		JPanel colorPanel = new JPanel();
		BoxLayout colorLayout = new BoxLayout(colorPanel, BoxLayout.LINE_AXIS);
		colorPanel.setLayout(colorLayout);

		JPanel buttonPanel = new JPanel();
		BoxLayout buttonLayout = new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS);
		buttonPanel.setLayout(buttonLayout);

		double low = selector.getLowerBoundary();
		// The step is 1% of the value, or 1.0 when the value is zero; 500 gives a step of 5.
		lowerSpinner = new JSpinner(new SpinnerNumberModel(low, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, low != 0.0 ? low / 100 : 1.0));
		// Non-zero values under 0.01 in magnitude use scientific notation, so 0.0005 shows as
		// "5E-4" rather than being rounded away.
		if (Math.abs(low) < 0.01 && low != 0)
		{
			lowerSpinner.setEditor(new JSpinner.NumberEditor(lowerSpinner, "0.######E0"));
		}
		else
		{
			lowerSpinner.setEditor(new JSpinner.NumberEditor(lowerSpinner, "0.#########"));
		}
		lowerSpinner.setPreferredSize(new Dimension(100, 25));
		JLabel lowerLabel = new JLabel("Lower boundary : ");

		double up = selector.getUpperBoundary();
		upperSpinner = new JSpinner(new SpinnerNumberModel(up, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, up != 0.0 ? up / 100 : 1.0));
		if (Math.abs(up) < 0.01 && up != 0)
		{
			upperSpinner.setEditor(new JSpinner.NumberEditor(upperSpinner, "0.######E0"));
		}
		else
		{
			upperSpinner.setEditor(new JSpinner.NumberEditor(upperSpinner, "0.#########"));
		}
		upperSpinner.setPreferredSize(new Dimension(100, 25));
		JLabel upperLabel = new JLabel("Upper boundary : ");

		unitCombo = new JComboBox();
		for (Unit unit : unitList)
		{
			unitCombo.addItem(unit.getUnit());
		}
		JLabel unitLabel = new JLabel("Units : ");
		// The current unit is preselected by matching its string.
		unitCombo.setSelectedItem(selector.getSpectralUnit().getUnit());

		colorButton = new JButton("...");
		// Keeps the selector's colour unless a new one is chosen; a cancelled chooser returns null
		// and leaves it unchanged.
		newColor = selector.getColor();
		colorButton.setForeground(newColor);
		colorButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Color tempColor = JColorChooser.showDialog(SelectionPropertyEditor.this, "Choose Spectrum Color", newColor);
				if (tempColor != null)
				{
					newColor = tempColor;
					colorButton.setForeground(newColor);
				}
			}
		});
		JLabel colorLabel = new JLabel("Edit color : ");

		JButton okButton = new JButton("Ok");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int unitChoice = unitCombo.getSelectedIndex();
				double lower = (Double) lowerSpinner.getValue();
				double upper = (Double) upperSpinner.getValue();
				// Swapping guarantees lower <= upper in the output, whatever order the user typed
				// them in.
				if (upper < lower)
				{
					double temp = lower;
					lower = upper;
					upper = temp;
				}
				output = new EditSelectionProperties(lower, upper, unitList.get(unitChoice), newColor);
				// Hiding the dialog ends the blocking call in showDialog. Cancel and closing the
				// window leave output null.
				setVisible(false);
			}
		});

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});

		lowerPanel.add(lowerLabel);
		lowerPanel.add(lowerSpinner);
		upperPanel.add(upperLabel);
		upperPanel.add(upperSpinner);
		unitPanel.add(unitLabel);
		unitPanel.add(unitCombo);
		colorPanel.add(colorLabel);
		colorPanel.add(colorButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel selectorPanel = new JPanel();
		GridLayout selectorLayout = new GridLayout(4, 1);
		selectorLayout.setVgap(10);
		selectorPanel.setLayout(selectorLayout);
		selectorPanel.add(lowerPanel);
		selectorPanel.add(upperPanel);
		selectorPanel.add(unitPanel);
		selectorPanel.add(colorPanel);
		selectorPanel.setBorder(BorderFactory.createTitledBorder("Area's properties"));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
		mainPanel.add(selectorPanel);
		mainPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		mainPanel.add(buttonPanel);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
	}

	/**
	 * Display this dialog panel and returns
	 * the output data of this panel
	 * 
	 * @return the output data of this panel
	 */
	public EditSelectionProperties showDialog()
	{
		// Returns only after the modal dialog has been hidden; the result is null unless OK was
		// pressed.
		setVisible(true);
		return output;
	}
}
