package evrato.quickviz;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the 2D variance windows of an application and disposes them with it.
 */
public class Variance2DFrameManager
{
	private final QuickViz application;
	private final List<Variance2DFrame> frames = new ArrayList<Variance2DFrame>();

	public Variance2DFrameManager(QuickViz application)
	{
		this.application = application;
	}

	/**
	 * Opens a new 2D variance window beside the application.
	 */
	public Variance2DFrame addVarianceFrame()
	{
		final Variance2DFrame frame = new Variance2DFrame(this.application);
		this.frames.add(frame);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e) { Variance2DFrameManager.this.frames.remove(frame); }
		});
		frame.setLocationRelativeTo(this.application);
		frame.setVisible(true);
		return frame;
	}

	/**
	 * Disposes every open 2D variance window.
	 */
	public void dispose()
	{
		for (Variance2DFrame frame : new ArrayList<Variance2DFrame>(this.frames))
			frame.dispose();
		this.frames.clear();
	}
}
