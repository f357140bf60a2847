/*
 * Runs an analysis on its own managed thread and reports back to the QuickViz window. executeTask
 * disables the window and opens a progress monitor. It then takes the spectral ranges from the
 * current selection, or else the panel's widest range, and calls the subclass's runAlgorithm.
 * After that it closes the monitor and re-enables the window; exceptionRaised does the same
 * cleanup on failure. All window, dialog and monitor updates are posted to the Swing event thread
 * with invokeLater. Static helpers check whether a list of spectra can be processed together.
 * setApplication must be called before the task starts, since nearly every method reads the
 * application field.
 */
package evrato.quickviz;

import cds.aladin.Aladin;
import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.astro.Unit;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

public abstract class Algorithm extends ManagedThread implements Comparable<Algorithm>{
	
	protected QuickViz application;
	
	/**
	 * Created lazily by executeTask; it stays null until then, which hasBeenInterrupted checks
	 * before reading it.
	 */
	private ProgressMonitor progressMonitor = null;
	void setApplication(QuickViz application){
		this.application = application;
	}
	
	/**
	 * Adds user cancellation to the base interruption check: pressing Cancel on the progress
	 * dialog makes the next check throw InterruptedException, which exceptionRaised then treats as
	 * a cancel rather than an error.
	 */
	@Override
	public synchronized void hasBeenInterrupted() throws InterruptedException{
		super.hasBeenInterrupted();
		// Tests if the progression must be canceled
		boolean progressCanceled = false;
		if (progressMonitor != null){
			progressCanceled = progressMonitor.isCanceled();
		}
		if (progressCanceled){
			throw new InterruptedException();
		}
	}
	
	/**
	 * Receives the ranges and units built by executeTask; it is never called with null lists, and
	 * holds at least one range when no selection exists.
	 */
	protected abstract void runAlgorithm(List<Point2D.Double> ranges, 
			List<Unit> rangeUnits) throws Throwable;

	public final void addToQuickViz(final QVListObject o){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				application.add(o, 2, true);
			}
		});
	}

	/**
	 * Disabling the window while the task runs blocks user edits to the panel the algorithm is
	 * reading; re-enabling also brings it to the front.
	 */
	private final void setQuickVizEnabled(final boolean enabled){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				application.setEnabled(enabled);
				if (enabled){
					application.toFront();
				}
			}
		});
	}

	public final void refreshDisplay(final boolean reset){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				application.refreshDisplay(-1, reset, reset, null);
			}
		});
	}

	public final void setCatalogOnTop(){
		if (application.hasCatalog()){
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					application.getCatalog().setOnTop();
				}
			});
		}
	}

	public final Panel getPanel(){
		return application.getPanel(-1);
	}

	public final Unit getSpectralUnit(){
		return getPanel().getSpectralUnit();
	}

	public final Unit getIntensityUnit(){
		return getPanel().getIntensityUnit();
	}

	public final Aladin getAladin(){
		return application.getAladinInstance();
	}

	/**
	 * Returns the selection from the top-most displayability 
	 * panel in the application.
	 */
	public final CalibratedSelection getSelection(){
		return getPanel().getPainter().getSelection();
	}

	/**
	 * Keeps only QVSpectrum entries of the list selection; other selected objects are skipped, so
	 * the result may be empty.
	 */
	public final List<SpectrumView> getSelectedSpectra(){
		List<SpectrumView> output = new ArrayList<SpectrumView>();
		for (Object o : application.getQVList().getSelectedValues()){
			if (o instanceof QVSpectrum){
				output.add(((QVSpectrum)o).getSpectrumView());
			}
		}
		return output;
	}

	private final void showMessageDialog(final String message,
			final String title, final int type){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				JOptionPane.showMessageDialog(application, message, title, type);
			}
		});
	}

	/**
	 * Null or empty gives false and one spectrum gives true. Otherwise each neighbouring pair is
	 * compared, stopping at the first mismatch. For three spectra, 0 is compared with 1, then 1
	 * with 2.
	 */
	public static final boolean haveSameCalibration(List<SpectrumView> list){
		boolean sameCalibration = false;
		if (list != null && list.size() != 0){
			if (list.size() == 1){
				sameCalibration = true;
			}
			else{
				int i = 0;
				SpectrumView spectrumAv = list.get(i);
				SpectrumView spectrumAp = list.get(i+1);
				sameCalibration = spectrumAv.getCalibration().equalsTo(
						spectrumAp.getCalibration());
				i++;
				while(sameCalibration && i < list.size()-1){
					spectrumAv = list.get(i);
					spectrumAp = list.get(i+1);
					sameCalibration = spectrumAv.getCalibration().equalsTo(
							spectrumAp.getCalibration());
					i++;
				}
			}
		}
		return sameCalibration;
	}

	/**
	 * Unlike haveSameCalibration, a single spectrum passes only if it comes from Aladin. Each
	 * neighbouring pair must both come from Aladin and share a plane hash code. The cast to
	 * AladinOrigin happens only after comesFromAladin is true for both.
	 */
	public static final boolean haveSamePlaneHashCode(List<SpectrumView> list){
		boolean samePlaneHashCode = false;
		if (list != null && list.size() != 0){
			if (list.size() == 1){
				samePlaneHashCode = list.get(0).comesFromAladin();
			}
			else{
				int i = 0;
				SpectrumView spectrumAv = list.get(i);
				SpectrumView spectrumAp = list.get(i+1);
				if (spectrumAv.comesFromAladin() && spectrumAp.comesFromAladin()){
					samePlaneHashCode = ((AladinOrigin)spectrumAv.getOrigin()).getHashCode() == ((AladinOrigin)spectrumAp.getOrigin()).getHashCode();
				}
				else{
					samePlaneHashCode = false;
				}
				i++;
				while(samePlaneHashCode && i < list.size()-1){
					spectrumAv = list.get(i);
					spectrumAp = list.get(i+1);
					if (spectrumAv.comesFromAladin() && spectrumAp.comesFromAladin()){
						samePlaneHashCode = ((AladinOrigin)spectrumAv.getOrigin()).getHashCode() == ((AladinOrigin)spectrumAp.getOrigin()).getHashCode();
					}
					else{
						samePlaneHashCode = false;
					}
					i++;
				}
			}
		}
		return samePlaneHashCode;
	}

	/**
	 * True only when every spectrum comes from Aladin; null or empty gives false.
	 */
	public static final boolean comesFromAladin(List<SpectrumView> list){
		boolean comesFromAladin = false;
		if (list != null && list.size() != 0){
			if (list.size() == 1){
				comesFromAladin = list.get(0).comesFromAladin();
			}
			else{
				int i = 0;
				comesFromAladin = list.get(i).comesFromAladin();
				i++;
				while(comesFromAladin && i < list.size()){
					comesFromAladin = list.get(i).comesFromAladin();
					i++;
				}
			}
		}
		return comesFromAladin;
	}

	/**
	 * Tests if all spectra of the list have the same number of channels.
	 */
	public static final boolean haveSameSize(List<SpectrumView> list){
		boolean sameSize = false;
		if (list != null && list.size() != 0){
			if (list.size() == 1){
				sameSize = true;
			}
			else{
				int i = 0;
				SpectrumView spectrumAv = list.get(i);
				SpectrumView spectrumAp = list.get(i+1);
				sameSize = (spectrumAv.length() == 
					spectrumAp.length());
				i++;
				while(sameSize && i < list.size()-1){
					spectrumAv = list.get(i);
					spectrumAp = list.get(i+1);
					sameSize = (spectrumAv.length() == 
						spectrumAp.length());
					i++;
				}
			}
		}
		return sameSize;
	}

	/**
	 * True only when every spectrum has a variance; null or empty gives false, and the loop stops
	 * at the first spectrum without one.
	 */
	public static final boolean haveAvailableVariances(List<SpectrumView> list){
		boolean haveVariances = false;
		if (list != null && list.size() != 0){
			int i = 0;
			haveVariances = list.get(i).hasVariance();
			i++;
			while(haveVariances && i < list.size()){
				haveVariances = list.get(i).hasVariance();
				i++;
			}
		}

		return haveVariances;
	}

	/**
	 * Blocks the calling thread until the event thread has built the plane; a failure inside the
	 * Callable is rethrown as its original cause.
	 */
	public final AladinData createAladinImage(final String planeName, final double[][] data,
			final int type) throws Throwable{
		// Built on the event thread: Aladin's repaint there frees the pixels of the planes not in
		// use, and would take the new plane's buffer away while it is built.
		FutureTask<AladinData> creation = new FutureTask<AladinData>(new Callable<AladinData>(){
			public AladinData call() throws AladinException {
				AladinData aladinData = getAladin().createAladinData(planeName);
				aladinData.setPixels(data, type);
				return aladinData;
			}
		});
		SwingUtilities.invokeLater(creation);
		try{
			return creation.get();
		}
		catch(ExecutionException e){
			throw e.getCause();
		}
	}

	/**
	 * Runs on the algorithm's thread. The window is disabled before any work, and cleanup runs
	 * only when runAlgorithm returns normally; on a throw, exceptionRaised does the cleanup.
	 */
	@Override
	public final void executeTask() throws Throwable{
		logInfo(getAlgorithmName()+" algorithm is executed");
		setQuickVizEnabled(false);
		// The dialog may appear after 50 ms; progress values are on a 0 to 100 scale.
		if (progressMonitor == null){
			progressMonitor = new ProgressMonitor(application, getAlgorithmName()+
					" algorithm is currently running", "", 0, 100);
			progressMonitor.setMillisToPopup(50);
			progressMonitor.setMillisToDecideToPopup(50);
		}
		// Recovers the list of ranges to process
		List<Point2D.Double> ranges = null;
		List<Unit> rangeUnits = null;
		// A null or empty selection falls back to one range, the panel's widest spectral range,
		// paired with a new Unit copied from the panel's spectral unit.
		CalibratedSelection sel = getSelection();
		if (sel != null){
			if (sel.size() != 0){
				ranges = sel.getSelectionRanges();
				rangeUnits = sel.getSelectionUnits();
			}
			// No selection
			else{
				ranges = new ArrayList<Point2D.Double>();
				ranges.add(getPanel().getProperties().getWidestSpectralRange());
				rangeUnits = new ArrayList<Unit>();
				rangeUnits.add(new Unit(getSpectralUnit()));
			}
		}
		// No selection
		else{
			ranges = new ArrayList<Point2D.Double>();
			ranges.add(getPanel().getProperties().getWidestSpectralRange());
			rangeUnits = new ArrayList<Unit>();
			rangeUnits.add(new Unit(getSpectralUnit()));
		}
		runAlgorithm(ranges, rangeUnits);
		freeRessources();
		logInfo(getAlgorithmName()+" algorithm ends with success");
	}

	/**
	 * Cleanup runs first so the window is re-enabled in every case. A cancel, raised as
	 * InterruptedException, is only logged; any other error is logged and shown in an error
	 * dialog.
	 */
	@Override
	public final void exceptionRaised(Throwable e) throws Throwable{
		freeRessources();
		if (e instanceof InterruptedException){
			logInfo(getAlgorithmName()+" algorithm has been canceled");
		}
		else{
			logInfo("Error while running the "+getAlgorithmName()
					+" algorithm: "+e.getLocalizedMessage());
			showMessageDialog(e.getLocalizedMessage(), "Error while running the "
					+getAlgorithmName()+" algorithm", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The update runs later on the event thread. If the algorithm's thread has ended by then, the
	 * monitor is closed instead of updated, so no dialog is left behind.
	 */
	public final void setProgress(final int value, final String note){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				if (isAlive()){
					progressMonitor.setNote(note);
					progressMonitor.setProgress(value);
				}
				// The main thread has been stopped
				else{
					progressMonitor.close();
				}
			}
		});
	}

	public final void setProgress(final int value){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				if (isAlive()){
					progressMonitor.setProgress(value);
				}
				// The main thread has been stopped
				else{
					progressMonitor.close();
				}		
			}
		});
	}

	/**
	 * Closing the monitor is posted to the event thread; the null check covers a failure before
	 * executeTask created it.
	 */
	private void freeRessources() throws Throwable{
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				if (progressMonitor != null){
					progressMonitor.close();
				}
			}
		});
		setQuickVizEnabled(true);
	}

	public abstract String getAlgorithmName();
	public abstract String getDescription();
	public abstract String getAuthor();
	public abstract String getVersion();
	/**
	 * Returns null when the algorithm can run, and otherwise a message giving the reason; the menu
	 * and the tooltip both rely on this.
	 */
	public abstract String isAvailable();

	/**
	 * Orders algorithms alphabetically by name.
	 */
	public final int compareTo(Algorithm algo){
		return getAlgorithmName().compareTo(algo.getAlgorithmName());
	}

	public String getToolTip(){
		String toolTipText = "<html><p style=\"font-size:90%\">"; 
		toolTipText += "<b>Description : </b> "+getDescription();
		toolTipText += "<br> <b>Author : </b> "+getAuthor();
		toolTipText += "<br> <b>Version : </b> "+getVersion();
		String problem = isAvailable();
		// The Problem line is added only for an unavailable algorithm.
		if (problem != null){
			toolTipText += "<br> <b><i>Problem : "+problem+"</i></b>";
		}
		toolTipText += "</p></html>";
		return toolTipText;
	}
}
