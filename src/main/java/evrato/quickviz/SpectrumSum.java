/*
 * Sums several selected spectra sample by sample over the same spectral ranges and adds the sum to
 * QuickViz as a new spectrum. runAlgorithm checks that every spectrum yields the same count of
 * selected indexes, at least two. It then accumulates the values into a new array model, skipping
 * NaN, and gives the result a copy of the first spectrum's calibration, shifted to the first
 * selected index. isAvailable gates the run on the selection count and on matching calibrations.
 */
package evrato.quickviz;

import cds.astro.Unit;

import java.awt.geom.Point2D;
import java.util.List;

public class SpectrumSum extends SpectrumAlgorithm {
    private static String version = "1.1";
    private double progression = 0.0;

    protected void runAlgorithm (List<Point2D.Double> ranges, List<Unit> rangeUnits)
                                 throws Throwable {
        List<SpectrumView> selectedSpectra = getSelectedSpectra();

        hasBeenInterrupted();

        // Stockage des indexs et verification que le nombre de points est
        // identique pour toutes les sélections de spectres :
        int depth = -1;
        List<Integer> selectedIndexes = null;
        // This pass only validates. depth takes the first spectrum's index count, and a count of
        // zero or one, or any different count, aborts. Indexes from several ranges are
        // concatenated, so overlapping ranges include shared samples twice.
        for (int i=0; i<selectedSpectra.size(); i++) {
            selectedIndexes = selectedSpectra.get(i).selectedIndexes(ranges, rangeUnits);
            int number = selectedIndexes.size(); 
            if (number == 0 || number == 1) {
                throw new QuickVizException("Your selection must contain at least two samples" +
                                            " within each selected spectrum");
            } else if (depth == -1) {
                depth = number;
            } else if (number != depth) {
                throw new QuickVizException("The number of selected samples must be identical" +
                                            " for each spectrum");
            }
        }

        hasBeenInterrupted();
        setProgress((int)progression);

        // Espace de stockage de la somme :
        SpectrumArrayModel result = new SpectrumArrayModel(depth,
                  new WCSCalibration(0, 1, 1,
                                     new Unit("nm"), new Unit("ct")));
        result.reset(0); 

        // flag[i] records whether any spectrum gave a non-NaN value at position i; positions left
        // false are set back to NaN afterwards, so an all-NaN column does not show as 0.
        boolean flag[] = new boolean[depth];
        for(int i=0; i<depth; i++) flag[i] = false;

        // Calcul de la somme :
        double progressionRange = 90.0 / (depth*(selectedSpectra.size()));
        // The loop spreads 90 progress points over depth times spectra steps: 50 samples and 3
        // spectra give 0.6 per step.
        for (SpectrumView temp : selectedSpectra) {
            selectedIndexes = temp.selectedIndexes (ranges, rangeUnits);
            for (int i=0; i<depth; i++) {
                // Position i pairs the i-th selected index of each spectrum, by selection order
                // rather than by spectral value.
                double value = temp.getSpectrumModel().get(selectedIndexes.get(i));
                if( !(Double.isNaN(value)) ) {
                    result.set(i, result.get(i) + value);
                    flag[i] = true;
                }

                hasBeenInterrupted();

                progression += progressionRange;
                setProgress((int)progression);
            }
        }

        // Les NaN reviennent :
        for(int i=0; i<depth; i++)
            if(!(flag[i])) result.set(i, Double.NaN);

        flag = null;

        hasBeenInterrupted();

        // Ajout à QuickViz :
        SpectrumView sview = SpectrumView.createDefaultSpectrumView(result, new AlgorithmOrigin());
        sview.setName("Sum");

        SpectrumView spectrum = selectedSpectra.get(0);
        selectedIndexes = spectrum.selectedIndexes(ranges, rangeUnits);
        sview.setCalibration(spectrum.getCalibration().copy());
        // CRPIX becomes the source CRPIX minus the first selected index, so index 0 of the sum
        // lines up with that source index: CRPIX 10 and first index 4 give 1 - ((4 - 10) + 1) = 6.
        sview.getCalibration().setCRPIX(1 - ((selectedIndexes.get(0) -
                                              spectrum.getCalibration().getCRPIX()) + 1));
        sview.setColor(Constants.colorCycle.nextColor());

        addToQuickViz(new QVSpectrum(sview));

        setProgress(100);
    }

    public String getAlgorithmName() {return "Sum";}

    public String getDescription() {
        return "Sum of selected spectra. <br><i> Variances are <b>NOT</b> taken into account and" +
               " <br> NaN values are rejected</i>";
    }

    public String getAuthor() {return "Alex Morel";}

    public String getVersion() {return version;}


    /**
     * Null means the algorithm can run; otherwise the message says why it cannot.
     */
    public String isAvailable() {
        // Test de la sélection :
        CalibratedSelection sel = getSelection();
        if (sel != null && sel.size() > 1) {
            return "The sum algorithm required one or zero selection";
        }

        // Test spectres sélectionnés :
        List<SpectrumView> spectra = getSelectedSpectra();
        if(spectra.size() < 2) return "The sum algorithm requires at least two selected spectra";

        if (!(haveSameCalibration(spectra))) return "Spectrum calibrations must be identical";

        return null;
    }
}
