package evrato.quickviz;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Class that helps developers to easily implement different rendering modes of spectra and spectral cubes.
 * Each mode can help visualizing spectral data in an appropriated and easy way.
 * Mode visualization ranges are set according to the main visualization mode by default. A developer can
 * exceptionally override these default values and define mode-dependent visualization ranges.
 */
public abstract class VisualizationMode implements Comparable<VisualizationMode> {
    
    // list of spectra that currently use the visualization mode
    private List<SpectrumView> displayers = new ArrayList<SpectrumView>();

    
    
    ////////////////////
    // public methods //
    ////////////////////

    
    /**
     * This method is called by a developer when the result of the rendering of the mode has changed.
     * All panels displaying this mode and spectra associated with will be repainted.
     */
    public void fireSpectraNeedToBeRefreshed() {
    	// Iterates the live list. A repaint handler that registers or unregisters a spectrum of
    	// this mode during the loop causes a ConcurrentModificationException.
    	for (SpectrumView s : displayers) {
            s.firePanelsNeedToBeRepainted();
        }
    }
    
    
    /**
     * This method returns the list of the spectra that use the visualization mode at a given time.
     * Spectra may come from the different windows of the application.
     * 
     * @return the list of displaying spectra
     */
    public List<SpectrumView> getDisplayingSpectra() {
        // A read-only view, not a copy. It reflects later registrations and removals.
        return Collections.unmodifiableList(displayers);
    }


    
    ///////////////////
    // final methods //
    ///////////////////

    
    /**
     * Add a spectrum to the list of spectra that displays a visualization mode at a given time.
     * This method should only been called by the SpectrumView itself in order to handle registration.  
     * 
     * @param spectrum the displaying spectrum
     */
    final void isNowDisplayedBy(SpectrumView spectrum) {
        // Duplicates are not rejected. A spectrum added twice is listed twice, is repainted twice
        // per refresh, and needs two removals.
        displayers.add(spectrum);
        // The hook runs after the add, so getDisplayingSpectra already includes the spectrum.
        hasBeenAddedToSpectrum(spectrum);
    }//isNowDisplayedBy method
    
    
    /**
     * Remove a spectrum to the list of spectra that displays a visualization mode at a given time.
     * A visual mode generally can be removed on a spectrum through a deactivation (the user decides to do so) or if the spectrum 
     * will be removed for a given reason (the user deletes the spectrum...).
     * This method should only been called by the SpectrumView itself in order to handle registration.
     * 
     * @param spectrum the spectrum that should no longer display the visualization mode
     */
    public final void isNoLongerDisplayedBy(SpectrumView spectrum) {
        // The hook runs only if the spectrum was listed. One call removes just the first equal
        // entry.
        if (displayers.remove(spectrum)) {
            hasBeenRemovedFromSpectrum(spectrum);
        }
    }//isNoLongerDisplayedBy method
      

    
    ////////////////////////
    // responding methods //
    ////////////////////////
    
    
    /**
     * Responds when a spectrum starts to use the visualization mode.
     * 
     * @param spectrum the spectrum that just starts to display the visualization mode
     */
    public void hasBeenAddedToSpectrum(SpectrumView spectrum) {}
    
    
    /**
     * Responds when a spectrum stops to use the visualization mode.
     * 
     * @param spectrum the spectrum that just stops to display the visualization mode
     */
    public void hasBeenRemovedFromSpectrum(SpectrumView spectrum) {}
    
  
    /**
     * Responds when a spectrum is associated with the visualization mode in a panel.
     * 
     * @param panel the panel where the spectrum begins to be associated with the visualization mode
     * @param spectrum the spectrum that is associated with the visualization mode
     */
    public void hasBeenAddedToPanel(Panel panel, SpectrumView spectrum) {}
    
    
    /**
     * Responds when a spectrum is no longer associated with the visualization mode in a panel.
     * 
     * @param panel the panel where the spectrum stops to be associated with the visualization mode
     * @param spectrum the spectrum that stops to be associated with the visualization mode
     */
    public void hasBeenRemovedFromPanel(Panel panel, SpectrumView spectrum) {}
    
    
    ////////////////////
    // abstract methods //
    ////////////////////
    
    
    /**
     * This is the main method responsible for the rendering of the mode. 
     * It is called everytime a spectrum needs to be repainted in a panel.
     * 
     * @param g the graphics component where the spectrum should been painted
     * @param p the panel where the spectrum is displayed 
     * @param s the spectrum that needs to be represented
     * @throws Throwable if the rendering fails
     */
    protected abstract void paint(Graphics2D g, Panel p, SpectrumView s) throws Throwable;

    
    /**
     * This method is responsible for the mode to return its minimal spectral value. 
     * By default, the method returns the spectral min of the main visualization mode.
     * 
     * @param s the spectral data whose mode min spectral value is requested
     * @return the mode dependent spectral min value
     */
    public double getMinModeSpectralValue(SpectrumView s) {
    	// These defaults take the range from the spectrum model. Override them to give the mode
    	// its own range.
    	return s.getSpectrumModel().getMinSpectral();
    }
   
    
    /**
     * This method is responsible for the mode to return its maximal spectral value. 
     * By default, the method returns the spectral max of the main visualization mode.
     * 
     * @param s the spectral data whose mode max spectral value is requested
     * @return the mode dependent spectral max value
     */
    public double getMaxModeSpectralValue(SpectrumView s) {
    	return s.getSpectrumModel().getMaxSpectral();
    }
    

    /**
     * This method is responsible for the mode to return its minimal intensity value. 
     * By default, the method returns the intensity min of the main visualization mode.
     * 
     * @param s the spectral data whose mode min intensity value is requested
     * @return the mode dependent intensity min value
     */
    public double getMinModeIntensityValue(SpectrumView s) {
    	return s.getSpectrumModel().getMinIntensity();
    }
    
    
    /**
     * This method is responsible for the mode to return its maximal intensity value. 
     * By default, the method returns the intensity max of the main visualization mode.
     * 
     * @param s the spectral data whose mode max intensity value is requested
     * @return the mode dependent intensity max value
     */
    public double getMaxModeIntensityValue(SpectrumView s) {
    	return s.getSpectrumModel().getMaxIntensity();
    }
    
    
    /**
     * Returns the name of this mode.
     * 
     * @return the name of this mode
     */
    public abstract String getVisualizationModeName();
    

    /**
     * Returns a short description of this mode.
     * 
     * @return a short description of this mode
     */
    public abstract String getVisualizationModeDescription();
    

    /**
     * Returns the author of this mode.
     * 
     * @return the author of this mode
     */
    public abstract String getVisualizationModeAuthor();

    
    /**
     * Returns the current version of this mode.
     * 
     * @return the current version of this mode
     */
    public abstract String getVisualizationModeVersion(); 
    

    /**
      * Returns the icon of this mode.
      * 
      * @return the ImageIcon icon of this mode
      */
    protected ImageIcon getVisualizationModeIcon() {
        // A null icon makes VisualizationModeAction use the default 22x22 icon.
        return null;
    }

    
    /**
     * Two visualization mode instances are compared by their names.
     * 
     * @param vm the mode to compare
     * @return a negative integer, zero, or a positive integer as the name of this mode is lexicographically less than, equal to, or greater than the specified visualization mode. 
     */
    public int compareTo(VisualizationMode vm) {
        // Modes with equal names compare as 0, so a sorted set keeps only one of them. A null name
        // throws a NullPointerException.
        return getVisualizationModeName().compareTo(vm.getVisualizationModeName());
    }

    
    /**
     * Return a formatted tool tip that includes description, author and version of the mode.
     * 
     * @return the tool tip
     */
    public String getVisualizationModeToolTip() {
        // Description, author and version are inserted as-is into HTML, so any markup in them is
        // rendered.
        String toolTipText = "<html><p style=\"font-size:90%\">";
        toolTipText += "<b>Description : </b> "+this.getVisualizationModeDescription();
        toolTipText += "<br> <b>Author : </b> "+this.getVisualizationModeAuthor();
        toolTipText += "<br> <b>Version : </b> "+this.getVisualizationModeVersion();
        toolTipText += "</p></html>";
        return toolTipText;
    }// getVisualizationModeToolTip method

}// VisualizationMode class
