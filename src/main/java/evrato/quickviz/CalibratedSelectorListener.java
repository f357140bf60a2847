package evrato.quickviz;

/**
 * Notified from setBoundaries, and so also from setLowerBoundary and setUpperBoundary, on every
 * call, even when the values do not change.
 */
public interface CalibratedSelectorListener {
    /**
     * Allows a listener to react on the modification of the boudaries
     * of a {@link CalibratedSelector}.
     * 
     * @param selector selector of interest which have been changed
     * @param lower current lower boundary of the selector in unit units
     * @param upper current upper boundary of the selector in unit units
     */
    public void boundaryChanged(CalibratedSelector selector, double lower, double upper);
}
