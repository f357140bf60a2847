/*
 * Keeps the panel returned by getPanel(-1) and the QVList consistent. Selecting a spectrum or
 * annotation row adds its view to that panel, unselecting removes it, and switching panels
 * reselects the rows whose views the new panel already shows. enable attaches four listeners to
 * the list, its model and the panel manager, then replays the current list contents and selection
 * so that work done while disabled is caught up. disable detaches them, clears the related
 * selection and removes every list object from its panels. Additions also register units and
 * catalog tags, and each finished selection change recomputes the toolbar action states.
 */
package evrato.quickviz;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The class that manage the coherence between the spectrum
 * QVList and the application.
 *
 * This controller adds and removes spectrums from the selected panel
 * according to the QVList.
 * This controller realizes a complete link between the currently
 * selected panel of the application and the QVList.
 *
 */
public class QVSpectrumController implements Controller {

  private QuickViz quickviz;

  /**
   * Guards enable and disable so the listeners are registered at most once; each method does
   * nothing when the state already matches.
   */
  private boolean enabled = false;

  /**
   * Created once in the constructor so that disable removes the very instances enable registered.
   */
  private ListModelListener qvListModelListener;
  private ManagerListener managerListener;
  private QVListSelectionListener qvListSelectionListener;
  private ListSelectionActionListener listSelectionActionListener;

  /**
   * Builds a new QVSpectrumController.
   *
   * @param quickviz the application using this controller
   */
  public QVSpectrumController(QuickViz quickviz) {
    this.qvListModelListener = new ListModelListener();
    this.managerListener = new ManagerListener();
    this.qvListSelectionListener = new QVListSelectionListener();
    this.listSelectionActionListener = new ListSelectionActionListener();

    this.quickviz = quickviz;
  }

  /**
   * Returns true after enabling, and also when already enabled. Listeners are attached first; then
   * the existing list contents are processed as if just added.
   */
  public boolean enable() {
    if (!isEnabled()) {
      ((QVListModel) quickviz.getQVList().getModel()).addQVListModelListener(qvListModelListener);
      quickviz.getQVList().addQVListListener(qvListSelectionListener);
      quickviz.getQVList().addListSelectionListener(listSelectionActionListener);
      quickviz.getPanelManager().addPanelManagerListener(managerListener);

      ListModel model = quickviz.getQVList().getModel();

      //Update panels from list objects
      for (int i = 0 ; i < model.getSize() ; i++) {
        Object o = model.getElementAt(i);

        if (o instanceof QVListObject) {
          processAdded(model, (QVListObject) o);
        }
      }

      //Update current panel link and list selection
      if (quickviz.getPanel(-1) != null) {
        // Selects the list rows of objects the current panel already displays.
        processSelectedPanel(quickviz.getPanel(-1));
      }

      processActionStates(quickviz.getQVList().getSelectedValues());

      // Set last, so isEnabled still reports false while the catch-up steps above run.
      enabled = true;
    }

    return enabled;
  }

  public void disable() {
    if (isEnabled()) {
      ((QVListModel) quickviz.getQVList().getModel()).removeQVListModelListener(qvListModelListener);
      quickviz.getQVList().removeQVListListener(qvListSelectionListener);
      quickviz.getQVList().removeListSelectionListener(listSelectionActionListener);
      quickviz.getPanelManager().removePanelManagerListener(managerListener);

      // The spectrum and annotation rows leave the selection before their objects are removed from
      // the panels.
      if (quickviz.getPanel(-1) != null) {
        processUnselectedPanel(quickviz.getPanel(-1));
      }

      ListModel model = quickviz.getQVList().getModel();

      // Each list spectrum and annotation is removed from every panel showing it, and spectrum
      // catalog tags are dropped.
      for (int i = 0 ; i < model.getSize() ; i++) {
        Object o = model.getElementAt(i);

        if (o instanceof QVListObject) {
          processRemoved(model, (QVListObject) o);
        }
      }

      // With a null selection the spectrum count stays zero, so both selection.length checks in
      // processActionStates are short-circuited and every action ends disabled.
      processActionStates(null);

      enabled = false;
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Only spectra are handled here; an annotation needs nothing until it is selected. Both units of
   * the spectrum are registered with the unit managers under the AUTODETECT key.
   */
  public void processAdded(ListModel model, QVListObject o) {
    if (o instanceof QVSpectrum) {
      QVSpectrum spectrum = (QVSpectrum) o;

      //Check units

      quickviz.getSpectralUnitManager().addUnit("AUTODETECT",
        spectrum.getSpectrumView().getSpectralUnit());

      quickviz.getIntensityUnitManager().addUnit("AUTODETECT",
        spectrum.getSpectrumView().getIntensityUnit());

      if (quickviz.hasCatalog()) {
        quickviz.getCatalog().addTag(spectrum.getSpectrumView());
      }
    }
  }

  /**
   * Removes the object from every panel that displays it, not only the current one.
   */
  public void processRemoved(ListModel model, QVListObject o) {
    if (o instanceof QVSpectrum) {
      QVSpectrum spectrum = (QVSpectrum) o;

      spectrum.getSpectrumView().removeFromAllDisplayingPanels(true);

      if (quickviz.hasCatalog()) {
        quickviz.getCatalog().removeTag(spectrum.getSpectrumView());
      }
    }

    if (o instanceof QVAnnotation) {
      QVAnnotation annotation = (QVAnnotation) o;

      annotation.getAnnotation().removeFromAllDisplayingPanels(true);
    }
  }

  public void processSelectedTag(QVList list, QVSpectrum spectrum) {
    if (quickviz.hasCatalog()) {
      quickviz.getCatalog().selectTag(spectrum.getSpectrumView());
    }
  }

  /**
   * Adds the row's view to the current panel only when it is not already there and its units allow
   * it. If no panel is current, a spectrum still gets its catalog tag selected.
   */
  public void processSelected(QVList list, Object o) {
    Panel selectedPanel = quickviz.getPanel(-1);

    if (o instanceof QVSpectrum) {
      QVSpectrum spectrum = (QVSpectrum) o;

      if (selectedPanel != null &&
              !selectedPanel.getPainter().getPanelObjects().contains(spectrum.getSpectrumView())) {

        // Compatible on both axes means the spectrum goes in with no unit change.
        boolean addSpectrum = selectedPanel.getSpectralUnit().isCompatibleWith(spectrum.getSpectralUnit()) &&
          selectedPanel.getIntensityUnit().isCompatibleWith(spectrum.getIntensityUnit());

        // Computed before the object is added: an axis with no dependents yet has its range reset
        // on repaint, so that axis fits the new object.
        boolean resetSpectralRange = selectedPanel.getSpectralDependentNumber() == 0;
        boolean resetIntensityRange = selectedPanel.getIntensityDependentNumber() == 0;

        // When units clash, an axis that no object depends on yet takes the spectrum's unit. The
        // spectrum is added only if each clashing axis can take it.
        if (!addSpectrum &&
                (selectedPanel.getSpectralDependentNumber() == 0 ||
                        selectedPanel.getSpectralUnit().isCompatibleWith(spectrum.getSpectralUnit())) &&
                (selectedPanel.getIntensityDependentNumber() == 0 ||
                        selectedPanel.getIntensityUnit().isCompatibleWith(spectrum.getIntensityUnit()))) {
          // Example: the panel's spectral axis is in unit A with no dependents, and its intensity
          // axis is in unit B with two dependents. The spectrum is in C and B, and C is not
          // compatible with A. The spectral axis switches to C, the intensity axis is kept, the
          // spectrum is added, and repaint resets only the spectral range. If A had dependents,
          // nothing would change.
          if (selectedPanel.getSpectralDependentNumber() == 0) {
            selectedPanel.setSpectralUnit(spectrum.getSpectralUnit(), false);
          }

          if (selectedPanel.getIntensityDependentNumber() == 0) {
            selectedPanel.setIntensityUnit(spectrum.getIntensityUnit(), false);
          }

          addSpectrum = true;
        }

        if (addSpectrum) {
          selectedPanel.addObject(spectrum.getSpectrumView(), true);
          selectedPanel.repaint(resetSpectralRange, resetIntensityRange, null);
        }
      }

      // The catalog tag follows the list selection even when the panel rejected the spectrum.
      processSelectedTag(list, spectrum);
    }

    if (o instanceof QVAnnotation) {
      QVAnnotation annotation = (QVAnnotation) o;

      if (selectedPanel != null &&
              !selectedPanel.getPainter().getPanelObjects().contains(annotation.getAnnotation())) {

        // Annotations are checked on the spectral axis only, so the intensity unit and range are
        // never touched.
        boolean addAnnotation = selectedPanel.getSpectralUnit().isCompatibleWith(annotation.getSpectralUnit());
        boolean resetSpectralRange = selectedPanel.getSpectralDependentNumber() == 0;
        boolean resetIntensityRange = false; //Untouched

        if (!addAnnotation &&
                selectedPanel.getSpectralDependentNumber() == 0) {
          selectedPanel.setSpectralUnit(annotation.getSpectralUnit(), false);

          addAnnotation = true;
        }

        if (addAnnotation) {
          selectedPanel.addObject(annotation.getAnnotation(), true);

          selectedPanel.repaint(resetSpectralRange, resetIntensityRange, null);
        }
      }
    }
  }

  public void processUnselectedTag(QVList list, QVSpectrum spectrum) {
    if (quickviz.hasCatalog()) {
      quickviz.getCatalog().unselectTag(spectrum.getSpectrumView());
    }
  }

  public void processUnselected(QVList list, Object o) {
    Panel selectedPanel = quickviz.getPanel(-1);

    if (o instanceof QVSpectrum) {
      QVSpectrum spectrum = (QVSpectrum) o;

      // removeObject reports whether the view was in the panel, and only then is the panel
      // repainted. An axis range is reset when the panel's dependent count on that axis is one
      // after the removal.
      if (selectedPanel != null && selectedPanel.removeObject(spectrum.getSpectrumView())) {
        selectedPanel.repaint(selectedPanel.getSpectralDependentNumber() == 1,
                              selectedPanel.getIntensityDependentNumber() == 1, null);
      }

      // The tag is unselected even when no panel is current.
      processUnselectedTag(list, spectrum);
    }

    if (o instanceof QVAnnotation) {
      QVAnnotation annotation = (QVAnnotation) o;

      if (selectedPanel != null && selectedPanel.removeObject(annotation.getAnnotation())) {
        selectedPanel.repaint(selectedPanel.getSpectralDependentNumber() == 1,
                              false, null);
      }
    }
  }

  /**
   * Adds each row whose view the panel displays to the selection. addSelectionInterval keeps rows
   * already selected, so the selection only grows.
   */
  public void processSelectedPanel(Panel panel) {
    ListModel model = quickviz.getQVList().getModel();
    QVList list = quickviz.getQVList();

    for (int i = 0 ; i < model.getSize() ; i++) {
      Object o = model.getElementAt(i);

      if (o instanceof QVSpectrum &&
              panel.getPainter().getPanelObjects().contains(((QVSpectrum) o).getSpectrumView())) {
        list.getSelectionModel().addSelectionInterval(i, i);
      }

      if (o instanceof QVAnnotation &&
              panel.getPainter().getPanelObjects().contains(((QVAnnotation) o).getAnnotation())) {
        list.getSelectionModel().addSelectionInterval(i, i);
      }
    }
  }

  /**
   * Detaches every list spectrum and annotation from the removed panel, without repainting it.
   */
  public void processRemovedPanel(Panel panel) {
    ListModel model = quickviz.getQVList().getModel();

    for (int i = 0 ; i < model.getSize() ; i++) {
      Object o = model.getElementAt(i);

      if (o instanceof QVSpectrum) {
        panel.removeObject(((QVSpectrum) o).getSpectrumView());
      }
      else if (o instanceof QVAnnotation) {
        panel.removeObject(((QVAnnotation) o).getAnnotation());
      }
    }
  }

  /**
   * Deselects only spectrum and annotation rows; any other selected row stays selected.
   */
  public void processUnselectedPanel(Panel panel) {
    ListModel model = quickviz.getQVList().getModel();
    QVList list = quickviz.getQVList();

    for (int i = 0 ; i < model.getSize() ; i++) {
      Object o = model.getElementAt(i);

      if (o instanceof QVSpectrum && list.isSelectedIndex(i)) {
        list.getSelectionModel().removeSelectionInterval(i, i);
      }

      if (o instanceof QVAnnotation && list.isSelectedIndex(i)) {
        list.getSelectionModel().removeSelectionInterval(i, i);
      }
    }
  }

  /**
   * Derives toolbar enablement and tooltips from the selection. A null selection is handled as
   * empty.
   */
  public void processActionStates(Object[] selection) {
      List<QVSpectrum> spectra = new ArrayList<QVSpectrum>();

      if (selection != null) {
        for (Object o : selection) {
          if (o instanceof QVSpectrum) {
              spectra.add((QVSpectrum) o);
          }
        }
    }
    
    ShortcutToolbar toolbar = quickviz.shortcutToolbar;
    // spectrumNumber is compared with selection.length below. The color action needs every
    // selected row to be a spectrum: two spectra plus one annotation gives 2 against 3 and
    // disables it. The calibration action needs exactly one selected row, and that row must be a
    // spectrum.
    int spectrumNumber = spectra.size();

    //Color change action

    if (spectrumNumber != 0 && spectrumNumber == selection.length) {
      toolbar.changeColorAction.setEnabled(true);
      // The tooltip names the spectrum when exactly one is selected.
      toolbar.changeColorAction.putValue(AbstractAction.SHORT_DESCRIPTION,
        (spectrumNumber == 1) ? "Edit the color of " + spectra.get(0).toString() :
        "Edit the color of selected spectra");
    }
    else {//Not only spectrums are selected
      toolbar.changeColorAction.setEnabled(false);
      toolbar.changeColorAction.putValue(AbstractAction.SHORT_DESCRIPTION, null);
    }


    //Calibration edition

    if (spectrumNumber == 1 && selection.length == 1) {
      toolbar.calibrationAction.setEnabled(true);
      toolbar.calibrationAction.putValue(AbstractAction.SHORT_DESCRIPTION,
        "Edit/View the calibration of " + spectra.get(0).toString());
    }
    else {
      toolbar.calibrationAction.setEnabled(false);
      toolbar.calibrationAction.putValue(AbstractAction.SHORT_DESCRIPTION, null);
    }

    //Drawing mode (the same for all)

    for (JToggleButton t : toolbar.toolBarDrawingActionList) {
      // Every drawing toggle is first reset to disabled and unselected, which is the final state
      // when no spectrum is selected.
      t.setEnabled(false);
      t.setSelected(false);
    }

    if (!spectra.isEmpty()) {
      for (JToggleButton toggle : toolbar.toolBarDrawingActionList) {
        toggle.setEnabled(true);
        // Each toggle's action is cast to VisualizationModeAction to read the visualization mode
        // class it stands for.
        VisualizationModeAction vma = (VisualizationModeAction) toggle.getAction();

        boolean select = true;

        // The toggle is selected only if every selected spectrum's painter displays that mode.
        // With two spectra of which only one shows it, the toggle is enabled but left unselected.
        for (QVSpectrum spectrum : spectra) {
          select = select && (spectrum.getSpectrumView().getPainter().getDisplayedVisualizationMode(
              vma.getVisualizationModeClass()) != null);
        }

        toggle.setSelected(select);
      }
    }
  }

  /**
   * Listen selection changes on the QVList.
   *
   */
  private class ListSelectionActionListener implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent e) {
      QVList list = (QVList) e.getSource();

      // Events are skipped while the selection is still adjusting, so the states are recomputed
      // once per finished change.
      if(!e.getValueIsAdjusting()) {
        processActionStates(list.getSelectedValues());
      }
    }

  }

  /**
   * Listen list additions and deletions in the main application.
   *
   */
  private class ListModelListener implements QVListModelListener {

    /**
     * Model additions and removals go to the same handlers that enable and disable replay.
     */
    public void objectAdded(QVListModel model, QVListObject object, int index) {
      processAdded(model, object);
    }

    public void objectRemoved(QVListModel model, QVListObject object, int index) {
      processRemoved(model, object);
    }

    public void objectChanged(QVListModel model, QVListObject object, int index) {
      //Nothing by default
    }

  }

  /**
   * Listen spectrum selection and unselection in the QVList.
   *
   */
  private class QVListSelectionListener implements QVListListener {

    /**
     * Per-object selection events from the QVList drive the additions to and removals from the
     * current panel.
     */
    public void objectSelected(QVList list, Object object) {
      processSelected(list, object);
    }

    public void objectUnselected(QVList list, Object object) {
      processUnselected(list, object);
    }

  }

  /**
   * Listen selected panel changes.
   *
   */
  private class ManagerListener implements PanelManagerListener {

    public void panelAdded(PanelManager manager, Panel panel, int index) {
      //Nothing by default
    }

    public void panelRemoved(PanelManager manager, Panel panel, int index) {
      processRemovedPanel(panel);
    }

    public void panelSelected(PanelManager manager, Panel panel, int index) {
      processSelectedPanel(panel);
    }

    public void panelUnselected(PanelManager manager, Panel panel, int index) {
      processUnselectedPanel(panel);
    }

    public void panelLinked(PanelManager manager, Panel panel1, int source, Panel panel2, int target) {
      //Nothing by default
    }

    public void panelUnlinked(PanelManager manager, Panel panel1, int source, Panel panel2, int target) {
      //Nothing by default
    }

  }
}
