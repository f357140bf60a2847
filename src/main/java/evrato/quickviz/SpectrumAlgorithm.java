package evrato.quickviz;

/**
 * A generic abstract algortithm for spectrum based operations. 
 * Developers must extend this class to create a new algorithm.
 *
 */
public abstract class SpectrumAlgorithm extends Algorithm {
    
}
