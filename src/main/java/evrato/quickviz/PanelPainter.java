/*
 * Holds the objects drawn on one panel and keeps several views of them in sync: a paint-order
 * list, lists grouped by exact runtime class, a list of spectra, and counters of spectral and
 * intensity dependent objects. addObject and removeObject update all of these, tell the object it
 * is now shown or no longer shown on the panel, then notify listeners. The min and max methods
 * convert each compatible object's bounds into the panel's unit and keep the extreme, giving NaN
 * when nothing qualifies. paint draws the objects in list order.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PanelPainter {
	private Panel panel;
	private List<PanelPainterListener> listeners = new ArrayList<PanelPainterListener>();

	/**
	 * Keys are exact runtime classes, so a subclass of Coordinates is filed under its own class
	 * and getCoordinates does not find it.
	 */
	private Map<Class<? extends PaintedObject>, List<PaintedObject>> panelObjectMap = new Hashtable<Class<? extends PaintedObject>, List<PaintedObject>>();
	private List<PaintedObject> paintedObjects = new ArrayList<PaintedObject>();
	private List<SpectrumView> spectra = new ArrayList<SpectrumView>();
	private int spectralDependentNumber = 0;
	private int intensityDependentNumber = 0;

	public PanelPainter(Panel panel) {
		this.panel = panel;
	}


	public Panel getPanel() {
		return panel;
	}


	/**
	 * head set to true puts the object first in paint order, so it is drawn before, and beneath,
	 * the others. Adding the same object twice stores it twice and counts it twice.
	 */
	public void addObject(PaintedObject po, boolean head) {
		List<PaintedObject> list = panelObjectMap.get(po.getClass());
		if (list == null) {
			List<PaintedObject> temp = new ArrayList<PaintedObject>();
			temp.add(po);
			panelObjectMap.put(po.getClass(), temp);
		} else
			list.add(po);
		if (head)
			paintedObjects.add(0, po);
		else
			paintedObjects.add(po);
		if (po instanceof SpectrumView)
			spectra.add((SpectrumView) po);
		if (po instanceof SpectralDependent)
			spectralDependentNumber++;
		if (po instanceof IntensityDependent)
			intensityDependentNumber++;
		po.isNowDisplayedOn(panel);
		firePanelObjectAdded(po);
	}


	/**
	 * A copy is iterated because removeObject changes paintedObjects; looping over it directly
	 * would throw ConcurrentModificationException.
	 */
	public void removeObjects() {
		List<PaintedObject> toBeRemoved = new ArrayList<PaintedObject>();
		for (PaintedObject po : paintedObjects)
			toBeRemoved.add(po);
		for (PaintedObject po : toBeRemoved) {
			removeObject(po);
		}
		toBeRemoved.clear();
	}


	/**
	 * Returns false for null or for an object not filed under its class; in that case the counters
	 * and lists are left untouched.
	 */
	public boolean removeObject(PaintedObject po) {
		boolean present = false;
		if (po != null) {
			List<PaintedObject> list = panelObjectMap.get(po.getClass());
			if (list != null) {
				present = list.remove(po);
				// Empty lists are dropped so the containsKey checks in getCoordinates and
				// getSelection mean "at least one object".
				if (list.isEmpty()) panelObjectMap.remove(po.getClass());
				if (present) {
					paintedObjects.remove(po);
					if (po instanceof SpectrumView)
						spectra.remove(po);
					if (po instanceof SpectralDependent)
						spectralDependentNumber--;
					if (po instanceof IntensityDependent)
						intensityDependentNumber--;
					po.isNoLongerDisplayedOn(panel);
					firePanelObjectRemoved(po);
				}
			}
		}
		return present;
	}


	public Coordinates getCoordinates() {
		// Returns the earliest added object whose class is exactly Coordinates, or null if there
		// is none.
		return (Coordinates) (panelObjectMap.containsKey(Coordinates.class) ? panelObjectMap.get(Coordinates.class).get(0) : null);
	}


	public CalibratedSelection getSelection() {
		return (CalibratedSelection) (panelObjectMap.containsKey(CalibratedSelection.class) ? panelObjectMap.get(CalibratedSelection.class).get(0) : null);
	}


	public List<SpectrumView> getSpectra() {
		// Read-only views backed by the live lists, so they reflect later adds and removals.
		return Collections.unmodifiableList(spectra);
	}


	public List<PaintedObject> getPanelObjects() {
		return Collections.unmodifiableList(paintedObjects);
	}


	public int getSpectralDependentNumber() {
		return spectralDependentNumber;
	}


	public int getIntensityDependentNumber() {
		return intensityDependentNumber;
	}


	/**
	 * Each compatible object's minimum is loaded into its unit, converted, and read back from
	 * panelUnit; objects with incompatible units are skipped. For example a 500 nm minimum on a
	 * panel in µm is compared as 0.5. NaN doubles as "no value yet", so an empty painter returns
	 * NaN.
	 */
	public double getMinPainterSpectralValue() {
		double minValue = Double.NaN;
		Unit panelUnit = panel.getSpectralUnit();
		for (PaintedObject d : paintedObjects) {
			if (d instanceof SpectralDependent) {
				SpectralDependent udo = (SpectralDependent) d;
				Unit u = udo.getSpectralUnit();
				if (u.isCompatibleWith(panelUnit)) {
					u.setValue(udo.getMinSpectralValue());
					Unit.convertUnit(u, panelUnit);
					if (Double.isNaN(minValue))
						minValue = panelUnit.getValue();
					else if (panelUnit.getValue() < minValue)
						minValue = panelUnit.getValue();
				}
			}
		}
		return minValue;
	}


	public double getMinPainterIntensityValue() {
		double minValue = Double.NaN;
		// Unlike the spectral version, NaN intensities are skipped and a separate flag marks that
		// a first value was taken.
		boolean minValueComp = false;
		Unit panelUnit = panel.getIntensityUnit();
		for (PaintedObject d : paintedObjects) {
			if (d instanceof IntensityDependent) {
				IntensityDependent udo = (IntensityDependent) d;
				Unit u = udo.getIntensityUnit();
				if (u.isCompatibleWith(panelUnit)) {
					double intensity = udo.getMinIntensityValue();
					if (!Double.isNaN(intensity)) {
						u.setValue(intensity);
						Unit.convertUnit(u, panelUnit);
						if (!minValueComp) {
							minValue = panelUnit.getValue();
							minValueComp = true;
						} else if (panelUnit.getValue() < minValue)
							minValue = panelUnit.getValue();
					}
				}
			}
		}
		return minValue;
	}


	/**
	 * Same scheme as getMinPainterSpectralValue, keeping the largest converted maximum instead.
	 */
	public double getMaxPainterSpectralValue() {
		double maxValue = Double.NaN;
		Unit panelUnit = panel.getSpectralUnit();
		for (PaintedObject d : paintedObjects) {
			if (d instanceof SpectralDependent) {
				SpectralDependent udo = (SpectralDependent) d;
				Unit u = udo.getSpectralUnit();
				if (u.isCompatibleWith(panelUnit)) {
					u.setValue(udo.getMaxSpectralValue());
					Unit.convertUnit(u, panelUnit);
					if (Double.isNaN(maxValue))
						maxValue = panelUnit.getValue();
					else if (panelUnit.getValue() > maxValue)
						maxValue = panelUnit.getValue();
				}
			}
		}
		return maxValue;
	}


	/**
	 * Mirrors getMinPainterIntensityValue, keeping the largest value; NaN maxima are ignored.
	 */
	public double getMaxPainterIntensityValue() {
		double maxValue = Double.NaN;
		boolean maxValueComp = false;
		Unit panelUnit = panel.getIntensityUnit();
		for (PaintedObject d : paintedObjects) {
			if (d instanceof IntensityDependent) {
				IntensityDependent udo = (IntensityDependent) d;
				Unit u = udo.getIntensityUnit();
				if (u.isCompatibleWith(panelUnit)) {
					double intensity = udo.getMaxIntensityValue();
					if (!Double.isNaN(intensity)) {
						u.setValue(intensity);
						Unit.convertUnit(u, panelUnit);
						if (!maxValueComp) {
							maxValue = panelUnit.getValue();
							maxValueComp = true;
						} else if (panelUnit.getValue() > maxValue)
							maxValue = panelUnit.getValue();
					}
				}
			}
		}
		return maxValue;
	}


	protected void paint(Graphics2D g2D) throws Throwable {
		for (PaintedObject po : paintedObjects) {
			// Each object gets its own copy, so transform, clip or colour changes made by one
			// object do not reach the next.
			Graphics2D copy = (Graphics2D) g2D.create();
			try {
				po.paint(copy, panel);
			} finally {
				copy.dispose();
			}
		}
	}


	public int getPanelObjectNumber() {
		return paintedObjects.size();
	}

	public void addPanelPainterListener(PanelPainterListener listener) {
		// null is ignored; a listener added twice is notified twice.
		if (listener != null) listeners.add(listener);
	}
	
	public void removePanelPainterListener(PanelPainterListener listener) {
		if (listener != null) listeners.remove(listener);
	}
	
	/**
	 * Listeners run synchronously, in the order they were added.
	 */
	public void firePanelObjectAdded(PaintedObject po) {
		for (PanelPainterListener l : listeners)
			l.panelObjectAdded(this, po);
	}

	public void firePanelObjectRemoved(PaintedObject po) {
		for (PanelPainterListener l : listeners)
			l.panelObjectRemoved(this, po);
	}
}
