/*
 * A non-modal dialog that edits the display settings of one Coordinates object in place. Each
 * check box and spinner listener writes its new value straight into the axis and then asks it to
 * repaint its panels, so every change shows at once and there is no cancel step. While the dialog
 * is open the axis is marked as being edited, and both the Ok button and the window-closed event
 * clear that mark. The X and Y halves are built the same way: a row of check boxes above a
 * tick-count spinner.
 */
package evrato.quickviz;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel to edit a coordinate axis properties.
 * 
 */
public class AxisPropertyEditor extends JDialog implements WindowListener{

	/**
	 * The coordinate to set the characteristics of.
	 */
	private Coordinates axis;
	
	/**
	 * Creates a coordinate axis property editor with the given parent, 
	 * title and Coordinate axis.
	 * @param parent the parent
	 * @param title  the title
	 * @param axis   the Coordinates to edit
	 */
	public AxisPropertyEditor(JFrame parent, String title, Coordinates axis) {
		// The false argument makes the dialog non-modal, so showDialog returns at once and the
		// parent window stays usable while edits are applied live.
		super(parent, title, false);
		this.axis = axis;
		// Disposing on close is what makes windowClosed fire when the user closes the window
		// frame, and windowClosed is where the editing mark is then cleared.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setLocationRelativeTo(parent);
		this.initComponents();
		// The mark is raised here, once per dialog, and cleared by the Ok button or by
		// windowClosed.
		axis.setPropertiesEdited(true);
		// The dialog listens to its own window events; of these handlers only windowClosed does
		// any work.
		this.addWindowListener(this);
	}


	/**
	 * Initialize the components of this editor
	 */
	private void initComponents() {
	
		/*Components for X axis*/
		JCheckBox xLabelCheck, xTicksCheck, xTickLabelsCheck;
	
		JPanel xLabelPanel = new JPanel();
		BoxLayout xLabelLayout = new BoxLayout(xLabelPanel, BoxLayout.LINE_AXIS);
		xLabelPanel.setLayout(xLabelLayout);
		
		
		
		xLabelCheck = new JCheckBox("X axis label");
		// The listener is attached before the initial selection is set, but setSelected fires no
		// action event, so seeding the box does not write back into the axis.
		xLabelCheck.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				axis.setXLabelDisplaying(((JCheckBox)e.getSource()).isSelected());
				axis.firePanelsNeedToBeRepainted();
			}
		});
		xLabelCheck.setSelected(axis.xLabelDisplayed());
		xLabelPanel.add(xLabelCheck);
		
		
		JPanel xTicksPanel = new JPanel();
		BoxLayout xTicksLayout = new BoxLayout(xTicksPanel, BoxLayout.LINE_AXIS);
		xTicksPanel.setLayout(xTicksLayout);
		
		xTicksCheck = new JCheckBox("X ticks");
		xTicksCheck.setSelected(axis.xTicksDisplayed());
		xTicksCheck.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			
				axis.setXTickDisplaying(((JCheckBox)e.getSource()).isSelected());
		        axis.firePanelsNeedToBeRepainted();
			}
		});
		// The ticks and tick-labels boxes are added to the same row panel as the label box, so all
		// three X check boxes sit side by side on one line.
		xLabelPanel.add(xTicksCheck);
		
		JPanel xTickLabelsPanel = new JPanel();
		BoxLayout xTickLabelsLayout = new BoxLayout(xTickLabelsPanel, BoxLayout.LINE_AXIS);
		xTickLabelsPanel.setLayout(xTickLabelsLayout);
		
		xTickLabelsCheck = new JCheckBox("X tick labels");
		xTickLabelsCheck.setSelected(axis.xTickLabelsDisplayed());
		xTickLabelsCheck.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			
				axis.setXTickLabelDisplaying(((JCheckBox)e.getSource()).isSelected());
		        axis.firePanelsNeedToBeRepainted();
			}
		});
		xLabelPanel.add(xTickLabelsCheck);
		
		
		JPanel xTickNumberPanel = new JPanel();
		BoxLayout xTickNumberLayout = new BoxLayout(xTickNumberPanel, BoxLayout.LINE_AXIS);
		xTickNumberPanel.setLayout(xTickNumberLayout);
		
		// The model allows values from 2 upward in steps of 1 and is built from ints, which is why
		// the listener can cast the value to Integer. The axis must already hold a tick count of
		// at least 2, since SpinnerNumberModel rejects an initial value below its minimum.
		JSpinner xTickNumber = new JSpinner (new SpinnerNumberModel(axis.getxAxisTickNumber(), 2, Integer.MAX_VALUE, 1) );
		JLabel xTickLabel = new JLabel("X tick number : ");
		xTickNumberPanel.add(xTickLabel);
		xTickNumberPanel.add(xTickNumber);
		
		
		// Fires on each committed spinner change, for example each arrow click from 5 to 6, so the
		// axis repaints once per step.
		xTickNumber.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
			axis.setxAxisTickNumber((Integer)((JSpinner)e.getSource()).getValue());
			axis.firePanelsNeedToBeRepainted();
		}
		});
		JPanel xPanel = new JPanel();
		GridLayout xLayout = new GridLayout(2, 1);
		xLayout.setVgap(10);
		xPanel.setLayout(xLayout);
		xPanel.add(xLabelPanel);
		xPanel.add(xTickNumberPanel);
		
		xPanel.setBorder(BorderFactory.createTitledBorder("X axis properties"));
		
		/*Components for Y axis*/
		JCheckBox yLabelCheck, yTicksCheck, yTickLabelsCheck;
	
		JPanel yLabelPanel = new JPanel();
		BoxLayout yLabelLayout = new BoxLayout(yLabelPanel, BoxLayout.LINE_AXIS);
		yLabelPanel.setLayout(yLabelLayout);
		
		yLabelCheck = new JCheckBox("Y axis label");
		yLabelCheck.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			
				axis.setYLabelDisplaying(((JCheckBox)e.getSource()).isSelected());
		        axis.firePanelsNeedToBeRepainted();
			}
		});
		yLabelCheck.setSelected(axis.yLabelDisplayed());
		yLabelPanel.add(yLabelCheck);
		
		
		JPanel yTicksPanel = new JPanel();
		BoxLayout yTicksLayout = new BoxLayout(yTicksPanel, BoxLayout.LINE_AXIS);
		yTicksPanel.setLayout(yTicksLayout);
		
		yTicksCheck = new JCheckBox("Y ticks");
		yTicksCheck.setSelected(axis.yTicksDisplayed());
		yTicksCheck.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			
				axis.setYTickDisplaying(((JCheckBox)e.getSource()).isSelected());
		        axis.firePanelsNeedToBeRepainted();
			}
		});
		yLabelPanel.add(yTicksCheck);
		
		JPanel yTickLabelsPanel = new JPanel();
		BoxLayout yTickLabelsLayout = new BoxLayout(yTickLabelsPanel, BoxLayout.LINE_AXIS);
		yTickLabelsPanel.setLayout(yTickLabelsLayout);
		
		yTickLabelsCheck = new JCheckBox("Y tick labels");
		yTickLabelsCheck.setSelected(axis.yTickLabelsDisplayed());
		yTickLabelsCheck.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			
				axis.setYTickLabelDisplaying(((JCheckBox)e.getSource()).isSelected());
		        axis.firePanelsNeedToBeRepainted();
			}
		});
		yLabelPanel.add(yTickLabelsCheck);
		
		
		JPanel yTickNumberPanel = new JPanel();
		BoxLayout yTickNumberLayout = new BoxLayout(yTickNumberPanel, BoxLayout.LINE_AXIS);
		yTickNumberPanel.setLayout(yTickNumberLayout);
		
		// Same range and precondition as the X spinner: the axis Y tick count must be at least 2.
		JSpinner yTickNumber = new JSpinner (new SpinnerNumberModel(axis.getyAxisTickNumber(), 2, Integer.MAX_VALUE, 1) );
		JLabel yTickLabel = new JLabel("Y tick number : ");
		yTickNumberPanel.add(yTickLabel);
		yTickNumberPanel.add(yTickNumber);
		
		
		yTickNumber.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
			axis.setyAxisTickNumber((Integer)((JSpinner)e.getSource()).getValue());
			axis.firePanelsNeedToBeRepainted();
		}
		});
		JPanel yPanel = new JPanel();
		GridLayout yLayout = new GridLayout(2,1);
		yLayout.setVgap(10);
		yPanel.setLayout(yLayout);
		yPanel.add(yLabelPanel);
		yPanel.add(yTickNumberPanel);
		
		yPanel.setBorder(BorderFactory.createTitledBorder("Y axis properties"));
		
		
		JPanel buttonPanel = new JPanel();
		BoxLayout buttonLayout = new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS);
		buttonPanel.setLayout(buttonLayout);
		
		
		JButton okButton = new JButton("Ok");
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// setVisible(false) only hides the dialog and does not dispose it, so windowClosed
				// will not run; for that reason the mark is cleared here explicitly.
				axis.setPropertiesEdited(false);
				setVisible(false);
				
			}
		});
		buttonPanel.add(okButton);
		
		
		JPanel mainPanel = new JPanel();
		// Stacks the X box, a 10-pixel spacer, the Y box and the button row from top to bottom.
		BoxLayout layout = new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS);
		mainPanel.setLayout(layout);
		mainPanel.add(xPanel);
		mainPanel.add(Box.createRigidArea(new Dimension(0,10)));
		mainPanel.add(yPanel);
		mainPanel.add(buttonPanel);
		
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		// pack sizes the dialog from the preferred sizes of the panels built above, so it has to
		// come after all components are added.
		this.pack();
	}

	/**
	 * Make this panel visible.
	 */
	public void showDialog(){
		this.setVisible(true);
	}


	public void windowActivated(WindowEvent arg0) {
		
		
	}


	public void windowClosed(WindowEvent arg0) {
		// Reached after dispose, which DISPOSE_ON_CLOSE triggers when the user closes the window;
		// a dialog hidden by Ok does not get here.
		axis.setPropertiesEdited(false);
		
	}


	public void windowClosing(WindowEvent arg0) {
	
		
	}


	public void windowDeactivated(WindowEvent arg0) {
		
		
	}


	public void windowDeiconified(WindowEvent arg0) {
		
		
	}


	public void windowIconified(WindowEvent arg0) {
	
		
	}


	public void windowOpened(WindowEvent arg0) {
		
		
	}
	

}
