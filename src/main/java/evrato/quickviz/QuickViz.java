package evrato.quickviz;

import cds.aladin.Aladin;
import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.astro.Unit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * This class defines the basic / base structure of the QuickViz application. It must be used, for
 * example, by launching the runQuickViz function, which will create and return an instance of this
 * class. <br>
 * It contains the
 * {@link MenuBar}, {@link ShortcutToolbar} and {@link InformationToolbar} and creates default
 * {@link Panel}, {@link ControllerManager}, renderers and popup menu generators.
 */
public class QuickViz extends JFrame {
  /** List of QuickViz objects */
  private QVList objectList;
  protected PanelManager panelManager;
  private ControllerManager controllerManager;
  PanelMouseController panelMouseController;
  /** Aladin object */
  private Aladin aladin;
  /** Catalog object used with aladin. */
  private Catalog catalog;
  /**
   * Window where logs are displayed.
   */
  protected LogWindow logWindow;

  protected MenuBar menuBar;
  protected ShortcutToolbar shortcutToolbar;
  protected InformationToolbar infoToolbar;
  protected SpectralUnitManager spectralUnitManager;
  protected IntensityUnitManager intensityUnitManager;
  /**
   * Layout of the right panel holding the displayed components.
   */
  private GridLayout panelGrid;
  private JPanel rightPan;
  protected JSplitPane splitPane;

  private AladinObserver aladinObserver;
  private List<QuickVizListener> listeners = new ArrayList<QuickVizListener>();
  protected Variance2DFrameManager varianceFrameManager;

  /**
   * Preferences of the application.
   */
  private Preferences preferences;

  List<FrameAlgorithm> frameAlgorithms;
  List<SpectrumAlgorithm> spectrumAlgorithms;
  List<VisualizationMode> visualizationModes;

  /**
   * Basic launching function for QuickViz (as plugin from Aladin). It will send an
   * {@link AladinException} if it failed.
   * 
   * @param al
   *          Aladin instance, or null when used as a standalone software.
   * @return QuickViz object
   * @throws AladinException
   * @throws ParseException
   */
  public static QuickViz runQuickViz(Aladin al) throws AladinException, ParseException {
    final QuickViz qv = new QuickViz(al);

    Panel defaultPanel = Panel.createDefaultPanel(new Unit("nm"), new Unit("ct"));

    /*-------------------*/
    /* Set up panels, controllers and renderers */
    qv.getPanelManager().addPanel(defaultPanel, true);
    qv.addDefaultController();
    qv.addDefaultRendererAndGenerator();
    qv.shortcutToolbar.controllerButtonGroup.getButtons().get(0).doClick();
    /*---------------------------------*/

    qv.preferences = new Preferences(new File(Constants.preferenceFile));
    qv.applyPreferences();

    // Shown only after stored bounds are applied, so the window appears in place.
    qv.setVisible(true);

    // Deferred to the event thread after the window is shown; every exception is swallowed, so a
    // failed check never stops start-up.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        try {
          if (qv.menuBar.helpMenu.checkForUpdates())
            qv.menuBar.helpMenu.downloadUpdate();
        } catch (Exception e) {
          // Nothing to be done here.
        }
      }
    });

    return qv;
  }

  /**
   * Launches QuickViz and fills it with demo spectra and an annotation.
   */
  public static QuickViz runDemoQuickViz(Aladin al) throws AladinException, ParseException {
    final QuickViz qv = runQuickViz(al);
    /*-----------------*/
    /* Create demo spectra */
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        double[] temp = new double[200];
        double[] variancetemp = new double[200];
        double[] temp2 = new double[200];
        double[] variancetemp2 = new double[200];
        double[] temp3 = new double[100];
        double[] variance = new double[100];
        for (int i = 0; i < temp.length; i++) {
          // At i = 0 the value lies in [-2, -1). At i = 199, log 200 ≈ 5.30 gives [3.30, 4.30).
          temp[i] = Math.log(i + 1) - 2 + Math.random();
          variancetemp[i] = 0.5;
        }
        // Samples 29–31 have no value and variance samples 50–52 are NaN; all other entries stay
        // finite.
        temp[29] = Double.NaN;
        temp[30] = Double.NaN;
        temp[31] = Double.NaN;
        variancetemp[50] = Double.NaN;
        variancetemp[51] = Double.NaN;
        variancetemp[52] = Double.NaN;
        for (int i = 0; i < temp2.length; i++) {
          temp2[i] = Math.random();
          variancetemp2[i] = 5;
        }
        temp2[29] = Double.NaN;
        temp2[30] = Double.NaN;
        for (int i = 0; i < temp3.length; i++) {
          temp3[i] = Math.random() + 5;
          // Variance rises linearly from 0.05 at i = 0 to 5.0 at i = 99.
          variance[i] = 0.05 * (i + 1);
        }

        try {
          SpectrumView specView =
              SpectrumView.createDefaultSpectrumView(
                  new SpectrumArrayModel(temp, new WCSCalibration(100, 10, 1, new Unit("nm"),
                      new Unit("ct"))), new DefaultOrigin());

          specView.setName("Test 1");
          specView.getSpectrumModel().setVariance(variancetemp);
          specView.setColor(Color.CYAN);

          // Mode 2 with nothing selected selects this spectrum alone; later mode-2 adds extend the
          // selection.
          qv.add(new QVSpectrum(specView), 2, true);

          SpectrumView specView2 =
              SpectrumView
                  .createDefaultSpectrumView(new SpectrumArrayModel(temp2, new WCSCalibration(100,
      10, 1, new Unit("nm"), new Unit("ct"))), new DefaultOrigin());

          specView2.setName("Test 2");
          specView2.getSpectrumModel().setVariance(variancetemp2);

          qv.add(new QVSpectrum(specView2), 2, true);

          // Mode 0 leaves the selection unchanged.
          qv.add(new QVAnnotation(new Annotation("Annotation", new Unit("nm"))),
              0, true);

          SpectrumView specView3 =
              SpectrumView
                  .createDefaultSpectrumView(new SpectrumArrayModel(temp3, new WCSCalibration(100,
      10, 1, new Unit("nm"), new Unit("ct"))), new DefaultOrigin());
          specView3.setColor(Color.RED);
          specView3.getSpectrumModel().setVariance(variance);

          qv.add(new QVSpectrum(specView3), 0, true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    return qv;
  }

  /**
   * Initialise basic object for QuickViz.
   * 
   * @param al
   *          Aladin instance, or null when used as a standalone software.
   * @throws AladinException
   */
  private QuickViz(Aladin al) throws AladinException {
    /*-------------------------------------------------*/
    /* Loading algorithms and visualization modes. */
    try {
      frameAlgorithms = UtilityFunctions.loadClasses("evrato.quickviz", FrameAlgorithm.class);

      spectrumAlgorithms =
          UtilityFunctions.loadClasses("evrato.quickviz", SpectrumAlgorithm.class);
      
      visualizationModes =
          UtilityFunctions.loadClasses("evrato.quickviz", VisualizationMode.class);
      
      // Gives a fixed order from the algorithms' own compareTo, independent of loading order.
      Collections.sort(frameAlgorithms);
      Collections.sort(spectrumAlgorithms);
      Collections.sort(visualizationModes);

      for (FrameAlgorithm fa : frameAlgorithms)
        fa.setApplication(this);
      // Visualization modes get no application reference.
      for (SpectrumAlgorithm sa : spectrumAlgorithms)
        sa.setApplication(this);

      // Wrapped only after sorting and setApplication, which both need the mutable lists; callers
      // cannot reorder or extend them.
      frameAlgorithms = Collections.unmodifiableList(frameAlgorithms);
      spectrumAlgorithms = Collections.unmodifiableList(spectrumAlgorithms);
      visualizationModes = Collections.unmodifiableList(visualizationModes);

      Constants.logger.info("All algorithms have been loaded");
    } catch (Exception e) {
      // Any loading failure aborts construction unchecked; only the message of the cause is kept.
      throw new RuntimeException("Error while loading algorithms: " + e.getMessage());
    }
    /*-----------*/

    aladin = al;
    panelManager = new PanelManager();

    controllerManager = new ControllerManager();
    /* log window */
    LogHandler handler = LogHandler.getInstance();
    Constants.logger.addHandler(handler);
    // Must be assigned before buildWidgets, which sets the log window's icon; otherwise the
    // NullPointerException is caught there and every widget after it stays null.
    logWindow = handler.getLogWindow();

    /*-------------------------------*/

    buildWidgets();

    /*-------------------------------*/

    if (aladin != null) {
      // Set only when an Aladin instance is given; hasCatalog and isAladinPlugin depend on this.
      catalog = new Catalog(aladin);
      aladinObserver = new AladinObserver(aladin, this);
      aladin.addObserver(aladinObserver, Aladin.POSITION);
      aladin.addObserver(aladinObserver, Aladin.MEASURE);
    }
    /*-------------------------------*/

    // Symbol initialization
    try {
      // Runs in the constructor, before runQuickViz creates the default panel's "ct" unit.
      Unit.addSymbol("count", "ct");
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Needed because the default close operation does nothing; closing is confirmed here.
    addWindowListener(new QuickVizWindowListener());

    /* Add log information */
    Constants.logger.info("QuickViz initialization has been successfull");
  }

  /**
   * Creates and positions different components (view) of the window.
   */
  private void buildWidgets() {
    try {
      // UIManager is JVM-wide, so in plugin mode this also applies to Swing windows created later
      // in Aladin's process. Failures are only printed and the previous look and feel stays.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (UnsupportedLookAndFeelException e) {
      e.printStackTrace();
    }

    // Components already built would otherwise keep the old look and feel.
    SwingUtilities.updateComponentTreeUI(this);

    // Any exception here is only logged; fields built after the failing step remain null.
    try {
      setTitle("QuickViz v" + Constants.QVversion);
      setSize(1200, 400);
      setLayout(new BorderLayout());
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      setIconImage(Constants.icon16x16.getImage());
      logWindow.setIconImage(Constants.icon16x16.getImage());

      // Creation of the objectList.
      objectList = new QVList(new QVListModel());

      /*-------------------*/
      // Panel
      JPanel leftPan = new JPanel(new BorderLayout());
      // Zero rows means one column that grows freely; addComponent and removeComponent then keep
      // the row count equal to the number of panels.
      rightPan = new JPanel(panelGrid = new GridLayout(0, 1, 4, 4));
      /*------------*/

      splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPan, rightPan);
      splitPane.setOneTouchExpandable(true);
      splitPane.setDividerLocation(130);
      getContentPane().add(splitPane, BorderLayout.CENTER);

      menuBar = new MenuBar(this);
      shortcutToolbar = new ShortcutToolbar(this);
      infoToolbar = new InformationToolbar();

      setJMenuBar(menuBar);
      add(shortcutToolbar, BorderLayout.NORTH);
      add(infoToolbar, BorderLayout.SOUTH);

      leftPan.add(new JScrollPane(objectList), BorderLayout.CENTER);

      varianceFrameManager = new Variance2DFrameManager(this);
    } catch (Exception e) {
      Constants.logger.severe(e.toString());
    }
  }

  private void applyPreferences() {
    if (preferences != null) {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Point location = new Point();

      try {
        // Clamped to [0, screen - 1]. With a 1920 px screen, -50 gives 0 and 5000 gives 1919. A
        // non-numeric value skips setLocation, but x may already be stored when only y fails.
        location.x =
            Math.min(screenSize.width - 1,
                Math.max(0, Integer.parseInt(preferences.get(Constants.QV_X_LOCATION))));
        location.y =
            Math.min(screenSize.height - 1,
                Math.max(0, Integer.parseInt(preferences.get(Constants.QV_Y_LOCATION))));
        setLocation(location);
      } catch (NumberFormatException e) {
        // Nothing to be done here.
      }

      Dimension dimension = new Dimension();
      try {
        // Width is capped at screen width - x + 1. With 1920 px and x = 1000, at most 921. No
        // lower bound is applied. If the location failed to parse, the cap uses the partial or
        // zero location, not the window's real one.
        dimension.width =
            Math.min(screenSize.width - location.x + 1,
                Integer.parseInt(preferences.get(Constants.QV_WIDTH)));
        dimension.height =
            Math.min(screenSize.height - location.y + 1,
                Integer.parseInt(preferences.get(Constants.QV_HEIGHT)));
        setSize(dimension);
      } catch (NumberFormatException e) {
        // Nothing to be done here.
      }

      // Walks up to the top-level container; Aladin's window is moved or resized only when that
      // container is a JFrame.
      if (aladin != null) {
        Container aladinContainer = aladin;
        while (aladinContainer.getParent() != null) {
          aladinContainer = aladinContainer.getParent();
        }

        if (aladinContainer instanceof JFrame) {
          try {
            // Reuses location; if these values fail to parse, the QuickViz values left in it bound
            // Aladin's size.
            location.x =
                Math.min(screenSize.width - 1,
                    Math.max(0, Integer.parseInt(preferences.get(Constants.AL_X_LOCATION))));
            location.y =
                Math.min(screenSize.height - 1,
                    Math.max(0, Integer.parseInt(preferences.get(Constants.AL_Y_LOCATION))));
            aladinContainer.setLocation(location);
          } catch (NumberFormatException e) {
            // Nothing to be done here.
          }

          try {

            dimension.width =
                Math.min(screenSize.width - location.x + 1,
                    Integer.parseInt(preferences.get(Constants.AL_WIDTH)));
            dimension.height =
                Math.min(screenSize.height - location.y + 1,
                    Integer.parseInt(preferences.get(Constants.AL_HEIGHT)));
            aladinContainer.setSize(dimension);
          } catch (NumberFormatException e) {
            // Nothing to be done here.
          }
        }
      }
    }
  }

  /**
   * Default renderer / generator for entities of the object list.
   */
  private void addDefaultRendererAndGenerator() {
    /* Renderers */
    QVListRenderer renderer = new QVSpectrumRenderer();
    objectList.addRenderer(QVSpectrum.class, renderer);
    objectList.addRenderer(QVAnnotation.class, renderer);
    objectList.addRenderer(QVUniqueSpectrum.class, new QVUniqueSpectrumRenderer());

    renderer = new QVLoadingSpectrumRenderer();
    objectList.addRenderer(QVLoadingSpectrum.class, renderer);
    objectList.addRenderer(QVUniqueLoadingSpectrum.class, renderer);

    /* PopUpMenu Generator */
    QVListPopupMenuGenerator generator = new QVSpectrumPopupGenerator(this);
    objectList.addPopupMenuGenerator(QVSpectrum.class, generator);
  }

  /**
   * Add default controllers to the application.
   */
  private void addDefaultController() {
    /* Select panel */
    Controller controller = new SelectPanelController(this);
    controllerManager.add(controller);
    controller.enable();

    /* Selection information */
    controller = new InformationToolbarController(this);
    controllerManager.add(controller);
    controller.enable();

    /* Manage display of the menuBar / toolBars / etc. */
    controller = new MenuToolBarController(this);
    controllerManager.add(controller);
    controller.enable();

    /* Manage border color of panels */
    controller = new PanelBorderController(this);
    controllerManager.add(controller);
    controller.enable();

    /*-------------------------------------*/
    /* Manage mouse event fired by panels. */
    panelMouseController = new PanelMouseController(this);
    controllerManager.add(panelMouseController);
    panelMouseController.enable();
    /*------------------------------------*/

    /* Manage previous / next unit event. */
    controller = new UnitController(this);
    controllerManager.add(controller);
    controller.enable();

    /* QV spectrum event controller. */
    controller = new QVSpectrumController(this);
    controllerManager.add(controller);
    controller.enable();

    /* QV loading spectrum event controller. */
    controller = new QVLoadingSpectrumController(this);
    controllerManager.add(controller);
    controller.enable();

    /* QV unique spectrum key event controller. */
    controller = new QVUniqueSpectrumKeyController(this);
    controllerManager.add(controller);
    controller.enable();
  }

  public void addComponent(JComponent comp) {
    // Rows are raised before adding. After three calls rows = 3 and each panel gets a third of the
    // height.
    panelGrid.setRows(panelGrid.getRows() + 1);
    rightPan.add(comp);
    rightPan.validate();
    rightPan.repaint();
  }

  public void removeComponent(JComponent comp) {
    rightPan.remove(comp);
    // Decrements even if comp was never added, so only pass components previously given to
    // addComponent.
    panelGrid.setRows(panelGrid.getRows() - 1);
    rightPan.validate();
    rightPan.repaint();
  }

  /**
   * True exactly when launched with Aladin, since catalog is only set then.
   */
  public boolean hasCatalog() {
    if (getCatalog() != null)
      return true;
    return false;
  }

  public boolean isVarianceModeActive() {
    if (menuBar.modeMenu.varianceMode.isEnabled() && menuBar.modeMenu.varianceMode.isSelected())
      return true;
    return false;
  }

  /*---------------------------------*/
  /* Getter methods */
  /*---------------------------------*/

  /**
   * Returns the instance of the catalog (used to display sources using Aladin) if the catalog is
   * null (i.e.: QuickViz is used as a standalone software), null is returned.
   */
  public Catalog getCatalog() {
    return catalog;
  }

  /**
   * Returns the instance of the Aladin object. If null, the application is launched as a
   * standalone.
   */
  public Aladin getAladinInstance() {
    return aladin;
  }

  public QVList getQVList() {
    return objectList;
  }

  /**
   * Returns the panel of index "index".
   */
  public Panel getPanel(int index) {
    return panelManager.getPanel(index);
  }

  public PanelManager getPanelManager() {
    return panelManager;
  }

  public ControllerManager getControllerManager() {
    return controllerManager;
  }

  /*---------------------------------*/

  /**
   * Refresh the display of the panel with index "index". Index must be a valid panel index
   * otherwise an {@link IndexOutOfBoundsException} is thrown.
   * 
   * @param index
   *          index of the panel to be refreshed.
   * @throws IndexOutOfBoundsException
   *           if object index is out of range.
   */
  public void refreshDisplay(int index, boolean resetSpectralRange, boolean resetIntensityRange,
      Rectangle boundingBox) throws IndexOutOfBoundsException {
    getPanel(index).repaint(resetSpectralRange, resetIntensityRange, boundingBox);
  }

  /**
   * Returns true if runQuickViz used as an Aladin plugin.
   */
  public boolean isAladinPlugin() {
    if (aladin != null)
      return true;
    return false;
  }

  public SpectralUnitManager getSpectralUnitManager() {
    return spectralUnitManager;
  }

  public IntensityUnitManager getIntensityUnitManager() {
    return intensityUnitManager;
  }

  /**
   * Adds an object to the list. "select" is 1 to select only this object, 2 to add it to the
   * current selection, anything else to leave the selection unchanged.
   */
  public void add(QVListObject object, int select, boolean toFront) {
    QVListModel model = (QVListModel) objectList.getModel();
    // An object already in the list is ignored entirely: no selection change and no toFront.
    if (!model.contains(object)) {
      model.add(object);

      switch (select) {
        case 1:
          objectList.setSelectedValue(object, true);
          break;
        case 2:
          // With an empty selection, mode 2 behaves like mode 1, including scrolling to the
          // object.
          if (objectList.getSelectedValues().length == 0)
            objectList.setSelectedValue(object, true);
          else {
            // Index is taken after the add, so it points at the new entry.
            int index = model.indexOf(object);
            objectList.getSelectionModel().addSelectionInterval(index, index);
          }
          break;
        default:
      }
      if (toFront)
        toFront();
    }

  }

  public boolean remove(QVListObject object) {
    return ((QVListModel) objectList.getModel()).remove(object);
  }

  public void addQuickVizListener(QuickVizListener listener) {
    // Null is ignored; the same listener may be added twice and is then notified twice.
    if (listener != null)
      listeners.add(listener);
  }

  public void removeQuickVizListener(QuickVizListener listener) {
    if (listener != null)
      listeners.remove(listener);
  }

  public void firePlaneFrameHasBeenUpdated(AladinData plane, int frameNumber) {
    // Called in registration order; a listener that adds or removes listeners during the call
    // makes the ArrayList iterator throw ConcurrentModificationException.
    for (QuickVizListener l : listeners)
      l.planeFrameUpdated(this, plane, frameNumber);
  }

  private void saveSizePreferences() {
    preferences.add(Constants.QV_X_LOCATION, Integer.toString(getLocationOnScreen().x));
    preferences.add(Constants.QV_Y_LOCATION, Integer.toString(getLocationOnScreen().y));

    preferences.add(Constants.QV_WIDTH, Integer.toString(getWidth()));
    preferences.add(Constants.QV_HEIGHT, Integer.toString(getHeight()));

    if (aladin != null) {
      Container aladinContainer = aladin;
      while (aladinContainer.getParent() != null) {
        aladinContainer = aladinContainer.getParent();
      }

      if (aladinContainer instanceof JFrame) {
        preferences.add(Constants.AL_X_LOCATION,
            Integer.toString(aladinContainer.getLocationOnScreen().x));
        preferences.add(Constants.AL_Y_LOCATION,
            Integer.toString(aladinContainer.getLocationOnScreen().y));

        preferences.add(Constants.AL_WIDTH, Integer.toString(aladinContainer.getWidth()));
        preferences.add(Constants.AL_HEIGHT, Integer.toString(aladinContainer.getHeight()));
      }
    }
  }

  /**
   * Dispose the window and clean up resources reserved for this application (for example wait for
   * the kill of thread launching by the application).
   */
  @Override
  public void dispose() {
    // Runs while the frame is still showing: getLocationOnScreen throws
    // IllegalComponentStateException once the window is no longer displayed, so this must stay
    // before super.dispose().
    saveSizePreferences();

    // preferences is set by runQuickViz before the frame is shown, and the constructor is private,
    // so it is never null here.
    preferences.save();

    /* Clean up and wait for the thread termination. */
    ThreadManager threadManager = ThreadManager.getInstance();
    int threadNumber = threadManager.threadNumber();
    if (threadNumber != 0) {
      Constants.logger.info("waiting for the termination of " + threadNumber + " thread(s)");
      threadManager.killAll();
      // Spins until every thread has ended; dispose does not return before then.
      while (threadManager.threadNumber() != 0)
        ;
    }

    /* Clear spectrum list */
    ((QVListModel) objectList.getModel()).clear();

    // Iterates over a copy, so removePanel can change the manager's own collection without
    // disturbing this loop.
    List<Panel> toBeRemoved = new ArrayList<Panel>();
    for (Panel p : panelManager.getPanels())
      toBeRemoved.add(p);

    // Clean properly all panel before removed them.
    for (Panel p : toBeRemoved)
      panelManager.removePanel(p, false);
    toBeRemoved.clear();

    /* Close log window */
    logWindow.dispose();

    varianceFrameManager.dispose();

    // catalog and aladinObserver exist only in this mode, so this block must keep the same guard.
    if (isAladinPlugin()) {
      getCatalog().clear();
      // Removes the catalog plane by name through an Aladin script command, queued to Aladin's
      // command thread: this runs on the event thread, which must not wait for the Command lock.
      aladin.execAsyncCommand("rm QuickVizCatalog");
      aladin.addObserver(aladinObserver, 0);
    }

    controllerManager.disable();

    super.dispose();
  }

  private class QuickVizWindowListener implements WindowListener {

    public void windowActivated(WindowEvent event) {

    }

    public void windowClosed(WindowEvent event) {}

    public void windowClosing(WindowEvent event) {
      int answer =
          JOptionPane.showConfirmDialog(QuickViz.this, "Exit QuickViz?",
              "Confirm Exit", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      // Only Yes disposes; No or dismissing the dialog leaves the window open.
      if (answer == JOptionPane.YES_OPTION)
        dispose();

    }

    public void windowDeactivated(WindowEvent event) {}

    public void windowDeiconified(WindowEvent event) {}

    public void windowIconified(WindowEvent event) {}

    public void windowOpened(WindowEvent event) {}

  }

  public static void main(String[] args) throws Exception {
    // Standalone start with no Aladin instance, filled with demo data.
    runDemoQuickViz(null);
  }
}
