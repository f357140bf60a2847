/*
 * Extracts the spectrum of one cube pixel by reading the depth in chunks of 50 slices, checking
 * for interruption and reporting progress between chunks. A loading placeholder is posted to the
 * Swing event thread first. The worker thread then fills the spectrum model, and at the end the
 * placeholder is replaced by a finished spectrum object; exceptionRaised removes it instead on
 * failure or cancel. With a variance plane, a second pass reads the same pixel and fills the
 * variance, and progress is split half for values and half for variance.
 */
package evrato.quickviz;

import cds.aladin.AladinData;
import cds.aladin.AladinException;

import java.awt.Point;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * 
 * A data reader that extract one spectrum on a data cube (in a block).
 * If the variance plane is set, spectrum will be covered by this error.
 *
 */
public class BlockReader extends DataReader {

  private SpectrumView spectrum;
  private AladinData plane, variancePlane;
  private WCSCalibration calibration;
  /**
   * Pixel position in the cube, used as the x and y offsets of every getCube read.
   */
  private Point position;
  private Point2D.Double astroPosition;
  /**
   * Number of slices read per getCube call, which also sets how often progress is reported and
   * interruption is checked.
   */
  private int blockSize = 50;
  /**
   * Placeholder shown while loading; it is the object replaced at the end and removed on error.
   */
  private QVLoadingSpectrum qvobject;
  private boolean monomode;


  public BlockReader(QuickViz application, AladinData plane, WCSCalibration calibration, AladinData variancePlane,
      int X, int Y, double ra, double dec, boolean monomode) {
    super(application);
    this.plane = plane;
    this.calibration = calibration.copy();
    this.variancePlane = variancePlane;
    position = new Point(X, Y);
    astroPosition = new Point2D.Double(ra, dec);
    this.monomode = monomode;
  }

  public void executeTask() throws Throwable {
    int i, j, nbB;
    double[][][] temp;
    Runnable process;
    String label;
    
    temp = null;
    nbB = plane.getDepth();
    label = plane.getLabel();

    spectrum = SpectrumView.createDefaultSpectrumView(new SpectrumArrayModel(nbB, calibration), new AladinOrigin(plane, position.x, position.y, astroPosition.x, astroPosition.y));
    spectrum.setColor(Constants.colorCycle.nextColor());

    if (monomode) {
      spectrum.setName("Current");
      qvobject = new QVUniqueLoadingSpectrum(spectrum, this);
      process = new UniqueLoading(qvobject);
    } else {
      spectrum.setName(label + " (" + position.x + "," + position.y + ")");
      qvobject = new QVLoadingSpectrum(spectrum, this);
      process = new ObjectAdding(qvobject);
    }

    SwingUtilities.invokeLater(process);

    // Reads full blocks only, stopping when fewer than blockSize slices remain. With nbB = 120 it
    // reads slices 0-49 and 50-99 and leaves i = 100, and the tail read below fetches the last 20.
    // With nbB = 100 it leaves i = 100 and no tail is read.
    for( i=0 ; i + blockSize <= nbB ; i += blockSize) {
      
      hasBeenInterrupted();
      
      try {
        temp = plane.getCube(position.x, position.y, i, 1, 1, blockSize);
      } catch(AladinException e) {
        throw new QuickVizException("The Aladin plane " + label + " no more exists or is not available");
      } catch(OutOfMemoryError err) {
        throw new QuickVizException("Out of memory: the spectrum cannot be extracted");
      }
      
      for (j=0; j< blockSize; j++) {
        spectrum.getSpectrumModel().set(i+j, temp[0][0][j]);
      }
      // With nbB = 120 and no variance, progress goes 100*50/120 = 41, then 83; with a variance
      // plane the value pass only reaches half of that (20, then 41).
      if (variancePlane == null) {
        qvobject.setPercentProgression((int) (100. * (i + blockSize) / plane.getDepth()));
      } else {
        qvobject.setPercentProgression((int) (50. * (i + blockSize) / plane.getDepth()));
      }
      fireObjectChanged(qvobject);
    }

    hasBeenInterrupted();
    
    if(nbB - i != 0) {
      try {
        temp = plane.getCube(position.x, position.y, i, 1, 1, nbB-i);
      } catch(AladinException e) {
        throw new QuickVizException("The Aladin plane " +label+ " no more exists or is not available");
      } catch(OutOfMemoryError err) {
        throw new QuickVizException("Out of memory: the spectrum cannot be extracted");
      }
      
      for (j=0; j< nbB - i; j++) {
        spectrum.getSpectrumModel().set(i+j, temp[0][0][j]);
      } 
    }
    
    if (variancePlane != null) {
      hasBeenInterrupted();
      // The variance array is attached, all zeros, before ErrorCovering is activated and before
      // any variance block is read; the blocks below then overwrite it entry by entry.
      double var[] = new double[nbB];
      for(int k = 0; k < nbB; k++){
        var[k] = 0;
      }
      spectrum.getSpectrumModel().setVariance(var);
      spectrum.getPainter().activate(ErrorCovering.class);
      
      for(i = 0; i + blockSize <= nbB; i+= blockSize){
        hasBeenInterrupted();
        // Covers the second half and is set before the block is read: with nbB = 120 it moves to
        // 70, then 91.
        qvobject.setPercentProgression(50 + (int)(50. * (i + blockSize) / plane.getDepth()));
        try{
          temp = variancePlane.getCube(position.x, position.y, i, 1, 1, blockSize);
        } catch(AladinException e) {
          throw new QuickVizException(e.getMessage());
        } catch(OutOfMemoryError err) {
          throw new QuickVizException("Out of memory: the variance spectrum cannot be extracted");
        }
        
        for(j = 0; j < blockSize; j++)
          spectrum.getSpectrumModel().setVariance(i + j, temp[0][0][j]);
        
        fireObjectChanged(qvobject);
      }
      hasBeenInterrupted();
      if(nbB - i != 0){
        try{
          temp = variancePlane.getCube(position.x, position.y, i, 1, 1, nbB - i);
        } catch(AladinException e) {
          throw new QuickVizException(e.getMessage());
        } catch(OutOfMemoryError err) {
          throw new QuickVizException("Out of memory: the variance spectrum cannot be extracted");
        }
        
        for(j = 0; j < nbB - i; j++)
          spectrum.getSpectrumModel().setVariance(i + j, temp[0][0][j]);
      }    
    }
    
    qvobject.setPercentProgression(100);
        
    if (monomode) {
      process = new ReplaceObject(qvobject, new QVUniqueSpectrum(qvobject.getSpectrum()));
    } else {
      process = new ReplaceObject(qvobject, new QVSpectrum(qvobject.getSpectrum()));
    }
    
    hasBeenInterrupted();
    
    // invokeLater runs tasks in order, so this replacement runs after the placeholder posted
    // earlier has been added.
    SwingUtilities.invokeLater(process);
  }

  
  /**
   * Called of an exception or throwable is detected.
   */
  public void exceptionRaised(Throwable e) throws Throwable {    
    // qvobject is still null if the failure came before the placeholder was created, and then
    // there is nothing to remove.
    if(qvobject != null) {
      removeFromQuickViz(qvobject);
    }
    
    
    // A cancellation is only logged; any other failure is logged, printed and shown to the user in
    // an error dialog.
    if( e instanceof InterruptedException ) {
      logInfo("The extraction of the spectrum "+spectrum+" has been canceled");
    } else {
      // log the problem
      e.printStackTrace();
      logInfo("Error while extracting the spectrum "+spectrum+" : "+e.getLocalizedMessage());
      showMessageDialog(e.getLocalizedMessage() + " - " + e.getMessage(),
          "Error while extracting the spectrum "+spectrum, 
          JOptionPane.ERROR_MESSAGE);
    }
  }
}
