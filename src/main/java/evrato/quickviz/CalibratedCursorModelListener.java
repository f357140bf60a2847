package evrato.quickviz;

import cds.astro.Unit;

/**
 * The listener interface for CalibratedCursorModel.
 *
 */
public interface CalibratedCursorModelListener{
	
	/**
	 * Called when the cursor's location changes.
	 * @param model The model that fires the event.
	 * @param verticalCursorPosition The spectral coordinate of the cursor.
	 * @param horizontalCursorPosition The intensity coordinate of the cursor.
	 * @param spectralUnit The spectral unit of the cursor.
	 * @param intensityUnit The intensity unit of the cursor.
	 */
	public void cursorLocationChanged(CalibratedCursorModel model, double verticalCursorPosition, double horizontalCursorPosition,
			Unit spectralUnit, Unit intensityUnit);
}
