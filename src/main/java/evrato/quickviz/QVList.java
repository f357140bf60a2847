package evrato.quickviz;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ActionMap;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

/**
 * This class represents a list of object
 * <p>
 * 
 */
public class QVList extends JList {
  private List<QVListListener> listeners;
  private Map<Class<?>, QVListRenderer> renderers;
  private Map<Class<?>, QVListPopupMenuGenerator> generators;
  private QVListDeleteAction deleteAction;

  private JPopupMenu menu;

  /**
   * Create an instance of QVList with a given model
   * 
   * @param model
   *          the model to use for the created instance
   */
  public QVList(ListModel model) {
    super(model);
    listeners = new ArrayList<QVListListener>();
    renderers = new Hashtable<Class<?>, QVListRenderer>();
    generators = new Hashtable<Class<?>, QVListPopupMenuGenerator>();

    // The replacement selection model rejects objects whose units do not match those already
    // selected. A plain JList selection would skip that check.
    setSelectionModel(new ObjectListSelectionModel());
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    // Registering the list lets the tool tips set by cell renderers, such as the loading renderer,
    // be shown.
    ToolTipManager.sharedInstance().registerComponent(this);

    setCellRenderer(new ObjectListCellRenderer());
    addListSelectionListener(new QVListSelectionListener());
    addMouseListener(new QVListMouseListener());

    setBackground(Constants.backgroundColor);

    menu = new JPopupMenu();
    // A heavyweight popup is still drawn on top when heavyweight components share the window.
    menu.setLightWeightPopupEnabled(false);

    // Create the interface actions
    ImageIcon icon = new ImageIcon(QuickViz.class.getResource("ressources/delete.png"));
    deleteAction = new QVListDeleteAction(this, "Delete", icon, icon, "Delete selected objects",
        null);

    // WHEN_IN_FOCUSED_WINDOW makes Delete work while any component of the window has focus, not
    // only the list. The same key must be used in both maps, so the action's hash code serves as
    // the shared key.
    InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
    ActionMap actionMap = getActionMap();
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), deleteAction.hashCode());
    actionMap.put(deleteAction.hashCode(), deleteAction);
  }

  /**
   * This function refreshes the entire instance.
   */
  public void refresh() {
    validate();
    repaint();
  }

  /**
   * This function defines a renderer for the list
   * 
   * @param renderedClass
   *          the class of object that the renderer will render
   * @param renderer
   *          the renderer to be used
   * @return the previous renderer for this class (null if there was not)
   */
  public QVListRenderer addRenderer(Class<?> renderedClass, QVListRenderer renderer) {
    return renderers.put(renderedClass, renderer);
  }

  /**
   * This function defines a popup menu generator for the list
   * 
   * @param generatedClass
   *          the class of object that the generator will generate the popupmenu from
   * @param generator
   *          the generator to be used
   * @return the previous generator for this class (null if there was not)
   */
  public QVListPopupMenuGenerator addPopupMenuGenerator(Class<?> generatedClass,
      QVListPopupMenuGenerator generator) {
    return generators.put(generatedClass, generator);
  }

  /**
   * This function removes a renderer for the list
   * 
   * @param renderedClass
   *          the class of object that the renderer will render
   * @return the previous associated renderer (null if there was not)
   */
  public QVListRenderer removeRenderer(Class<?> renderedClass) {
    return renderers.remove(renderedClass);
  }

  /**
   * This function removes a popup menu generator for the list
   * 
   * @param generatedClass
   *          the class of object that the generator will generate the popupmenu from
   * @return the previous associated generator (null if there was not)
   */
  public QVListPopupMenuGenerator removePopupMenuGenerator(Class<?> generatedClass) {
    return generators.remove(generatedClass);
  }

  /**
   * This function disables the search of a matching element by prefix
   */
  public int getNextMatch(String prefix, int startIndex, Position.Bias bias) {
    // Returning -1 turns off JList's type-ahead selection, so typing letters never moves the
    // selection.
    return -1;
  }

  /**
   * This function allows to add a QVListListener to the list
   * 
   * @param listener
   *          the listener to be added
   */
  public void addQVListListener(QVListListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  /**
   * This function allows to remove a QVListListener from the list
   * 
   * @param listener
   *          the listener to be removed
   */
  public void removeQVListListener(QVListListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  /**
   * This function is called internally when an object must be selected
   * 
   * @param object
   *          the object to be selected
   */
  public void fireObjectSelected(Object object) {
    for (QVListListener l : listeners) {
      l.objectSelected(this, object);
    }
  }

  /**
   * This function is called internally when an object must be unselected
   * 
   * @param object
   *          the object to be unselected
   */
  public void fireObjectUnselected(Object object) {
    for (QVListListener l : listeners) {
      l.objectUnselected(this, object);
    }
  }

  /**
   * This class represents a QuickViz list selection model that accept only objects with
   * compatible units.
   */
  private class ObjectListSelectionModel extends QVListSelectionModel {
    /**
     * Replaces the selection, walking from index0 toward index1. For index0=5 and index1=2 the
     * order is 5, 4, 3, 2. The anchor element is visited first, is always accepted, and sets the
     * units later entries must match.
     */
    public void setSelectionInterval(int index0, int index1) {
      List<Object> currentSelection = new ArrayList<Object>();

      if (index1 >= index0) {
        for (int i = index0; i <= index1; i++) {
          processEntry(i, currentSelection);
        }
      } else {
        for (int i = index0; i >= index1; i--) {
          processEntry(i, currentSelection);
        }
      }
      currentSelection.clear();
    }

    /**
     * The current selection is added first, so new entries must be compatible with what is already
     * selected as well as with each other.
     */
    public void addSelectionInterval(int index0, int index1) {
      List<Object> currentSelection = new ArrayList<Object>();

      for (Object o : QVList.this.getSelectedValues()) {
        currentSelection.add(o);
      }

      if (index1 >= index0) {
        for (int i = index0; i <= index1; i++) {
          processEntry(i, currentSelection);
        }
      } else {
        for (int i = index0; i >= index1; i--) {
          processEntry(i, currentSelection);
        }
      }
      currentSelection.clear();
    }

    private void processEntry(int index, List<Object> currentSelection) {
      Object o = QVList.this.getModel().getElementAt(index);

      if (canBeAddedToSelection(o, currentSelection)) {
        // Only the first accepted entry of a replacing call clears the old selection. Every later
        // accepted entry is appended.
        if (currentSelection.isEmpty()) {
          super.setSelectionInterval(index, index);
        } else {
          super.addSelectionInterval(index, index);
        }
        currentSelection.add(o);
      }
    }

    /**
     * An empty selection accepts anything. Otherwise the object must be compatible with every
     * selected object. Only the interfaces the object implements are checked, and a selected
     * object lacking that interface imposes no constraint. The loop stops at the first mismatch.
     */
    private boolean canBeAddedToSelection(Object object, List<Object> currentSelection) {
      boolean output = currentSelection.isEmpty();
      boolean spectralDependent = object instanceof SpectralDependent;
      boolean intensityDependent = object instanceof IntensityDependent;

      if (!output) {
        output = true;

        int i = 0;
        Object ho = currentSelection.get(i);
        if (spectralDependent) {
          output = (ho instanceof SpectralDependent) ? ((SpectralDependent) ho).getSpectralUnit()
              .isCompatibleWith(((SpectralDependent) object).getSpectralUnit()) : true;
        }
        if (intensityDependent) {
          output = output
              && (!(ho instanceof IntensityDependent) || ((IntensityDependent) ho)
                  .getIntensityUnit().isCompatibleWith(((IntensityDependent) object).getIntensityUnit()));
        }

        for (i++; i < currentSelection.size() && output; i++) {
          ho = currentSelection.get(i);
          if (spectralDependent) {
            output = (ho instanceof SpectralDependent) ? ((SpectralDependent) ho)
                .getSpectralUnit().isCompatibleWith(
                    ((SpectralDependent) object).getSpectralUnit()) : true;
          }
          if (intensityDependent) {
            output = output
                && (!(ho instanceof IntensityDependent) || ((IntensityDependent) ho)
                    .getIntensityUnit().isCompatibleWith(
                        ((IntensityDependent) object).getIntensityUnit()));
          }
        }
      }

      return output;
    }
  }

  /**
   * This class represents a list cell renderer for the QuickViz interface
   * <p>
   * 
   */
  private class ObjectListCellRenderer implements ListCellRenderer {
    private DefaultListCellRenderer defaultRenderer;

    public ObjectListCellRenderer() {
      defaultRenderer = new DefaultListCellRenderer();
    }

    public Component getListCellRendererComponent(JList list, Object object, int index,
        boolean isSelected, boolean cellHasFocus) {
      Component output = null;
      // The lookup uses the exact class only, not superclasses, unlike popup generators. Elements
      // must be non-null.
      QVListRenderer renderer = renderers.get(object.getClass());

      if (renderer != null) {
        // We have a renderer for this class
        output = renderer.getListCellRendererComponent(list, object, index, isSelected, cellHasFocus);
      } else {
        // We have to use default renderer
        output = defaultRenderer.getListCellRendererComponent(list, object, index, isSelected,
            cellHasFocus);
      }

      return output;
    }
  }

  /**
   * This class represents a QuickViz list selection listener for the QuickViz interface
   * <p>
   * 
   */
  private class QVListSelectionListener implements ListSelectionListener {
    private List<Object> oldSelection;

    public QVListSelectionListener() {
      super();
      oldSelection = new ArrayList<Object>();
    }

    /**
     * Compares the previous and current selection with equals and fires unselections before
     * selections. An object that stays selected fires nothing.
     */
    public void valueChanged(ListSelectionEvent e) {
      Object[] sel = getSelectedValues();
      List<Object> currentSelection = Arrays.asList(sel);

      for (Object o : oldSelection) {
        if (!currentSelection.contains(o)) {
          fireObjectUnselected(o);
        }
      }
      for (Object o : currentSelection) {
        if (!oldSelection.contains(o)) {
          fireObjectSelected(o);
        }
      }

      oldSelection.clear();
      for (Object o : currentSelection) {
        oldSelection.add(o);
      }
    }
  }

  /**
   * This class represents a QuickViz list mouse listener for the QuickViz interface
   * <p>
   * 
   */
  private class QVListMouseListener implements MouseListener {
    public QVListMouseListener() {
      super();
    }

    /**
     * Popup triggers come on press on some platforms and on release on others, so both events are
     * checked.
     */
    public void mousePressed(MouseEvent e) {
      createPopupMenu(e);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
      createPopupMenu(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    private void createPopupMenu(MouseEvent e) {
      int index = locationToIndex(e.getPoint());

      // locationToIndex gives -1 only for an empty list. A click below the last cell maps to that
      // last cell.
      if (e.isPopupTrigger() && index != -1) {
        // Right-clicking an unselected cell makes it the only selection. Right-clicking a selected
        // cell keeps a multiple selection intact.
        if (!isSelectedIndex(index)) {
          setSelectedIndex(index);
        }

        Object[] selection = getSelectedValues();

        if (selection.length != 0) {
          // Groups are sorted by class name, ignoring case, so menu sections always appear in the
          // same order.
          Map<Class<?>, List<Object>> types = new TreeMap<Class<?>, List<Object>>(new Comparator<Class<?>>() {
            public int compare(Class<?> o1, Class<?> o2) {
              return o1.getCanonicalName().compareToIgnoreCase(o2.getCanonicalName());
            }
          });

          for (Object o : selection) {
            Class<?> objectClass = o.getClass();
            boolean found = generators.containsKey(objectClass);

            // Walks up the superclass chain to the nearest class with a registered generator.
            // Interfaces are not searched. Objects with no generator get no section, but they stay
            // in the selection passed to generators and deleted by the action.
            while (objectClass != null && !found) {
              objectClass = objectClass.getSuperclass();

              if (objectClass != null) {
                found = generators.containsKey(objectClass);
              }
            }

            if (found) {
              List<Object> tempList = types.get(objectClass);

              if (tempList == null) {
                tempList = new ArrayList<Object>();
                types.put(objectClass, tempList);
              }
              tempList.add(o);
            }
          }

          menu.removeAll();
          // A separator goes before a section only when the previous generator added entries. The
          // final separator before Delete appears only if some generator added an entry.
          boolean oneEntry = false;
          boolean oneEntryLoop = false;

          for (Map.Entry<Class<?>, List<Object>> pair : types.entrySet()) {
            if (oneEntryLoop) {
              menu.addSeparator();
              oneEntryLoop = false;
            }

            QVListPopupMenuGenerator generator = generators.get(pair.getKey());

            if (generator != null) {
              oneEntryLoop = generator.addMenuEntries(QVList.this, e, selection, pair.getValue(),
                  menu);
              oneEntry = oneEntry || oneEntryLoop;
            }
          }
          if (oneEntry) {
            menu.addSeparator();
          }
          // Delete is always offered, even when no generator matched.
          menu.add(deleteAction);
          menu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    }
  }
}
