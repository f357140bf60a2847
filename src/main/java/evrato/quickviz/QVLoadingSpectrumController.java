/*
 * Links QVLoadingSpectrum entries of the main QVList to the unit managers and the optional
 * catalog. enable registers a model listener and a selection listener, and disable removes them.
 * Additions register the spectrum's units and add a catalog tag. Removals interrupt the reading
 * thread and drop the tag. Selection changes select or unselect the tag. Nothing is tracked while
 * disabled.
 */
package evrato.quickviz;

import javax.swing.ListModel;

/**
 * This class represents a controller that makes the link between the gui and a QVLoadingSpectrum
 * container.
 * <p>
 * 
 */
public class QVLoadingSpectrumController implements Controller {
  private QuickViz quickviz;
  private ListModelListener qvListModelListener;
  private QVListSelectionListener qvListSelectionListener;
  /**
   * Guards enable and disable so listeners are never registered twice or removed when absent.
   */
  private boolean enabled;

  public QVLoadingSpectrumController(QuickViz quickviz) {
    this.quickviz = quickviz;
    this.enabled = false;
    qvListModelListener = new ListModelListener();
    qvListSelectionListener = new QVListSelectionListener();
  }

  /**
   * Calling this while already enabled does nothing and still returns true. The model must be a
   * QVListModel for the cast below.
   */
  public boolean enable() {
    if (!isEnabled()) {
      ((QVListModel) quickviz.getQVList().getModel()).addQVListModelListener(qvListModelListener);
      quickviz.getQVList().addQVListListener(qvListSelectionListener);
      ListModel model = quickviz.getQVList().getModel();
      // Entries added before enabling fired no events here, so each loading spectrum already in
      // the model is processed now as if just added.
      for (int i = 0; i < model.getSize(); i++) {
        Object o = model.getElementAt(i);

        if (o instanceof QVLoadingSpectrum) {
          processAdded(model, (QVLoadingSpectrum) o);
        }
      }

      enabled = true;
    }

    return enabled;
  }

  /**
   * Disabling treats every loading spectrum still in the model as removed, so their reading
   * threads are interrupted and their tags dropped even though they stay listed.
   */
  public void disable() {
    if (isEnabled()) {
      ((QVListModel) quickviz.getQVList().getModel()).removeQVListModelListener(qvListModelListener);
      quickviz.getQVList().removeQVListListener(qvListSelectionListener);
      ListModel model = quickviz.getQVList().getModel();
      for (int i = 0; i < model.getSize(); i++) {
        Object o = model.getElementAt(i);

        if (o instanceof QVLoadingSpectrum) {
          processRemoved(model, (QVLoadingSpectrum) o);
        }
      }

      enabled = false;
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void processAdded(ListModel model, QVLoadingSpectrum spectrum) {
    // Both units go to their managers under the same key, once for each spectrum added.
    quickviz.getSpectralUnitManager().addUnit("AUTODETECT", spectrum.getSpectrum().getSpectralUnit());
    quickviz.getIntensityUnitManager().addUnit("AUTODETECT", spectrum.getSpectrum().getIntensityUnit());
    // The catalog is optional; without one, only the units are registered.
    if (quickviz.hasCatalog()) {
      quickviz.getCatalog().addTag(spectrum.getSpectrum());
    }
  }

  public void processRemoved(ListModel model, QVLoadingSpectrum spectrum) {
    // A missing thread or one that has already finished is left alone; only a live reading thread
    // is interrupted.
    ManagedThread thread = spectrum.getReadingThread();
    if (thread != null && thread.isAlive()) {
      thread.interrupt();
    }

    if (quickviz.hasCatalog()) {
      quickviz.getCatalog().removeTag(spectrum.getSpectrum());
    }
  }

  public void processSelectedTag(QVList list, QVLoadingSpectrum spectrum) {
    if (quickviz.hasCatalog()) {
      quickviz.getCatalog().selectTag(spectrum.getSpectrum());
    }
  }

  /**
   * Selection only selects the catalog tag, so it has no effect when there is no catalog.
   */
  public void processSelected(QVList list, QVLoadingSpectrum spectrum) {
    processSelectedTag(list, spectrum);
  }

  public void processUnselectedTag(QVList list, QVLoadingSpectrum spectrum) {
    if (quickviz.hasCatalog()) {
      quickviz.getCatalog().unselectTag(spectrum.getSpectrum());
    }
  }

  /**
   * Unselection only unselects the catalog tag, so it has no effect when there is no catalog.
   */
  public void processUnselected(QVList list, QVLoadingSpectrum spectrum) {
    processUnselectedTag(list, spectrum);
  }

  /**
   * This class represents a model listener for a QVList
   * <p>
   * 
   */
  private class ListModelListener implements QVListModelListener {
    public void objectAdded(QVListModel list, QVListObject object, int position) {
      if (object instanceof QVLoadingSpectrum) {
        processAdded(list, (QVLoadingSpectrum) object);
      }
    }

    public void objectRemoved(QVListModel list, QVListObject object, int position) {
      if (object instanceof QVLoadingSpectrum) {
        processRemoved(list, (QVLoadingSpectrum) object);
      }
    }

    /**
     * Changes such as progress updates need no unit or catalog work, so they are ignored.
     */
    public void objectChanged(QVListModel list, QVListObject object, int position) {
    }
  }

  /**
   * This class represents a selection listener for a QVList
   * <p>
   * 
   */
  private class QVListSelectionListener implements QVListListener {
    /**
     * The list reports objects of any type; only loading spectra are passed on.
     */
    public void objectSelected(QVList list, Object object) {
      if (object instanceof QVLoadingSpectrum) {
        processSelected(list, (QVLoadingSpectrum) object);
      }
    }

    public void objectUnselected(QVList list, Object object) {
      if (object instanceof QVLoadingSpectrum) {
        processUnselected(list, (QVLoadingSpectrum) object);
      }
    }
  }
}
