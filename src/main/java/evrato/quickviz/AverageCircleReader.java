package evrato.quickviz;

import cds.aladin.AladinData;
import cds.aladin.AladinException;

import java.awt.geom.Point2D;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A data reader that extract one spectrum on a data cube planes (on a circle).
 *
 */
public class AverageCircleReader extends DataReader {

  /**
   * The plane associated with the cube.
   */
  private AladinData plane;
  
  /**
   * The calibration
   */
  private WCSCalibration calibration;
  
  /**
   * The center.
   */
  private Point2D.Double center;
  
  /**
   * The radius.
   */
  private double radius;
  
  /**
   * The spectrum.
   */
  private SpectrumView spectrum;
  
  /**
   * The QuickViz spectrum (Averaged spectrum object).
   */
  private QVLoadingSpectrum qvobject;
  
  /**
   * The mono mode
   */
  private boolean monomode;
  
  /**
   * Constructs a AverageCircleReader
   * @param application the application model
   * @param circleRa the circle center RA coordinate.
   * @param circleDec the circle center Dec coordinate.
   * @param radius the circle radius.
   * @param plane the plane
   * @param calibration the calibration to apply
   * @param monomode whether the spectrum replaces the current unique one
   */
  public AverageCircleReader(QuickViz application, 
                             double circleRa, double circleDec, double radius,
                             AladinData plane, WCSCalibration calibration, 
                             boolean monomode) {
    super(application);
    this.center = new Point2D.Double(circleRa, circleDec);
    this.radius = radius;
    this.plane = plane;
    this.calibration = calibration.copy();
    this.monomode = monomode;
  }
  
  /**
   * Extract the average spectrum on the circle region.
   */
  public void executeTask() throws Throwable {
    double[][][] temp = null;
    int x, y, z, nbB, ww, hh, xmin, xmax, ymin, ymax, cx, cy, mult, cpt_prg;
    int[] weight;
    double[] cel, pix;
    Runnable process;
    SpectrumModel data;
    String label;
       
    cel = null;
    pix = null;
    cpt_prg = 0;
    mult = 0;
    
    // Opposite corners of the square around the circle are converted to pixels. Either axis may
    // come out reversed, so min and max are taken, then clamped to the plane. Example:
    // pix=(3.7,9.2), cel=(8.1,2.4) gives x 3..7 and y 1..8, so ww=5 and hh=8.
    pix = plane.getXY(center.x - radius, center.y - radius);
    cel = plane.getXY(center.x + radius, center.y + radius);
    xmin = Math.max(0, Math.min((int) Math.floor(pix[0] - 0.5), (int) Math.floor(cel[0] - 0.5)));
    ymin = Math.max(0, Math.min((int) Math.floor(pix[1] - 0.5), (int) Math.floor(cel[1] - 0.5)));
    xmax = Math.min(plane.getWidth() - 1, Math.max((int) Math.floor(pix[0] - 0.5),
        (int) Math.floor(cel[0] - 0.5)));
    ymax = Math.min(plane.getHeight() - 1, Math.max((int) Math.floor(pix[1] - 0.5),
        (int) Math.floor(cel[1] - 0.5)));
  
    ww = xmax - xmin + 1;
    hh = ymax - ymin + 1;
   
    // If the square lies wholly outside the plane, min exceeds max and mult stays 0. The task then
    // returns before any spectrum is created.
    if (xmin <= xmax && ymin <= ymax)
      mult = ww * hh;
    
    if(mult == 0) {
      return;
    }
    
    
    label = plane.getLabel();
    nbB = plane.getDepth();
    
    spectrum = SpectrumView.createDefaultSpectrumView(new SpectrumArrayModel(nbB, calibration), new AladinOrigin(plane, 0, 0, center.x, center.y));
    spectrum.setColor(Constants.colorCycle.nextColor());

    if (monomode) {
      spectrum.setName("Current (averaged)");
      qvobject = new QVUniqueLoadingSpectrum(spectrum, this);
      process = new UniqueLoading(qvobject);
    } else {
      spectrum.setName(label + " (averaged)");
      qvobject = new QVLoadingSpectrum(spectrum, this);
      process = new ObjectAdding(qvobject);
    }
    // The loading placeholder is posted to the event thread before the slow read, so progress can
    // be shown.
    SwingUtilities.invokeLater(process);
     
    data = spectrum.getSpectrumModel();
    weight = new int[nbB];

    for (z = 0; z < nbB; z++) {
      data.set(z, 0.);
      weight[z] = 0;
    }
    
    hasBeenInterrupted();
    
    
    try {
      temp = plane.getCube(xmin, ymin, 0, ww, hh, nbB);
    } catch(AladinException e) {
      throw new QuickVizException(e.getMessage());
    } catch(OutOfMemoryError err) {
      throw new QuickVizException("Out of memory: the region cannot be extracted");
    }
    
    cel = null;
    for (x = 0, cx = xmin; x < temp.length; x++, cx++) {
      for (y = 0, cy = ymin; y < temp[x].length; y++, cy++) {
        hasBeenInterrupted();
        
        // Each pixel centre (1-based, so +1) is tested by comparing the sum of squared coordinate
        // differences with radius squared.
        cel = plane.getCoord(cx + 1, cy + 1); 
        if (((cel[0] - center.x) * (cel[0] - center.x)+(cel[1] - center.y) * (cel[1] - center.y)) <= radius * radius) {
          for (z = 0; z < nbB; z++) {
            // NaN samples are skipped per band, so every band keeps its own count of valid pixels.
            if (!Double.isNaN(temp[x][y][z])) {
              data.set(z, data.get(z) + temp[x][y][z]);
              weight[z]++;
            }
          }
          cpt_prg++;
        }
        // cpt_prg counts only pixels inside the circle, but mult is the whole box. Progress
        // therefore ends below 90 when the corners fall outside: 78 of 100 pixels gives 70.
        qvobject.setPercentProgression((int)(90 * (cpt_prg / (double)mult)));
        fireObjectChanged(qvobject);
      }
    }
    
    hasBeenInterrupted();
    
    for (z = 0; z < nbB; z++) {
      // A band with no valid pixel becomes NaN rather than 0.
      data.set(z, (weight[z]==0) ? Double.NaN : data.get(z) / weight[z]);
    }
    qvobject.setPercentProgression(100);

    if (monomode) {
      process = new ReplaceObject(qvobject, new QVUniqueSpectrum(qvobject.getSpectrum()));
    } else {
      process = new ReplaceObject(qvobject, new QVSpectrum(qvobject.getSpectrum()));
    }

    hasBeenInterrupted();
    SwingUtilities.invokeLater(process);
  }

  /**
   * Called of an exception or throwable is detected.
   */
  public void exceptionRaised(Throwable e) throws Throwable {
    
    // qvobject is null when the failure happens before the placeholder exists. Otherwise the
    // placeholder is removed.
    if(qvobject != null) {
      removeFromQuickViz(qvobject);
    }
    
    if( e instanceof InterruptedException ) {
      logInfo("The extraction of the spectrum "+spectrum+" has been canceled");
    } else {
      // log the problem
      logInfo("Error while extracting the spectrum "+spectrum+" : "+e.getLocalizedMessage());
      showMessageDialog(e.getLocalizedMessage(),
          "Error while extracting the spectrum "+spectrum, 
          JOptionPane.ERROR_MESSAGE);
    }
  }
}
