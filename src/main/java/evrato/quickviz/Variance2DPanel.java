package evrato.quickviz;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A Swing component that displays an image.
 * Facilities for zooming on a specific part, reverting to the initially displayed image are provided.
 */
@SuppressWarnings("serial")
public class Variance2DPanel extends JComponent implements MouseListener,MouseMotionListener {




    //////////////
    // INSTANCE //
    //////////////


    private BufferedImage image = null;    // the image that is actually displayed in the panel
    private Point2D.Double xScale;         // x-axis frame to screen scaling info
    private Point2D.Double yScale;         // y-axis frame to screen scaling info
    private Point xRange;                  // x-axis frame range of values
    private Point yRange;                  // y-axis frame range of values

    private Rectangle zoomFrame;           // the zoom frame (where zooming occurs), in screen coordinates
    private Rectangle refreshedRectangle;  // the part of the panel in screen coordinates that needs to be repainted when the zoom frame is moved
    private Rectangle clippingBox;         // the zoom frame normalized to a non-negative width and height

    private boolean zoomEnabled;           // zoom is enabled

    private Color color;                   // color used by the zoom frame


    /////////////////
    // CONSTRUCTOR //
    /////////////////


    public Variance2DPanel() {
        // Translucent blue (alpha 64 of 255), so the image stays visible under the zoom frame
        // while dragging.
        color = new Color(Color.BLUE.getRed(),Color.BLUE.getGreen(),Color.BLUE.getBlue(),64);

        // Each Point2D holds a linear mapping: x is the slope and y the offset, screen = x *
        // imagePixel + y. A slope of 1 keeps the division in mouseReleased finite if no paint has
        // run yet.
        xScale          = new Point2D.Double(1,0);
        yScale          = new Point2D.Double(1,0);
        // Each Point holds an inclusive pixel range: x is the lower bound and y the upper bound.
        xRange          = new Point(0,1);
        yRange          = new Point(0,1);
        zoomFrame       = new Rectangle();
        refreshedRectangle = new Rectangle();
        clippingBox  = new Rectangle();
        zoomEnabled     = false;

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }


    ////////////////
    // ACCESSORS //
    //////////////


    /**
     * Set the image to be displayed in this panel.
     * @param image the image to be displayed
     */
    public void setImage(final BufferedImage image) {
        this.image = image;
    }

    /**
     * Get the image displayed in this panel.
     * @return the image displayed in this panel
     */
    public BufferedImage getImage() { return image; }



    /////////////
    // METHODS //
    /////////////


    /**
     * Paint the component (typically on screen).
     * @param g Graphics object to be drawn on
     */
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        if (image!=null) {
            this.updateScales();

            // image drawing
            Graphics2D g2D = (Graphics2D)g;

            // The source corners of drawImage are exclusive, hence the +1. For example, range
            // 0..99 copies source 0..100, which is all 100 pixels stretched over the whole
            // component.
            g2D.drawImage(image,0,0,this.getWidth(),this.getHeight(),
                    xRange.x,yRange.x,
                    xRange.y+1,yRange.y+1,
                    null);

            // zoom frame drawing
            if (zoomEnabled) {
                // The zoom frame may have a negative size while dragging, so it is normalized
                // before filling.
                this.updateClippingBox();
                g2D.setColor(color);
                g2D.fillRect(clippingBox.x, clippingBox.y,
                        clippingBox.width, clippingBox.height);
            }
        }
    }


    /**
     * Update the mapping between image unit and screen pixel units.
     */
    private void updateScales() {
        Insets insets = this.getInsets();
        // Screen pixels per image pixel. For example, width 201 with no insets over range 0..100
        // gives 200/100 = 2.0, so range end pixels land on screen columns 0 and 200.
        xScale.x = (this.getWidth()-insets.right-1-insets.left)/(double)(xRange.y-xRange.x);
        yScale.x = (this.getHeight()-insets.top-1-insets.bottom)/(double)(yRange.y-yRange.x);
        // The offset makes the lower range bounds map to the left and top insets.
        xScale.y = +insets.left - xScale.x*xRange.x ;
        yScale.y = +insets.top - yScale.x*yRange.x ;
    }


    /**
     * Update the x and y ranges.
     * <p>
     * xmin and xmax should verify: 0 <= xmin <= xmax <= image.getWidth()-1 such that
     * all the pixels of the image are displayed along the x-axis (same goes for y-axis).
     * If these conditions are not satisfied, unexpected things may happen.
     * </p>
     * @param xmin lower x-axis image pixel number
     * @param xmax higher x-axis image pixel number
     * @param ymin higher y-axis image pixel number
     * @param ymax lower y-axis image pixel number
     */
    public void updateXYRanges(final int xmin, final int xmax, final int ymin, final int ymax) {
        // No bounds checks are made. The Points returned by getXRange and getYRange are these same
        // objects, so callers see the change.
        xRange.setLocation(xmin,xmax);
        yRange.setLocation(ymin,ymax);
    }// updateXYRanges method


    /**
     * Return the x-axis ranges.
     * @return the x-axis ranges
     */
    public Point getXRange() {
        // Returns the live field, not a copy. Changing it alters the next paint.
        return xRange;
    }


    /**
     * Return the y-axis ranges
     * @return the y-axis ranges
     */
    public Point getYRange() {
        return yRange;
    }


    /**
     * Update the clipping box, which is a rectangle which for instance should be
     * drawn on the screen if a zoom is asked.
     */
    private void updateClippingBox() {
        int x = zoomFrame.x;
        int y = zoomFrame.y;
        int width  = zoomFrame.width;
        int height = zoomFrame.height;
        // Dragging left or up gives a negative size. The origin is shifted and the sign flipped,
        // e.g. x=50, width=-20 becomes x=30, width=20.
        if (width<0)  { x += width;  width  = -width; }
        if (height<0) { y += height; height = -height;}
        clippingBox.setBounds(x,y,width,height);
    }


    /**
     * Respond when a mouse button is pressed.
     */
    public void mousePressed(final MouseEvent e) {
        // Only presses that include the left button start or reset a zoom.
        if (((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK )== InputEvent.BUTTON1_DOWN_MASK)) {
            if (image != null ) {
                // The first press of a double click has already gone through the zoom path on its
                // own press and release. This second press restores the full image range.
                if ( e.getClickCount()==2 ) { //zoom reset is enabled
                    this.updateXYRanges(0,image.getWidth()-1,0,image.getHeight()-1);
                    this.repaint();

                } else { //zoom-in is enabled
                    zoomEnabled = true;
                    zoomFrame.setLocation(e.getX(),e.getY());
                    // The frame starts as a zero-size box anchored at the press point. Later drags
                    // only change its size.
                    zoomFrame.setSize(0,0);
                    this.updateClippingBox();
                    // Only the box area is repainted, not the whole panel.
                    this.repaint(clippingBox);
                }
            }
        }
    }// mousePressed


    /**
     * Respond when the mouse is moved but the button has not been released.
     */
    public void mouseDragged(final MouseEvent e) {
        if (zoomEnabled) {
            // refresh the minimal part of the panel on the screen
            this.updateClippingBox();
            // The old box is saved before resizing. The union of old and new boxes is repainted,
            // so the area the frame shrank away from is erased too.
            refreshedRectangle.setBounds(clippingBox);
            zoomFrame.setSize(e.getX()-zoomFrame.x,e.getY()-zoomFrame.y);
            this.updateClippingBox();
            refreshedRectangle.add(clippingBox);
            this.repaint(refreshedRectangle);
        }
    }// mouseDragged


    /**
     * Respond when a mouse button is released.
     */
    public void mouseReleased(MouseEvent e) {
        if (zoomEnabled) {
            zoomFrame.setSize(e.getX()-zoomFrame.x,e.getY()-zoomFrame.y);
            this.updateClippingBox();

            // zoom to the corresponding part of the initially displayed image
            final double xmin = (clippingBox.x-xScale.y)/xScale.x;
            // Inverts screen = slope * pixel + offset. The max uses the last covered screen pixel
            // (x + width - 1). For example, slope 2, offset 0, x=10, width=21 gives 5..15.
            final double ymin = (clippingBox.y-yScale.y)/yScale.x;
            final double xmax = (clippingBox.width+clippingBox.x-1-xScale.y)/xScale.x;
            final double ymax = (clippingBox.height+clippingBox.y-1-yScale.y)/yScale.x;

            // floor and ceil widen to whole pixels so the whole selected area stays in view.
            this.updateXYRanges((int) Math.floor(xmin),(int) Math.ceil(xmax),(int) Math.floor(ymin),(int) Math.ceil(ymax));
            // Cleared so that drags after the release no longer move the frame.
            zoomEnabled = false;
            this.repaint();
        }
    }


    /**
     * Respond when a mouse button is clicked.
     * Nothing particular is done. This method must be implemented because the class implements Mouselistener interface.
     */
    public void mouseClicked(MouseEvent e) {}



    /**
     * Respond when the mouse enters the panel.
     * Nothing particular is done. This method must be implemented because the class implements Mouselistener interface.
     */
    public void mouseEntered(MouseEvent e) {}



    /**
     * Respond when the mouse exits the panel.
     * Nothing particular is done. This method must be implemented because the class implements Mouselistener interface.
     */
    public void mouseExited(MouseEvent e) {}



    /**
     * Respond when the mouse is moved but no buttons are pressed.
     * Nothing particular is done. This method must be implemented because the class implements MouseMotionListener interface.
     */
    public void mouseMoved(MouseEvent e) {}

}// Variance2DPanel class
