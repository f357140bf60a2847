/*
 * Builds the Algorithms menu, with one submenu of frame algorithms and one of spectrum algorithms
 * taken from the application's lists. Each item runs a fresh copy of its algorithm. Each time a
 * submenu opens, its items are enabled or disabled and their tooltips reset from each algorithm's
 * current availability.
 */
package evrato.quickviz;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class AlgorithmMenu extends JMenu{

	private QuickViz application;
	/**
	 * Contains the menu listing all possible frame algorithms
	 */
	protected JMenu frameAlgorithmMenu;

	/**
	 * Contains the menu listing all possible spectrum algorithms
	 */
	protected JMenu spectrumAlgorithmMenu;
	
	public AlgorithmMenu(QuickViz application){
		super("Algorithms");
		this.application = application;
		setMnemonic('l');

		frameAlgorithmMenu = new JMenu("Frame algorithms");
		for (FrameAlgorithm frameAlgorithm : application.frameAlgorithms){
			frameAlgorithmMenu.add(new AlgorithmAction(frameAlgorithm));
		}
		add(frameAlgorithmMenu);

		spectrumAlgorithmMenu = new JMenu("Spectrum algorithms");
		for (SpectrumAlgorithm spectrumAlgorithm : application.spectrumAlgorithms){
			spectrumAlgorithmMenu.add(new AlgorithmAction(spectrumAlgorithm));
		}
		add(spectrumAlgorithmMenu);
		
		// Listeners
		frameAlgorithmMenu.addMenuListener(new AlgorithmMenuListener());
		spectrumAlgorithmMenu.addMenuListener(new AlgorithmMenuListener());
	}

	/**
	 * Holds a template algorithm that supplies the item's name, availability and tooltip; the
	 * template itself is never started.
	 */
	protected class AlgorithmAction extends AbstractAction{

		private Algorithm task;

		public AlgorithmAction(Algorithm task){
			super(task.getAlgorithmName());
			this.task = task;
		}
		
		public String isAvailable(){
			return task.isAvailable();
		}
		
		public String getAlgorithmToolTip(){
			return task.getToolTip();
		}
		
		/**
		 * Creates a new instance of the template's class through its no-argument constructor, so
		 * each click runs on its own object. If creation fails, the error is logged and nothing
		 * starts.
		 */
		public void actionPerformed(ActionEvent event){
			Algorithm task2 = null;
			try{
				task2 = task.getClass().newInstance();
				task2.setApplication(application);
			}
			catch(Exception e){
				Constants.logger.severe(e.getLocalizedMessage());
			}
			if (task2 != null){
				task2.start();
			}
		}
	}
	
	protected class AlgorithmMenuListener implements MenuListener{
	
		public void menuCanceled(MenuEvent e) { }
	
		public void menuDeselected(MenuEvent e) { }
	
		/**
		 * Availability is checked when the submenu opens rather than once at build time, so it
		 * matches the current state. Each component is cast to JMenuItem; only items driven by an
		 * AlgorithmAction are updated.
		 */
		public void menuSelected(MenuEvent e){
			JMenu source = (JMenu)e.getSource();
			// Browses all items of the source menu
			JMenuItem temp = null;
			AlgorithmAction action = null;
			for (int i=0; i<source.getMenuComponentCount(); i++){
				temp = (JMenuItem)source.getMenuComponent(i);
				if (temp.getAction() instanceof AlgorithmAction){
					action = (AlgorithmAction)temp.getAction();
					temp.setEnabled(action.isAvailable() == null);
					temp.setToolTipText(action.getAlgorithmToolTip());
				}
			}
		}
	}
}
