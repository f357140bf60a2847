/*
 * Draws an outline of the zoom region, a circle or a square, from the center and radius held in a
 * ZoomCircleModel. An inner listener subscribed to that model repaints, on each displaying panel,
 * only the rectangle covering both the previous and the new outline. It tracks the previous values
 * in its own private model copy.
 */
package evrato.quickviz;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

public class ZoomCircleView extends PaintedObject {

	private ZoomListener listener;
	private ZoomCircleModel model;
	
	private Color color=Color.BLACK;
	private boolean circleShape;

	public ZoomCircleView(ZoomCircleModel model) {
		this.model = model;
		this.listener = new ZoomListener();
		this.model.addZoomCircleListener(this.listener);
		setCircleShape();
	}

	public void setSquareShape(){
		circleShape=false;
	}
	
	public void setCircleShape(){
		circleShape=true;
	}
	
    /** Set this object color (Default: black)*/
    public void setColor(Color color) {
        this.color = color;
    }
    
    /** get this object color (Default: black) */
    public Color getColor() {
        return color;
    }
	
	public void getClippingBox(ZoomCircleModel model, Rectangle output){
		Point center = model.getCenter();
		int radius= model.getRadius();
		
		// The extra pixel makes the box reach center+radius inclusive; radius 20 at (100,50) gives
		// a 41x41 box from (80,30).
		output.setBounds(center.x-radius, center.y-radius, radius*2+1, radius*2+1);
	}

	@Override
	protected void paint(Graphics2D g2D, Panel panel) throws Throwable {
		Point center = model.getCenter();
		int radius= model.getRadius();
		
		if(circleShape){
			g2D.draw(new Ellipse2D.Double((double) center.x - radius, (double) center.y
					- radius, (double) radius * 2, (double) radius * 2.));
		}else{
			g2D.drawRect(center.x-radius, center.y-radius, radius*2, radius*2);
		}
	}

	private class ZoomListener implements ZoomCircleModelListener {

		/**
		 * Starts at the default center (0,0) and radius 20, so the first change also repaints
		 * around the origin.
		 */
		private ZoomCircleModel oldModel= new ZoomCircleModel();
		
		private Rectangle oldClippingBox= new Rectangle();
		private Rectangle newClippingBox = new Rectangle();
		
		public void zoomCircleRadiusChanged(ZoomCircleModel zoomCircle, int radius) {
			for (Panel p : getDisplayingPanels()) {
				getClippingBox(oldModel, oldClippingBox);
				getClippingBox(zoomCircle,newClippingBox);
				
				// The union lets one repaint both erase the old outline and draw the new one.
				oldClippingBox.add(newClippingBox);

				p.repaint(false, false, oldClippingBox);
			}
			// Updated only after the loop, so the next change's old box is this change's new box.
			oldModel.setRadius(radius);
		}

		public void zoomCircleCenterChanged(ZoomCircleModel zoomCircle, int x, int y) {
			for (Panel p : getDisplayingPanels()) {
				getClippingBox(oldModel, oldClippingBox);
				getClippingBox(zoomCircle,newClippingBox);
				
				oldClippingBox.add(newClippingBox);

				p.repaint(false, false, oldClippingBox);
			}
			oldModel.setCenter(x, y);
		}
	}
}
