package evrato.quickviz;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands out colours in a fixed rotating order, starting from six defaults that addColor can extend
 * at the end. nextColor returns the colour at offset and advances it, wrapping to zero; while
 * disabled it returns black and leaves offset where it is.
 */
public class ColorCycle {
	
	private List<Color> cycle;
	private int offset;
	private boolean enable;

	public ColorCycle() {
		
		this.cycle = new ArrayList<Color>();
		this.offset = 0;
		this.enable = true;
		
		this.cycle.add(Color.BLACK);
		this.cycle.add(Color.BLUE);
		this.cycle.add(Color.RED);
		this.cycle.add(Color.CYAN);
		this.cycle.add(Color.LIGHT_GRAY);
		this.cycle.add(Color.GREEN);	
	}
	
	public void setEnable(final boolean flag) {
		
		this.enable = flag;
	}
	
	public boolean isEnabled() {
		
		return this.enable;
	}
	
	public void addColor(final Color color) {
		
		this.cycle.add(color);
	}
	
	public Color nextColor() {
		
		Color output = Color.BLACK;
		
		if (isEnabled()) {
			
			output = this.cycle.get(this.offset);
			
			this.offset++;
			
			// With six colours, the call that returns index 5 wraps offset to 0; a colour added
			// before then is reached first.
			if (this.offset >= this.cycle.size()) this.offset = 0;
		}
		
		return output;
	}
}
