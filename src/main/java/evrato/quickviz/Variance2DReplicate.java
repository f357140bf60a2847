package evrato.quickviz;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 *
 * This class is used to replicate the visualisation of the variance on the 2D plane
 *
 */
@SuppressWarnings("serial")
public class Variance2DReplicate extends JDialog {



   //////////////
    // INSTANCE //
    //////////////


    private Variance2DPanel panel;                // a variance panel to replicate in the frame



    //////////////////
    // CONSTRUCTORS //
    //////////////////


    public Variance2DReplicate(final JFrame frameParent, final Variance2DPanel p) {
        // frameParent must be non-null, since its title is read. The dialog is not modal, so the
        // main window stays usable.
        super(frameParent,frameParent.getTitle(),false); // create a dialog box (not modal)

        // set GUI
        panel = p;
        this.setSize(150,150);
        this.setAlwaysOnTop(false);
        this.setLayout(new BorderLayout());
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setResizable(true);
        // A Swing component has only one parent, so adding the panel here removes it from any
        // container that held it before.
        this.getContentPane().add(panel,BorderLayout.CENTER);
    }// Variance2DReplicate constructor




    ////////////
    // ACCESS //
    ///////////




    /**
     * Returns the variance panel associated to this frame.
     *
     * @return the variance panel
     */
    public Variance2DPanel getVariancePanel() {
        return panel;

    }// getVariancePanel method



}// Variance2DReplicate class
