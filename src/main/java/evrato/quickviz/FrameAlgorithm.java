package evrato.quickviz;

/**
 * Generic algorithm subclass to perform 2D maps computations.
 */
public abstract class FrameAlgorithm extends Algorithm {
}
