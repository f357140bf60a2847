/*
 * Callbacks that PanelManager fires to each registered listener on addition, removal, selection,
 * unselection, link and unlink, naming the panels involved and their indexes.
 */
package evrato.quickviz;

/**
 * Listener used to listen to the panel manager
 * 
 * @see evrato.quickviz.Panel
 */
public interface PanelManagerListener {
    public void panelAdded(PanelManager manager, Panel panel, int index);

    /**
     * Fired after the panel has left the list; index is its former position.
     */
    public void panelRemoved(PanelManager manager, Panel panel, int index);

    public void panelSelected(PanelManager manager, Panel panel, int index);

    public void panelUnselected(PanelManager manager,
                                Panel panel,
                                int index);
    
    public void panelLinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2);
    
    public void panelUnlinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2);
    
}
