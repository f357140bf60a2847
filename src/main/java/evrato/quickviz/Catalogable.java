package evrato.quickviz;

/**
 * Something the catalog can show; a null tag leaves it out.
 */
public interface Catalogable {
	
	public Tag getTag();
}
