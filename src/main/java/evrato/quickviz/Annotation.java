package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/**
 * An object that annotates a spectrum with labelled vertical lines
 * at given spectral positions.
 * 
 */
public final class Annotation extends PaintedObject implements SpectralDependent {
 
  /**
   * The annotation name.
   */
  private String name;
  
  /**
   * The spectral unit.
   */
  private Unit spectralUnit;
  
  /**
   * The lines position.
   */
  private List<Double> linePositions = new ArrayList<Double>();
  
  /**
   * The line labels.
   */
  private List<String> lineLabels = new ArrayList<String>();
  
  /**
   * Create an annotation.
   * @param name the name
   * @param spectralUnit the default spectral unit
   */
  public Annotation(String name, Unit spectralUnit) {
    this.name = name;
    this.spectralUnit = spectralUnit;
    
    // The four sample lines lie inside the 0 to 150 range reported by getMinSpectralValue and
    // getMaxSpectralValue. The two lists must stay index-aligned: label i names position i.
    linePositions.add(10.0);
    lineLabels.add("He");
    linePositions.add(130.0);
    lineLabels.add("N");
    linePositions.add(60.0);
    lineLabels.add("H");
    linePositions.add(90.0);
    lineLabels.add("C");
  }
  
  /**
   * Return the annotation name.
   * @return the annotation name.
   */
  public String getName() {
    return this.name;
  }

  /**
   * The clip box in the panel (to avoid memory allocation).
   */
  private Rectangle clippingBoxPanel = new Rectangle(0, 0, 0, 0);

  @Override
  protected void paint(Graphics2D g2d, Panel panel) throws Throwable {
    int pos;
    Shape oldClip = null;
     
    // clip the graphics context to the panel clipping box
    oldClip = g2d.getClip(); 
    // The rectangle is reused on every paint. It is filled from the panel and then intersected
    // with the caller's clip, so lines never draw outside either area.
    panel.getProperties().getClippingBox(clippingBoxPanel);
    g2d.setClip(clippingBoxPanel);
    g2d.clip(oldClip);
        
    g2d.setColor(Color.GRAY);
    for( int i = 0; i < lineLabels.size(); i++ ) {
       pos = (int)Math.round(panel.spectralToPanel(linePositions.get(i), 
                                                   spectralUnit));
       // Each marker is a pair of lines at pos-1 and pos+1. They span the whole box height, with
       // the last row at y+height-1.
       g2d.drawLine(pos - 1, clippingBoxPanel.y, pos -1, clippingBoxPanel.height -1 +clippingBoxPanel.y);
       g2d.drawLine(pos + 1, clippingBoxPanel.y, pos + 1, clippingBoxPanel.height -1 +clippingBoxPanel.y);
        // The label sits 5 px right of the marker, with its baseline one font height below the top
        // of the box.
        g2d.drawString(lineLabels.get(i), pos + 5, clippingBoxPanel.y + g2d.getFontMetrics().getHeight());
    }
    
    // restore the previous clip
    g2d.setClip(oldClip);

  }
  
  // -------------------------------------------------------------------
  // ---------------------- SpectralDependent --------------------------
  // -------------------------------------------------------------------
  /**
   * Return the spectral unit
   */
  public Unit getSpectralUnit() {
    // Returns a new Unit built from the field rather than the field itself.
    return new Unit(this.spectralUnit);
  }

  /**
   * Return the minimumSpectralValue in the spectralUnit
   */
  public double getMinSpectralValue() {
    return 0.0;
  }

  /**
   * Return the maximumSpectralValue in the spectralUnit
   */
  public double getMaxSpectralValue() {
    return 150.0;
  }

  
}
