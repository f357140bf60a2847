/*
 * Keeps the information toolbar in step with the user's panels. Calling enable takes the toolbar
 * from the application and adds a panel listener to every panel. It then makes the selected
 * panel's painter and selection report to the toolbar. Panel-selection events move those painter
 * and selection listeners to the newly selected panel. Cursor moves over any listened panel fill
 * the wavelength, intensity and variance fields. Every listener writes through the toolbar field,
 * which is set only between enable and disable.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class InformationToolbarController implements Controller {

	private QuickViz quickviz;

	private boolean enabled = false;
	
	private ManagerListener managerListener = new ManagerListener();
	private PanelListenerIT panelListenerIT = new PanelListenerIT();
	private PanelPainterListenerIT panelPainterListenerIT = new PanelPainterListenerIT();
	private CalibratedSelectionListenerIT calibratedSelectionListenerIT = new CalibratedSelectionListenerIT();

	
	private InformationToolbar toolbar;


	public InformationToolbarController(QuickViz quickviz) {
		this.quickviz = quickviz;
	}

	@Override
	public boolean enable() {

		if(!isEnabled()) {

			// The toolbar must be assigned before processSelected below, because processSelected
			// writes to it straight away.
			toolbar = quickviz.infoToolbar;
			
			//Add listeners to the PanelManager
			quickviz.getPanelManager().addPanelManagerListener(managerListener);

			//Add listeners to every existing panel
			for(Panel p : quickviz.getPanelManager().getPanels()) {
				// Panels created later get the same listener through ManagerListener.panelAdded.
				p.addPanelListener(panelListenerIT);
			}

			// -1 : the currently selected panel
			Panel selectedPanel = quickviz.getPanel(-1);
			if(selectedPanel != null) {
				// Starts the toolbar from the panel already selected, since no panelSelected event
				// will arrive for it.
				managerListener.processSelected(selectedPanel);
			}

			// Set last; a second enable call skips the whole block, so no listener is registered
			// twice.
			enabled = true;
		}
		return enabled;
	}

	@Override
	public void disable() {
		if(isEnabled()) {
			//Remove listeners from the PanelManager
			quickviz.getPanelManager().removePanelManagerListener(managerListener);

			//Remove listeners from every existing panel
			for(Panel p : quickviz.getPanelManager().getPanels()) {
				p.removePanelListener(panelListenerIT);
			}

			Panel selectedPanel = quickviz.getPanel(-1);
			if(selectedPanel != null) {
				// Runs while toolbar is still set, because processUnselected resets the fields to
				// "-" through it before the field is cleared.
				managerListener.processUnselected(selectedPanel);
			}

			toolbar = null;
			enabled = false;
		}

	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The panel listener stays on every panel for as long as the panel is managed, while the
	 * painter and selection listeners follow the selection. Only the selected panel's object and
	 * selector changes reach the toolbar.
	 */
	private class ManagerListener implements PanelManagerListener {

		/**
		 * Add a listener when a new panel is added to the panelmanager
		 */
		@Override
		public void panelAdded(PanelManager manager, Panel panel, int index) {
			panel.addPanelListener(panelListenerIT);
		}

		/**
		 * Remove the listener when a panel is removed to the panelmanager
		 */
		@Override
		public void panelRemoved(PanelManager manager, Panel panel, int index) {
			panel.removePanelListener(panelListenerIT);
		}

		/**
		 * Processus happening when a panel is selected
		 * @param selectedPanel Panel object to process
		 */
		public void processSelected(Panel selectedPanel) {
			toolbar.updateInformation(selectedPanel);
			// Adding or removing painted objects in this panel then refreshes the toolbar through
			// PanelPainterListenerIT.
			selectedPanel.getPainter().addPanelPainterListener(panelPainterListenerIT);

			CalibratedSelection selection = selectedPanel.getPainter().getSelection();
			// A panel may have no selection yet. One added later is hooked up in
			// PanelPainterListenerIT.panelObjectAdded.
			if(selection != null) {
				selection.addSelectionListener(calibratedSelectionListenerIT);
			}
		}

		/**
		 * Processus happening when a panel is unselected
		 * @param unselectedPanel Panel object to process
		 */
		public void processUnselected(Panel unselectedPanel) {
			toolbar.updateInformation(null);

			unselectedPanel.getPainter().removePanelPainterListener(panelPainterListenerIT);

			CalibratedSelection selection = unselectedPanel.getPainter().getSelection();
			if(selection != null) {
				selection.removeSelectionListener(calibratedSelectionListenerIT);
			}
		}

		@Override
		public void panelSelected(PanelManager manager, Panel panel, int index) {
			processSelected(panel);	
		}

		@Override
		public void panelUnselected(PanelManager manager, Panel panel, int index) {
			processUnselected(panel);
		}

		@Override
		public void panelLinked(PanelManager manager, Panel linkedPanel1, int linkedIndex1, Panel linkedPanel2, int linkedIndex2) {}

		@Override
		public void panelUnlinked(PanelManager manager, Panel linkedPanel1, int linkedIndex1, Panel linkedPanel2, int linkedIndex2) {}

	}


	/**
	 * Listen the mouse clics and movements on the panel
	 * Display spectrum information under the mouse
	 * and hide them when the mouse exits the panel
	 */
	private class PanelListenerIT implements PanelListener {

		/**
		 * A drag updates the fields exactly as a plain move does.
		 */
		public void mouseDragged(Panel panel, MouseEvent e, double spectral, double intensity) {
			mouseMoved(panel, e, spectral, intensity);
		}

		/**
		 * Indicate the spectral, intensity and if there is one, the real wavelength/intensity value of the spectrum under the cursor
		 */
		public void mouseMoved(Panel panel, MouseEvent e, double spectralValue, double intensity) {

			try {
				// Null means no sample lies within 2 pixels of the cursor, and the raw cursor
				// position is shown instead.
				SpectrumPair output = findAttractedSample(panel, spectralValue, intensity);
				
				if(output != null) {
					int index = output.sample;
					SpectrumView s = output.spectrum;
					// Shows the snapped sample's own spectral value in the panel's unit, not the
					// cursor position.
					toolbar.setSpectralValue(Double.toString(s.indexToSpectral(index, panel.getSpectralUnit()))+" "+panel.getSpectralUnit().getUnit());
					try {
						// The unit suffix is left out for "" and "[]", which the intensity unit
						// menu labels as unitless and log(unitless).
						if(!panel.getIntensityUnit().getUnit().equals("[]") && !panel.getIntensityUnit().getUnit().equals("")) {
							toolbar.setIntensityValue(Double.toString(s.getSpectrumModel().get(index, panel.getIntensityUnit()))+" "+panel.getIntensityUnit().getUnit());
						}
						else {
							toolbar.setIntensityValue(Double.toString(s.getSpectrumModel().get(index, panel.getIntensityUnit())));
						}
						// Spectra without variance show "-".
						if(s.hasVariance()) {
							// The variance is read at the same snapped index as the intensity.
							toolbar.setVariance(Double.toString(s.getSpectrumModel().getVariance(index)));
						}
						else {
							toolbar.setVariance("-");
						}
					} 
					catch (QuickVizException e1) {
						e1.printStackTrace();
					}
				}
				else {
					// The "~" marks an approximate cursor position. The value is narrowed to
					// float, so it prints fewer digits than the snapped values.
					toolbar.setSpectralValue("~"+Float.toString((float) spectralValue)+" "+panel.getSpectralUnit().getUnit());
					if(!panel.getIntensityUnit().getUnit().equals("[]") && !panel.getIntensityUnit().getUnit().equals("")) {
						toolbar.setIntensityValue("~"+Float.toString((float) intensity)+" "+panel.getIntensityUnit().getUnit());
					}
					else {
						toolbar.setIntensityValue("~"+Float.toString((float) intensity));
					}
					toolbar.setVariance("-");
				}
			} catch (QuickVizException er) {
				er.printStackTrace();
			} 



		}

		@Override
		public void mouseExited(Panel panel, MouseEvent e, double spectralValue, double intensity) {
			// Clears only the three cursor-driven fields; the spectrum statistics and selection
			// count stay as they are.
			toolbar.setIntensityValue("-");
			toolbar.setVariance("-");
			toolbar.setSpectralValue("-");
		}

		@Override
		public void mouseEntered(Panel panel, MouseEvent e, double spectralValue, double intensity) {}
		
		@Override
		public void mousePressed(Panel panel, MouseEvent e, double spectral, double intensity) {}

		@Override
		public void mouseReleased(Panel panel, MouseEvent e, double spectral, double intensity) {}

		@Override
		public void mouseClicked(Panel panel, MouseEvent e, double spectralValue, double intensity) {}

		@Override
		public void wheelMoved(Panel panel, MouseWheelEvent e, double spectralValue, double intensity) {}

		@Override
		public void spectralUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {}

		@Override
		public void intensityUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {}

		@Override
		public void rangesChanged(Panel panel, double xMin, double xMax, double yMin, double yMax) {}

		@Override
		public void panelHasBeenRepainted(Panel panel, Graphics2D g2d) {}
	}

	/**
	 * Holds a sample index together with the spectrum it belongs to, as returned by
	 * findAttractedSample.
	 */
	private class SpectrumPair {
		public SpectrumView spectrum;
		public int sample;
		
		public SpectrumPair(int sample, SpectrumView spectrum) {
			this.sample = sample;
			this.spectrum = spectrum;
		}
	}
	
	/**
	 * Converts the cursor to whole panel pixels, then tries each spectrum of the painter in order.
	 * For each one it rounds the cursor's spectral value to the nearest index. The first sample
	 * whose pixel position is within 2 pixels on both axes wins. Example: with the cursor at pixel
	 * (100, 50) and a sample at (102, 53), x passes (98 to 104) but y fails (51 to 55), so the
	 * next spectrum is tried. A QuickVizException ends the search with null.
	 */
	public SpectrumPair findAttractedSample(Panel panel, double spectral, double intensity) {

		SpectrumPair output = null;
		try {
			int panelValue = (int) Math.round(panel.spectralToPanel(spectral));
			int panelIntensity = (int) Math.round(panel.intensityToPanel(intensity));
			for(SpectrumView s : panel.getPainter().getSpectra()) {
				//Take the closest sample and keep it if it lies within 2 pixels of the cursor
				int close = (int)Math.round(s.spectralToIndex(spectral, panel.getSpectralUnit()));
				if(s.isIn(close)) {
					// The sample's spectral value is given in the spectrum's own unit and
					// converted by the panel, so spectra in different units still compare in
					// pixels.
					int closeWvlPanel = (int) Math.round(panel.spectralToPanel(s.indexToSpectral(close), s.getSpectralUnit()));
					
					double temp;
					// NaN samples have no plotted point, so they cannot attract the cursor.
					if(!Double.isNaN(temp = s.getSpectrumModel().get(close))) {
						int closeIntensityPanel = (int) Math.round(panel.intensityToPanel(temp, s.getIntensityUnit()));
						if(closeWvlPanel-2 <= panelValue && panelValue <= closeWvlPanel+2 && 
								closeIntensityPanel-2 <= panelIntensity && panelIntensity <= closeIntensityPanel+2) {
							return new SpectrumPair(close, s);
						}
					}
				}
			}
		} catch (QuickVizException e) {}

		return output;

	}


	/**
	 * Only adding or removing a selector changes the count; resizing leaves it as it is.
	 */
	private class CalibratedSelectionListenerIT implements CalibratedSelectionListener {

		@Override
		public void selectorAdded(CalibratedSelection selection, CalibratedSelector s) {
			toolbar.setSelectionNumber(Integer.toString(selection.size()));
		}

		@Override
		public void selectorRemoved(CalibratedSelection selection, CalibratedSelector s) {
			toolbar.setSelectionNumber(Integer.toString(selection.size()));
		}

		@Override
		public void selectorResized(CalibratedSelection selection,
				CalibratedSelector s) {}
	}

	private class PanelPainterListenerIT implements PanelPainterListener {

		@Override
		public void panelObjectAdded(PanelPainter painter, PaintedObject po) {
			// Recomputes every statistic for the selected panel. updateInformation shows spectrum
			// details only when the panel holds exactly one SpectrumView.
			toolbar.updateInformation(quickviz.getPanel(-1));
			// An exact class match, so only objects whose class is CalibratedSelection itself are
			// hooked to the selection counter.
			if(po.getClass().equals(CalibratedSelection.class)) {
				((CalibratedSelection)po).addSelectionListener(calibratedSelectionListenerIT);
			}
		}

		@Override
		public void panelObjectRemoved(PanelPainter painter, PaintedObject po) {
			toolbar.updateInformation(quickviz.getPanel(-1));
			if(po.getClass().equals(CalibratedSelection.class)) {
				((CalibratedSelection)po).removeSelectionListener(calibratedSelectionListenerIT);
			}
		}
	}

}
