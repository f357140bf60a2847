package evrato.quickviz;

/**
 * Listener for changes in the set of selectors held by a CalibratedSelection. For changes to one
 * selector's boundaries, see CalibratedSelectorListener.
 */
public interface CalibratedSelectionListener {
    /**
     * Allows a listener to react on addition of a {@link CalibratedSelector}.
     * 
     * @param selection selection object which has fired the event
     * @param selector selector of interest which have been added
     */
    public void selectorAdded(CalibratedSelection selection, CalibratedSelector selector);
    
    /**
     * Allows a listener to react on removal of a {@link CalibratedSelector}.
     * 
     * @param selection selection object which has fired the event
     * @param selector selector of interest which have been removed
     */
    public void selectorRemoved(CalibratedSelection selection, CalibratedSelector selector);
    
    /**
     * Allows a listener to react on resizing of a {@link CalibratedSelector}.
     * 
     * @param selection selection object which has fired the event
     * @param selector selector of interest which have been resized
     */
    public void selectorResized(CalibratedSelection selection, CalibratedSelector selector);  
}
