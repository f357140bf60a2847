/*
 * Keeps the visualization modes that draw one SpectrumView and merges their results. activate and
 * deactivate add or remove a mode by class, creating one instance per class on first use and
 * telling it when it starts or stops being displayed by the spectrum. paint then gives each
 * displayed mode its own graphics copy, in activation order. The four min/max methods merge the
 * modes' extents to give the view's axis ranges. Every method except
 * getDisplayedVisualizationModes holds the painter's monitor.
 */
package evrato.quickviz;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SpectrumPainter {

	private SpectrumView spectrum;
	private List<VisualizationMode> visualizationModes;
	/**
	 * One instance per mode class; entries stay here after deactivate, so a reactivated mode is
	 * the same object with whatever state it kept.
	 */
	private Map<Class<? extends VisualizationMode>,VisualizationMode> vmMap;

	public SpectrumPainter(SpectrumView spectrum) {
		visualizationModes = new ArrayList<VisualizationMode>();
		vmMap = new Hashtable<Class<? extends VisualizationMode>,VisualizationMode>();
		this.spectrum = spectrum;
	}

	public synchronized VisualizationMode activate(Class<? extends VisualizationMode> vmClass) {
		VisualizationMode vm = null;
		try { 
			vm = vmMap.get(vmClass);
			if (vm == null) { 
				// Requires an accessible no-argument constructor; the failures caught below leave
				// vm null.
				vm = vmClass.newInstance();
				vmMap.put(vmClass, vm);
			}
			// The contains check makes a second activate of an already displayed mode a no-op, so
			// isNowDisplayedBy is called once per display.
			if (!visualizationModes.contains(vm)) {
				visualizationModes.add(vm);
				vm.isNowDisplayedBy(spectrum);
			}
 		}
		catch(InstantiationException e) {
			Constants.logger.warning("The mode " + vmClass.getName() + " cannot be created: " + e);
		}
		catch(IllegalAccessException e) {
			Constants.logger.warning("The mode " + vmClass.getName() + " cannot be created: " + e);
		} 
		// Null when vmClass cannot be instantiated, with a warning in the log; nothing is displayed then.
		return vm;
	}

	public synchronized boolean deactivate(Class<? extends VisualizationMode> vmClass) {
		boolean output = false;
		VisualizationMode vm = vmMap.get(vmClass);
		// True only when the mode was actually displayed; an unknown class or an already hidden
		// mode changes nothing and sends no notification.
		if ( vm!= null && visualizationModes.remove(vm)) {
			vm.isNoLongerDisplayedBy(spectrum);
			output = true;
		}
		return output;
	}

	public List<VisualizationMode> getDisplayedVisualizationModes() {
		// A read-only view of the live list rather than a snapshot, read without the lock, so it
		// reflects later activations and deactivations.
		return Collections.unmodifiableList(visualizationModes);
	}

	public synchronized VisualizationMode getDisplayedVisualizationMode(Class<? extends VisualizationMode> vmClass) {
		VisualizationMode vm = vmMap.get(vmClass);
		return (vm == null ? null : (visualizationModes.contains(vm) ? vm : null));
	}

	public synchronized void paint(Graphics2D g2D, Panel panel) throws Throwable {
		for(VisualizationMode vm : visualizationModes) {
			// Each mode draws on its own copy, so clip, transform or color changes made by one
			// mode do not leak into the next; the copy is disposed even if paint throws, and the
			// exception stops the remaining modes.
			Graphics2D copy = (Graphics2D)g2D.create();
			try { 
				vm.paint(copy, panel, spectrum);
			}
			finally {
				copy.dispose();
			}
		}
	}

	public synchronized double getMinPainterSpectralValue() {
		// A NaN from a mode means it reports no extent and is skipped; the result stays NaN when
		// no mode is displayed or all give NaN. Modes giving NaN, 3.0 and 1.5 yield 1.5. The first
		// mode is read before the loop and again inside it, which leaves the result unchanged.
		double output = Double.NaN;
		boolean minMaxComp = false;

		if ( !visualizationModes.isEmpty() ) {
			double temp = visualizationModes.get(0).getMinModeSpectralValue(spectrum);
			if ( ! Double.isNaN(temp) ) {
				output = temp;
				minMaxComp = true;
			}
			
			for (VisualizationMode vm : visualizationModes) {
				temp = vm.getMinModeSpectralValue(spectrum);
				if ( ! Double.isNaN(temp) ) {
					if (!minMaxComp) {
						output = temp;
						minMaxComp = true;
					} else if (temp < output) {
						output = temp;
					}
				}
			}
		}
		return output;
	}

	public synchronized double getMaxPainterSpectralValue() {
		// Same NaN-skipping merge as the minimum, keeping the largest value: modes giving 2.0, NaN
		// and 7.5 yield 7.5.
		double output = Double.NaN;
		boolean minMaxComp = false;

		if ( !visualizationModes.isEmpty() ) {
			double temp = visualizationModes.get(0).getMaxModeSpectralValue(spectrum);
			if ( ! Double.isNaN(temp) ) {
				output = temp;
				minMaxComp = true;
			}
			
			for (VisualizationMode vm : visualizationModes) {
				temp = vm.getMaxModeSpectralValue(spectrum);
				if ( ! Double.isNaN(temp) ) {
					if (!minMaxComp) {
						output = temp;
						minMaxComp = true;
					} else if (temp > output) {
						output = temp;
					}
				}
			}
		}
		return output;
	}

	public synchronized double getMinPainterIntensityValue() {
		double output = Double.NaN;
		boolean minMaxComp = false;

		if ( !visualizationModes.isEmpty() ) {
			double temp = visualizationModes.get(0).getMinModeIntensityValue(spectrum);
			if ( ! Double.isNaN(temp) ) {
				output = temp;
				minMaxComp = true;
			}
			
			for (VisualizationMode vm : visualizationModes) {
				temp = vm.getMinModeIntensityValue(spectrum);
				if ( ! Double.isNaN(temp) ) {
					if (!minMaxComp) {
						output = temp;
						minMaxComp = true;
					} else if (temp < output) {
						output = temp;
					}
				}
			}
		}
		return output;
	}

	public synchronized double getMaxPainterIntensityValue() {
		double output = Double.NaN;
		boolean minMaxComp = false;

		if ( !visualizationModes.isEmpty() ) {
			double temp = visualizationModes.get(0).getMaxModeIntensityValue(spectrum);
			if ( ! Double.isNaN(temp) ) {
				output = temp;
				minMaxComp = true;
			}
			
			for (VisualizationMode vm : visualizationModes) {
				temp = vm.getMaxModeIntensityValue(spectrum);
				if ( ! Double.isNaN(temp) ) {
					if (!minMaxComp) {
						output = temp;
						minMaxComp = true;
					} else if (temp > output) {
						output = temp;
					}
				}
			}
		}
		return output;
	}
}
