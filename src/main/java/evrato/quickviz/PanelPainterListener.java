/*
 * Callbacks PanelPainter calls after an object is added or removed.
 */
package evrato.quickviz;

public interface PanelPainterListener {

	public void panelObjectAdded(PanelPainter painter, PaintedObject po);
	public void panelObjectRemoved(PanelPainter painter, PaintedObject po);
}
