/*
 * Marks a spectrum as produced by an algorithm.
 */
package evrato.quickviz;

public final class AlgorithmOrigin implements Origin{

	public String getOriginName(){
		return "Algorithm";
	}
}
