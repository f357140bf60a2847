package evrato.quickviz;

import cds.astro.Unit;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsFactory;
import nom.tam.util.BufferedFile;

import org.astrogrid.samp.Message;
import org.astrogrid.samp.client.ClientProfile;
import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.client.HubConnection;
import org.astrogrid.samp.client.SampException;

/**
 * <p>
 * An action class to send a spectrum to SPLAT via SAMP. We assume that SPLAT is
 * registered with the current SAMP hub. Conversely, the action is disabled if
 * SPLAT is not detected.</p>
 * 
 * @see org.astrogrid.samp.Client
 */
public class QVSpectrumSPLATAction extends AbstractAction {

    /**
     * QuickViz main window.
     */
    private QuickViz application;
    /**
     * Selected spectrum to send via SAMP.
     */
    private QVSpectrum spectrum;
    /**
     * Random generator used to produce the temporary file names.
     */
    private static Random random_number = new Random();

    /**
     * <p>
     * Builds the action.</p>
     *
     * @param application QuickViz.
     * @param spectrum Selected spectrum to send via SAMP
     * @param text Text describing the action in the menu.
     * @param littleIcon Small icon.
     * @param bigIcon Medium icon.
     * @param accelerator Keyboard shortcut.
     */
    public QVSpectrumSPLATAction(QuickViz application, QVSpectrum spectrum, String text,
            ImageIcon littleIcon, ImageIcon bigIcon, KeyStroke accelerator) {
        super(text);
        this.application = application;
        this.spectrum = spectrum;

        putValue(ACCELERATOR_KEY, accelerator);
        putValue(SMALL_ICON, littleIcon);
        UtilityFunctions.setLargeIconIfPossible(this, bigIcon);
        // Whether SPLAT is reachable is probed once, when the action is built; the enabled state
        // is not refreshed afterwards.
        setEnabled(SPLATConnector.getConnectionToSPLAT() != null);

        // This is the AbstractAction field just set by setEnabled, so the description always
        // matches the state.
        if (enabled) {
            putValue(SHORT_DESCRIPTION, "Send to SPLAT via SAMP");
        } else {
            putValue(SHORT_DESCRIPTION, "Unable to connect to SPLAT (SAMP Hub or SPLAT not running)");
        }
    }

    /**
     * <p>
     * Writes the spectrum to a temporary FITS table and notifies the SAMP hub
     * so that SPLAT loads it.</p>
     *
     * @param e Event fired by the selection of the menu item.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            SpectrumModel specmodel = spectrum.getSpectrumView().getSpectrumModel();
            WCSCalibration calibration = specmodel.getCalibration();

            /* Reading data */
            double[] intensity = new double[specmodel.length()];
            double[] spectral = new double[specmodel.length()];
            for (int i = 0; i < specmodel.length(); i++) {
                intensity[i] = specmodel.get(i);
                spectral[i] = calibration.indexToSpectral(i);
            }

            // The spectral column is named after the unit family, e.g. a unit in nm gives
            // WAVELENGTH.
            String ttype1 = getType(calibration.getSpectralUnit());

            // Create a temporary file from which SPLAT will read, deleted on exit.
            String filepath = System.getProperty("java.io.tmpdir") + File.separator + "spectrum" + random_number.nextInt() + ".fits";

            /* Writing the data as a binary FITS table. */
            FitsFactory.setUseAsciiTables(false);
            Fits fits = new Fits();
            fits.addHDU(Fits.makeHDU(new Object[]{intensity, spectral}));
            // Index 1 because adding a table to an empty Fits puts a primary HDU in front of it.
            BinaryTableHDU bhdu = (BinaryTableHDU) fits.getHDU(1);
            // Column order must follow the array order given to makeHDU: flux first, spectral
            // second.
            bhdu.setColumnName(0, "FLUX", "");
            bhdu.setColumnName(1, ttype1, "");
            // "D" is the FITS code for 64-bit floats, matching the double arrays.
            bhdu.addValue("TFORM1", "D", "");
            bhdu.addValue("TFORM2", "D", "");
            bhdu.addValue("TUNIT1", calibration.getIntensityUnit().getUnit(), "");
            bhdu.addValue("TUNIT2", calibration.getSpectralUnit().getUnit(), "");
            // The file is flushed and closed before the hub is notified, so SPLAT never reads a
            // partial file.
            BufferedFile bufferedFile = new BufferedFile(filepath, "rw");
            try {
                fits.write(bufferedFile);
                bufferedFile.flush();
            } finally {
                bufferedFile.close();
            }
            File file = new File(filepath);
            // The file stays until the JVM exits, so SPLAT can read it at any time while QuickViz
            // runs.
            file.deleteOnExit();

            // Creating the message
            Message message = new Message("spectrum.load.ssa-generic");
            Hashtable<String, String> metadata = new Hashtable<String, String>();
            message.addParam("url", "file://localhost/" + file);
            message.addParam("name", filepath);
            metadata.put("Access.Format", "application/fits");
            metadata.put("Spectrum.Char.FluxAxis.unit", calibration.getIntensityUnit().getUnit());
            metadata.put("Spectrum.Char.FluxAxis.Name", "FLUX");
            metadata.put("Spectrum.Char.SpectralAxis.unit", calibration.getSpectralUnit().getUnit());
            metadata.put("Spectrum.Char.SpectralAxis.Name", ttype1);
            metadata.put("Target.Name", filepath);
            metadata.put("Access.Reference", "file://localhost/" + file);
            // Axis names and the units below are both listed spectral first, then flux.
            metadata.put("vox:spectrum_axes", ttype1 + " FLUX");
            metadata.put("vox:image_title", filepath);
            metadata.put("vox:spectrum_units", calibration.getSpectralUnit().getUnit() + " " + calibration.getIntensityUnit().getUnit());
            message.addParam("meta", metadata);
            // Message is a map, so this replaces the "name" set earlier; only the URL form is
            // sent.
            message.addParam("name", "file://localhost/" + file);

            // The connection is checked again at send time; if SPLAT has gone, nothing is sent and
            // no dialog appears.
            HubConnection connection = SPLATConnector.getConnectionToSPLAT();
            if (connection != null) {
                // notifyAll broadcasts to every client subscribed to this MType, not only SPLAT.
                connection.notifyAll(message);
            }
        } catch (Throwable t) {
            String error_msg = "Unable to send the spectrum " + spectrum.toString() + " via SAMP: " + t.getMessage();
            Constants.logger.warning(error_msg);
            JOptionPane.showMessageDialog(application, error_msg,
                    "SAMP error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Establishes the type (static) of the spectral units.</p> With this, we
     * take a spectral unit and translate it to the (possible) static type,
     * which can be one of <code>WAVELENGTH</code>, <code>FREQUENCY</code>,
     * <code>ENERGY</code>, <code>VELOCITY</code> or <code>UNKNOWN</code>.
     *
     * @param spectralUnit Spectral units of the original spectrum (dynamic).
     * @return Spectral type (static) associated to <code>spectralUnit</code>.
     */
    public static String getType(Unit spectralUnit) {
        // Checks run in order and the first compatible family wins; a unit that fits none stays
        // UNKNOWN.
        String ttype1 = "UNKNOWN";
        try {
            if (spectralUnit.isCompatibleWith(new Unit("m"))) {
                ttype1 = "WAVELENGTH";
            } else if (spectralUnit.isCompatibleWith(new Unit("Hz"))) {
                ttype1 = "FREQUENCY";
            } else if (spectralUnit.isCompatibleWith(new Unit("J"))) {
                ttype1 = "ENERGY";
            } else if (spectralUnit.isCompatibleWith(new Unit("m.s-1"))) {
                ttype1 = "VELOCITY";
            }
        } catch (ParseException e1) {
            // The type stays unknown.
        }
        return ttype1;
    }

    /**
     * Tries to get a valid HubConnection object. The algorithm used is:
     * <ol>
     * <li>
     * If there is no connection yet, register with the hub of the default
     * profile.</li>
     * <li>
     * If there is a connection, ping it and register again if it failed.</li>
     * <li>
     * If a connection is available, look for SPLAT among the registered
     * clients.</li>
     * <li>
     * If everything works, a valid HubConnection object is returned. Otherwise,
     * <code>null</code> is returned.</li>
     * </ol>
     */
    private static class SPLATConnector {

        /**
         * ClientProfile of the hub associated to the current JVM.
         */
        private static ClientProfile profile = DefaultClientProfile.getProfile();
        /**
         * Connection to the hub. The goal of creating a ClientProfile is to be
         * able to connect to a hub.
         */
        private static HubConnection connection = null;

        /**
         * <p>
         * Try (or retries) SAMP connection to SPLAT.</p>
         *
         * @return Valid HubConnection object if SPLAT is running and registered
         * on the hub, otherwise <code>null</code>.
         */
        public static HubConnection getConnectionToSPLAT() {
            // The hub connection is cached in a static field and shared by every action instance.
            HubConnection output = null;

            // Validating the connection to the hub
            if (connection == null) {
                try {
                    connection = profile.register();
                } catch (SampException e) {
                    // Do nothing
                }
            } else {
                try {
                    // A failed ping means the hub has gone; one new registration is tried and its
                    // failure leaves the connection null.
                    connection.ping();
                } catch (SampException e1) {
                    connection = null;
                    try {
                        connection = profile.register();
                    } catch (SampException e2) {
                        // Do nothing
                    }
                }
            }

            if (connection != null) {
                try {
                    String[] apps = connection.getRegisteredClients();
                    boolean found = false;
                    // The loop stops at the first client whose metadata name is exactly "splat";
                    // the match is case-sensitive.
                    for (int i = 0; !found && i < apps.length; i++) {
                        found = "splat".equals(connection.getMetadata(apps[i]).getName());
                    }
                    // A live hub without SPLAT still yields null, but the connection stays cached
                    // for the next call.
                    output = found ? connection : null;
                } catch (SampException e) {
                    output = null;
                }
            }

            return output;
        }
    }
}
