package evrato.quickviz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Managed panels of QuickViz.
 * <p>Keeps track of the selected panel and of the links between panels.
 * <p>Listeners are notified of each addition, removal, selection,
 * unselection, link and unlink.
 * 
 * @see evrato.quickviz.Panel
 */
public class PanelManager {
    // -----------------------------------------------------------------------
    // --------------------------- Properties --------------------------------
    // -----------------------------------------------------------------------

    private List<PanelManagerListener> listeners = new ArrayList<PanelManagerListener>();

    /**
     * The selected panel
     */
    private Panel selectedPanel;

    /**
     * Managed panels
     */
    private List<Panel> managedPanels = new ArrayList<Panel>();

    /**
     * Associated panels
     */
    private Map<Panel,Set<Panel>> linkedPanels = new Hashtable<Panel,Set<Panel>>();

    // -----------------------------------------------------------------------
    // ---------------------------- Main functions  --------------------------
    // -----------------------------------------------------------------------


    /**
     * @param index the position in the array (-1 to get the selected panel)
     */
    public Panel getPanel(int index) {
        Panel output = null;
        if(index == -1) {
            output = selectedPanel;
        }
        else {
            // Any index other than -1 must be within range, or List.get throws
            // IndexOutOfBoundsException. An index of -1 returns null when nothing is selected.
            output = managedPanels.get(index);
        }
        return output;
    }

    /**
     * @return the position of a panel in managed panels (-1 if doesn't exists)
     */
    public int getIndexOf(Panel panel) {
        return managedPanels.indexOf(panel);
    }

    /**
     * Add a panel to the manager
     * @param select if the added panel must be selected
     */
    public void addPanel(Panel panel, boolean select) {
        // Duplicates are not checked. A panel added twice appears twice, and indexOf returns its
        // first position.
        managedPanels.add(panel);
        // panelAdded fires before any selection, so listeners see the new panel as unselected.
        // panelSelected follows only if select is true.
        firePanelAdded(panel, managedPanels.size() - 1);
        if(select) {
            select(panel);
        }
    }

    /**
     * @return true if the panel was managed, false otherwise
     */
    public boolean removePanel(Panel panel, boolean select) {
        boolean output = false;
        boolean wasSelected = false;
        int index = managedPanels.indexOf(panel);
        if(index != -1) {
            // The steps run in this order for a reason. Unselecting first, while the panel is
            // still managed, gives the unselected event the panel's real index. Unlinking must
            // also happen before removal, because unlink(p1, p2) ignores panels that are no longer
            // managed.
            if(isSelected(panel)) {
                unselect();
                wasSelected = true;
            }

            unlink(panel);
            managedPanels.remove(index);
            // By the time listeners receive this event, getSize() already excludes the removed
            // panel.
            firePanelRemoved(panel, index);

            // If the removed panel was selected and select is true, the first remaining panel
            // becomes the selected one.
            if(wasSelected && select && getSize() != 0)
                select(getPanel(0));

            output = true;
        }

        return output;
    }
    
    public boolean isSelected(Panel panel) {
        if(selectedPanel != null && panel == selectedPanel) {
            return true;
        }
        else {
            return false;
        }
    }
   /**
     * @param panel The panel to select
     * @return true if the panel has been really selected
     */
    public boolean select(Panel panel) {
        boolean output = false;
        int index = managedPanels.indexOf(panel);
        // Selecting a panel that is unmanaged or already selected does nothing, fires no event and
        // returns false.
        if(index != -1 && !isSelected(panel)) {
            unselect();
            selectedPanel = panel;
            firePanelSelected(panel, index);
            output = true;
        }
        return output;
    }

    public void unselect() {
        if(selectedPanel != null) {
            Panel panel = selectedPanel;
            // The field is cleared before listeners are notified, so during panelUnselected
            // getPanel(-1) returns null.
            selectedPanel = null;
            firePanelUnselected(panel, managedPanels.indexOf(panel));
        }
    }
    
    /**
     * @return True if panels are linked
     */
    public boolean areLinked(Panel panel1, Panel panel2) {
        // Links are always stored in both directions, so the order of the arguments does not
        // matter.
        if(linkedPanels.containsKey(panel1) && linkedPanels.get(panel1).contains(panel2)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @return an unmodifiable set containing all panels linked to the
     * specified panel, or null if there is none.
     */
    public Set<Panel> getLinkedPanels(Panel panel) {
        Set<Panel> output = linkedPanels.get(panel);
        // The result is a read-only view of the live set, so later links and unlinks show through.
        // It is null when the panel has no links.
        if(output != null)
            output = Collections.unmodifiableSet(output);
        return output;
    }

    /**
     * @return the number of panels linked to this specific panel
     */
    public int getLinkedNumber(Panel panel) {
        int output = 0;
        Set<Panel> set = linkedPanels.get(panel);
        if(set != null)
            output = set.size();
        return output;

    }

    /**
     * @return if link has been made
     */
    public boolean link(Panel panel1, Panel panel2) {
        boolean linked = false;
        // A panel cannot be linked to itself, and both panels must be managed. set.add returns
        // false for an existing link, so the event is not fired twice.
        if(panel1 != panel2) {
            int index1 = managedPanels.indexOf(panel1);
            int index2 = managedPanels.indexOf(panel2);
            if(index1 != -1 && index2 != -1) { 
                Set<Panel> set = linkedPanels.get(panel1);
                if(set == null) {
                    linkedPanels.put(panel1, set = new HashSet<Panel>());
                }
                linked = set.add(panel2);

                // if actually linked, make linked panel to panel too
                if(linked) {
                    set = linkedPanels.get(panel2);
                    if(set == null) {
                        linkedPanels.put(panel2, set = new HashSet<Panel>());
                    }
                    set.add(panel1);

                    // fire this event
                    firePanelLinked(panel1, index1, panel2, index2);
                } 
            }
        }
                
        return linked;
    }
    
    /**
     * @return if they were link before
     */
    public boolean unlink(Panel panel1, Panel panel2) {
        boolean unlinked = false;
        if(panel1 != panel2) {
            int index1 = managedPanels.indexOf(panel1);
            int index2 = managedPanels.indexOf(panel2);
            if(index1 != -1 && index2 != -1) { 
                Set<Panel> set = linkedPanels.get(panel1);
                if(set != null) {

                    // delete association directly
                    unlinked = set.remove(panel2);

                    // if last entry has been deleted, delete collection as
                    // well
                    if(set.size() == 0) {
                        // Empty sets are dropped, so getLinkedPanels returns null instead of an
                        // empty set.
                        linkedPanels.remove(panel1);
                    }
                }

                // if actually linked
                if(unlinked) {
                    // delete association to the panel
                    set = linkedPanels.get(panel2);
                    if(set != null) {
                        set.remove(panel1);

                        // if last entry has been deleted, delete collection as
                        // well
                        if(set.size() == 0) {
                            linkedPanels.remove(panel2);
                        }
                    } 

                    // fire this event
                    firePanelUnlinked(panel1, index1, panel2, index2);
                } 
            }
        }
                
        return unlinked;
    }

    /**
     * Remove all associations to a panel.
     * @param panel the panel to unlink
     */
    public void unlink(Panel panel) {
        // all associated entries
        Set<Panel> set = linkedPanels.get(panel);
        if(set != null) {
            // we make a list also so the concurrentmodificationexception is
            // not raised
            List<Panel> tempList = new ArrayList<Panel>();
            for(Panel p : set) {
                tempList.add(p);
            }
            // delete associated panels
            for(Panel p : tempList) {
                unlink(panel, p);
            }
            tempList.clear();
        }
    }
    
    /**
     * @return A unmodifiable list of managed panels
     */
    public List<Panel> getPanels() {
        // This is a read-only view of the live list, so later additions and removals are visible
        // through it.
        return Collections.unmodifiableList(managedPanels);
    }

    /**
     * @return The size of the managed panel list (not the associated panel)
     */
    public int getSize() {
        return managedPanels.size();
    }

    // -----------------------------------------------------------------------
    // -------------------------- Listeners related functions  ---------------
    // -----------------------------------------------------------------------

    public void addPanelManagerListener(PanelManagerListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }

    public void removePanelManagerListener(PanelManagerListener listener) {
        if(listener != null) {
            listeners.remove(listener);
        }
    }

    public void firePanelAdded(Panel panel, int index) {
        // The list is iterated directly, so adding or removing a manager listener during an event
        // causes a ConcurrentModificationException.
        for(PanelManagerListener l : listeners) {
           l.panelAdded(this, panel, index);
        }
    }

    public void firePanelRemoved(Panel panel, int index) {
        for(PanelManagerListener l : listeners) {
           l.panelRemoved(this, panel, index);
        }
    }

    public void firePanelSelected(Panel panel, int index) {
        for(PanelManagerListener l : listeners) {
            l.panelSelected(this, panel, index);
         }
    }

    public void firePanelUnselected(Panel panel, int index) {
        for(PanelManagerListener l : listeners) {
            l.panelUnselected(this, panel, index);
         }
    }

    public void firePanelLinked(Panel panel1, int index1, Panel panel2, int index2) {
        for(PanelManagerListener l : listeners) {
            l.panelLinked(this, panel1, index1, panel2, index2);
        }
    }

    public void firePanelUnlinked(Panel panel1, int index1, Panel panel2, int index2) {
        for(PanelManagerListener l : listeners) {
            l.panelUnlinked(this, panel1, index1, panel2, index2);
        }
    }

    public PanelManagerMenu createAssociatedMenu() {
        return new PanelManagerMenu(this, "Panels");
    }




}
