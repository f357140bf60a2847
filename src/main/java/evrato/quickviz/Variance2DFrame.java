/*
 * Shows one spectral frame of an Aladin data cube as a grey image and animates it so each pixel
 * oscillates within two standard deviations taken from an associated variance plane, oscillating
 * faster where the variance is higher. QuickViz cursor events arrive in planeFrameUpdated. It
 * stops any animation, looks up the variance plane through the ConnectionManager or the FITS
 * extensions, and repaints a preview; connection events can later change that association. The
 * play action starts a VarianceAnimationThread. That thread precomputes a list of frames when
 * computeAnimation is set, then plays the list forward and backward until stop() interrupts it.
 * Every panel in variancePanels, the main one and those of replicate dialogs, receives the same
 * images, and the thread walks that list under its lock.
 */
package evrato.quickviz;

import cds.aladin.AladinData;
import cds.aladin.AladinException;

import evrato.quickviz.connections.Connection;
import evrato.quickviz.connections.ConnectionManager;
import evrato.quickviz.connections.ConnectionManagerListener;
import evrato.quickviz.connections.VarianceConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Variance2DFrame extends JFrame implements QuickVizListener, WindowListener, ConnectionManagerListener
{

	private QuickViz application;
	private Variance2DPanel masterPanel;
	private List<Variance2DPanel> variancePanels;

	private StartStopAction startStopAction;
	private ReplicatePanelAction duplicatePanelAction;
	private JLabel explanationField;
	private JSpinner videoSpeedSpinner;
	private JCheckBox bandLock;
	private SelectVarianceAction selectVarianceAction;
	/**
	 * While false, connectionAdded and connectionRemoved ignore every event; it is cleared around
	 * the ConnectionManager.add calls this frame makes itself, so its own associations are not
	 * handled as outside changes.
	 */
	private boolean connectionEventReact;

	private VarianceAnimationThread animation;
	/**
	 * Spectral position received from QuickViz; cube slices are read at frameIndex - 1, and 0, the
	 * constructor's value, means no position has been received yet.
	 */
	private int frameIndex;
	/**
	 * Images produced by computeFrames and replayed by the animation thread; the thread both fills
	 * and reads this list.
	 */
	private List<BufferedImage> frames;
	/**
	 * Set when the cached frames no longer match the current planes or position; computeFrames
	 * clears it only once a full set has been built.
	 */
	private boolean computeAnimation;

	/**
	 * Read by the animation thread on every step, hence volatile; the spinner keeps it between 1
	 * and 40, so 1000 / fps never divides by zero.
	 */
	private volatile Integer fps;

	private AladinData dataPlane, variancePlane;
	/**
	 * Grey image of the current slice shown while not animating; reused across cursor moves as
	 * long as the plane size is unchanged.
	 */
	private BufferedImage preview;

	/**
	 * Builds both toolbars with the play, lock, select and duplicate controls disabled;
	 * planeFrameUpdated enables them once a data plane arrives.
	 */
	public Variance2DFrame (QuickViz application)
	{
		this.application = application;
		this.frameIndex = 0;
		this.computeAnimation = true;
		this.fps = 30;
		this.frames = new ArrayList<BufferedImage>();

		this.setIconImage(Constants.icon16x16.getImage());
		this.setTitle("QuickViz v" + Constants.QVversion + " - Variance visualization (beta)");
		this.setSize(500, 500);
		this.setAlwaysOnTop(false);
		this.setLayout(new BorderLayout());
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setResizable(true);

		// Main panel
		this.masterPanel = new Variance2DPanel();
		this.variancePanels = new ArrayList<Variance2DPanel>();
		this.variancePanels.add(this.masterPanel);
		this.getContentPane().add(this.variancePanels.get(0), BorderLayout.CENTER);

		// Toolbar
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.add(this.startStopAction = new StartStopAction(true,
				new ImageIcon(QuickViz.class.getResource("ressources/stop.png")),
				new ImageIcon(QuickViz.class.getResource("ressources/play.png")),
				KeyStroke.getKeyStroke(' ')));
		this.startStopAction.setEnabled(false);

		toolbar.addSeparator();
		// The model starts at 20, but the setValue call below replaces it with the field's 30.
		this.videoSpeedSpinner = new JSpinner(new SpinnerNumberModel(20, 1, 40, 1));
		this.videoSpeedSpinner.setPreferredSize(new Dimension(60, 30));
		this.videoSpeedSpinner.setToolTipText("Frames per second");
		this.videoSpeedSpinner.setValue(this.fps);
		this.videoSpeedSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Runs on the event thread; the animation thread picks up the new rate at its next
				// sleep.
				Variance2DFrame.this.fps = (Integer)Variance2DFrame.this.videoSpeedSpinner.getValue();
			}
		});

		toolbar.add(this.videoSpeedSpinner);
		toolbar.add(new JLabel("FPS"));

		// Band lock panel
		toolbar.addSeparator();
		toolbar.add(this.bandLock = new JCheckBox("Lock"));
		this.bandLock.setToolTipText("If enabled, the band is no longer updated whenever the spectral cursor changes");
		this.bandLock.setEnabled(false);

		// Select variance plane
		toolbar.addSeparator();
		toolbar.add(this.selectVarianceAction = new SelectVarianceAction("Search for a variance plane",
				new ImageIcon(QuickViz.class.getResource("ressources/errorbar.png")),
				"Search for a variance plane to be associated to the current data plane",
				null));
		this.selectVarianceAction.setEnabled(false);

		// Replicate panel
		toolbar.addSeparator();
		toolbar.add(this.duplicatePanelAction = new ReplicatePanelAction("Duplicate", "Duplicate the current view", null));
		this.duplicatePanelAction.setEnabled(false);

		this.getContentPane().add(toolbar, BorderLayout.NORTH);

		// Second toolbar
		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.add(this.explanationField = new JLabel());
		this.setExplanation("Animates variances by browsing a spectrum from QuickViz!");

		this.getContentPane().add(toolbar, BorderLayout.SOUTH);

		this.application.addQuickVizListener(this);
		this.addWindowListener(this);
		ConnectionManager.getInstance().addConnectionObserver(this);
		// Until this is set, connection events that arrive after registration are ignored.
		this.connectionEventReact = true;
	}

	public void setExplanation (String text)
	{
		this.explanationField.setText("<html><p style=\"font-size:90%\"><b>" + text + "</b></p></html>");
	}

	/**
	 * A new thread is created only when none exists or the previous one has finished, so pressing
	 * play while it runs does not start a second one; the thread keeps the frameIndex it was
	 * created with.
	 */
	public void start ()
	{
		if (this.dataPlane == null || this.variancePlane == null)
			this.setExplanation("Data and/or variance planes have not been set");
		else
			if (!this.dataPlane.isReady() || !this.variancePlane.isReady())
				this.setExplanation("Data and/or variance planes are not available");
			else
			{
				if (this.animation == null)
				{
					this.animation = new VarianceAnimationThread(this.frameIndex);
					this.animation.start();
				}
				else
				{
					if (!this.animation.isAlive())
					{
						this.animation = new VarianceAnimationThread(this.frameIndex);
						this.animation.start();
					}
				}

				this.startStopAction.changeState(false);
			}
	}

	/**
	 * Interrupts the thread and waits at most five seconds for it to end, then switches the button
	 * back to Start whether or not a thread was running.
	 */
	public void stop ()
	{
		if (this.animation != null && this.animation.isAlive())
		{
			this.animation.interrupt();
			try
			{
				this.animation.join(5000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		if (this.dataPlane != null)
			this.setExplanation("Animation stopped for the frame #" + this.frameIndex + " of the plane " + this.dataPlane.getLabel() + "...");

		this.startStopAction.changeState(true);
	}

	/**
	 * Handles a new spectral cursor position; when the Lock box is ticked the event is ignored
	 * entirely, leaving image, planes and animation untouched.
	 */
	public void planeFrameUpdated (QuickViz application, AladinData data, int newPosition)
	{
		if (!this.bandLock.isSelected())
		{
			// Stopping first keeps the running thread from playing frames of the previous position
			// while the state below is replaced.
			this.stop();
			this.variancePlane = null;
			boolean foundInXtension = false;

			/*
			 * We check if there is an associated variance plane
			 * by looking into the list of connections updated by
			 * QuickViz. If we do not find one, we search the
			 * FITS extensions of the data plane for a variance
			 * plane. If there is one, a connection is
			 * automatically added to the connection manager.
			 */
			try
			{
				// Throws QuickVizException when no association is known, leaving variancePlane
				// null from the line above.
				this.variancePlane = MUSEFeatures.getAssociatedVariancePlane(application.getAladinInstance(), data);
				this.selectVarianceAction.setEnabled(false);
			}
			catch (QuickVizException e1)
			{
				// The FITS extension search runs only when the data plane differs from the last
				// one by plane hash code, so moving the cursor within the same plane does not
				// search again.
				if (this.dataPlane == null || data.getPlaneHashCode() != this.dataPlane.getPlaneHashCode())
				{
					this.variancePlane = MUSEFeatures.searchMUSEVariancePlane(application.getAladinInstance(), data);
					if (this.variancePlane != null)
					{
						// Muted so connectionAdded does not rebuild the association this method is
						// already setting up.
						this.connectionEventReact = false;
						ConnectionManager.getInstance().add(data.getPlaneHashCode(), new VarianceConnection(this.variancePlane.getPlaneHashCode()));
						this.connectionEventReact = true;

						// Tells that a new connection has been made automatically
						foundInXtension = true;
					}
				}

				// Manual selection is offered only when neither lookup found a plane.
				this.selectVarianceAction.setEnabled(this.variancePlane == null);
			}

			// Enables the play/stop action when a variance plane is associated
			// to the current data plane
			this.startStopAction.setEnabled(this.variancePlane != null);

			this.frameIndex = newPosition;
			this.dataPlane = data;
			// The new position makes any cached frames stale.
			this.computeAnimation = true;
			this.bandLock.setEnabled(true);
			this.duplicatePanelAction.setEnabled(true);

			if (this.variancePlane == null)
				this.setExplanation("No variance plane is associated to " + this.dataPlane.getLabel());
			else if (!foundInXtension)
				this.setExplanation("Data plane: " + this.dataPlane.getLabel()
						+ " - Variance plane: " + this.variancePlane.getLabel());
			else
				this.setExplanation("Variance plane " + this.variancePlane.getLabel() + " found from FITS extensions");

			// Without a variance plane only the data plane must be ready, so a preview can still
			// be drawn.
			if (this.variancePlane == null ? this.dataPlane.isReady() : (this.dataPlane.isReady() && this.variancePlane.isReady()))
			{
				boolean createPreview = false;
				BufferedImage oldData = this.preview;
				try
				{
					if (this.preview == null)
						createPreview = true;
					else
					{
						if (this.dataPlane.getWidth() != this.preview.getWidth() || this.dataPlane.getHeight() != this.preview.getHeight())
							createPreview = true;
					}

					// Panel axis ranges are reset only when a new image is allocated, so a zoom
					// survives cursor moves between planes of the same size.
					if (createPreview)
						this.preview = new BufferedImage(this.dataPlane.getWidth(), this.dataPlane.getHeight(), BufferedImage.TYPE_BYTE_GRAY);

					WritableRaster raster = this.preview.getRaster();
					// The slice is read at frameIndex - 1, the same offset computeFrames uses for
					// the cubes.
					raster.setDataElements(0, 0, this.dataPlane.getWidth(), this.dataPlane.getHeight(), this.dataPlane.seeBytePixels(this.frameIndex - 1));
					for (Variance2DPanel variancePanel : this.variancePanels)
					{
						if (createPreview)
							variancePanel.updateXYRanges(0, this.preview.getWidth() - 1, 0, this.preview.getHeight() - 1);

						variancePanel.setImage(this.preview);
						variancePanel.repaint();
					}
				}
				catch (AladinException e)
				{
					// Restores the image reference held before a new one may have been allocated.
					this.preview = oldData;
					this.setExplanation("Error: " + e.getLocalizedMessage());
				}
			}
			else
				this.setExplanation("Data and/or variance planes are not available");
		}
	}

	/**
	 * A single toolbar button that toggles between starting and stopping; state true means it
	 * currently offers Start and shows the play icon.
	 */
	protected class StartStopAction extends AbstractAction
	{
		private boolean state;
		private ImageIcon stopIcon, playIcon;

		public StartStopAction (boolean state, ImageIcon stopIcon, ImageIcon playIcon, KeyStroke accelerator)
		{
			this.state = state;
			this.stopIcon = stopIcon;
			this.playIcon = playIcon;
			this.putValue(NAME, this.state ? "Start" : "Stop");
			this.putValue(SHORT_DESCRIPTION, this.state ? "Start the variance animation" : "Stop the variance animation");
			this.putValue(ACCELERATOR_KEY, accelerator);
			this.putValue(SMALL_ICON, this.state ? playIcon : stopIcon);
			UtilityFunctions.setLargeIconIfPossible(this, this.state ? playIcon : stopIcon);
		}

		/**
		 * Only relabels the button; start and stop call it after acting on the thread.
		 */
		public void changeState (boolean state)
		{
			this.state = state;
			this.putValue(NAME, this.state ? "Start" : "Stop");
			this.putValue(SHORT_DESCRIPTION, this.state ? "Start the variance animation" : "Stop the variance animation");
			this.putValue(SMALL_ICON, this.state ? playIcon : stopIcon);
			UtilityFunctions.setLargeIconIfPossible(this, state ? playIcon : stopIcon);
		}

		public void actionPerformed (ActionEvent e)
		{
			if (this.state)
				Variance2DFrame.this.start();
			else
				Variance2DFrame.this.stop();
		}
	}

	/**
	 * Opens an extra view in a Variance2DReplicate dialog; the new panel joins variancePanels so
	 * the animation thread draws into it too, and closing the dialog removes it again.
	 */
	protected class ReplicatePanelAction extends AbstractAction implements WindowListener
	{
		public ReplicatePanelAction (String title, String desc, KeyStroke accelerator)
		{
			this.putValue(NAME, title);
			this.putValue(SHORT_DESCRIPTION, desc);
			this.putValue(ACCELERATOR_KEY, accelerator);
		}

		public void actionPerformed(ActionEvent e)
		{
			Variance2DPanel temp = new Variance2DPanel();
			// The copy starts with the master panel's image and axis ranges, so it shows the same
			// region.
			temp.setImage(Variance2DFrame.this.masterPanel.getImage());
			temp.updateXYRanges(
					Variance2DFrame.this.masterPanel.getXRange().x, Variance2DFrame.this.masterPanel.getXRange().y,
					Variance2DFrame.this.masterPanel.getYRange().x, Variance2DFrame.this.masterPanel.getYRange().y);
			// The animation thread iterates this list under the same lock, so it never sees the
			// list change in the middle of a frame.
			synchronized (Variance2DFrame.this.variancePanels)
			{
				Variance2DFrame.this.variancePanels.add(temp);
			}
			Variance2DReplicate dialog = new Variance2DReplicate(Variance2DFrame.this, temp);
			dialog.addWindowListener(this);
			dialog.setVisible(true);
		}

		public void windowOpened(WindowEvent e) { }
		public void windowClosing(WindowEvent e) { }

		public void windowClosed(WindowEvent e)
		{
			synchronized (Variance2DFrame.this.variancePanels)
			{
				// The panel to remove is found through the dialog, which holds the panel added in
				// actionPerformed.
				Variance2DFrame.this.variancePanels.remove(((Variance2DReplicate)e.getSource()).getVariancePanel());
			}
		}

		public void windowIconified(WindowEvent e) { }
		public void windowDeiconified(WindowEvent e) { }
		public void windowActivated(WindowEvent e) { }
		public void windowDeactivated(WindowEvent e) { }
	}

	/**
	 * Attaches a variance plane on request: it first searches the data plane's FITS extensions and
	 * asks the user through askForVariancePlane only if that search finds nothing.
	 */
	protected class SelectVarianceAction extends AbstractAction
	{
		public SelectVarianceAction (String title, ImageIcon icon, String desc, KeyStroke accelerator)
		{
			this.putValue(NAME, title);
			this.putValue(SHORT_DESCRIPTION, desc);
			this.putValue(ACCELERATOR_KEY, accelerator);
			this.putValue(SMALL_ICON, icon);
			UtilityFunctions.setLargeIconIfPossible(this, icon);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Does nothing until both a data plane and a cursor position have been received.
			if (Variance2DFrame.this.dataPlane != null && Variance2DFrame.this.frameIndex != 0)
				if (Variance2DFrame.this.dataPlane.isReady())
				{
					boolean foundInXtension = false;

					// Searches for a variance plane by automatically examining
					// extensions
					Variance2DFrame.this.connectionEventReact = false;
					Variance2DFrame.this.variancePlane = MUSEFeatures.searchMUSEVariancePlane(Variance2DFrame.this.application.getAladinInstance(), Variance2DFrame.this.dataPlane);
					if (Variance2DFrame.this.variancePlane == null)
					{
						Variance2DFrame.this.variancePlane = MUSEFeatures.askForVariancePlane(Variance2DFrame.this.application.getAladinInstance(),
								Variance2DFrame.this, Variance2DFrame.this.dataPlane, false);
					}
					else
					{
						ConnectionManager.getInstance().add(Variance2DFrame.this.dataPlane.getPlaneHashCode(),
								new VarianceConnection(Variance2DFrame.this.variancePlane.getPlaneHashCode()));
						foundInXtension = true;
					}
					Variance2DFrame.this.connectionEventReact = true;
					// The button stays available only while no plane has been obtained.
					this.setEnabled(Variance2DFrame.this.variancePlane == null);
					Variance2DFrame.this.startStopAction.setEnabled(Variance2DFrame.this.variancePlane != null);

					if (Variance2DFrame.this.variancePlane == null)
						Variance2DFrame.this.setExplanation("No variance plane is associated to " + Variance2DFrame.this.dataPlane.getLabel());
					else if (!foundInXtension)
						Variance2DFrame.this.setExplanation("Data plane: " + Variance2DFrame.this.dataPlane.getLabel()
								+ " - Variance plane: " + Variance2DFrame.this.variancePlane.getLabel());
					else
						Variance2DFrame.this.setExplanation("Variance plane " + Variance2DFrame.this.variancePlane.getLabel() + " found from FITS extensions");
				}
				else
				{
					Variance2DFrame.this.setExplanation("The data plane is no longer available in the stack of Aladin");
					this.setEnabled(false);
				}
		}
	}

	public void windowActivated(WindowEvent e) { }
	/**
	 * Called after the frame is disposed, which DISPOSE_ON_CLOSE does on close; stops the thread
	 * and unregisters both listeners so the closed frame receives no further events.
	 */
	public void windowClosed(WindowEvent e) {
		this.stop();
		this.application.removeQuickVizListener(this);
		ConnectionManager.getInstance().removeConnectionObserver(this);
		this.variancePanels.clear();
	}
	public void windowClosing(WindowEvent e) { }
	public void windowDeactivated(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowOpened(WindowEvent e) { }

	/**
	 * Reacts only to a VarianceConnection added for the current, ready data plane, and rebuilds
	 * variancePlane from the connection's first plane hash code.
	 */
	public void connectionAdded(ConnectionManager planeConnections, int plane, Connection connection)
	{
		if (this.connectionEventReact)
		{
			boolean variancePlaneOk = false;
			if (this.dataPlane != null && this.dataPlane.isReady() && this.dataPlane.getPlaneHashCode() == plane && connection.getClass().equals(VarianceConnection.class))
			{
				try
				{
					Integer hashcode = connection.getPlane(0);
					// A connection without a plane leaves no variance plane but counts as settled,
					// so manual selection stays disabled; a plane that is not ready, or any
					// exception, enables it again.
					if (hashcode != null)
					{
						this.variancePlane = new AladinData(this.application.getAladinInstance(), hashcode);
						if (!this.variancePlane.isReady())
							this.variancePlane = null;
						else
							variancePlaneOk = true;
					}
					else
					{
						this.variancePlane = null;
						variancePlaneOk = true;
					}
				}
				catch (Exception e)
				{
					this.variancePlane = null;
				}

				// Frames cached from another variance plane are computed again at the next start.
				this.computeAnimation = true;
				this.startStopAction.setEnabled(this.variancePlane != null);
				this.selectVarianceAction.setEnabled(!variancePlaneOk);

				if (this.variancePlane == null)
					this.setExplanation("No variance plane is associated to " + this.dataPlane.getLabel());
				else
					this.setExplanation("Data plane: " + this.dataPlane.getLabel()
							+ " - Variance plane: " + this.variancePlane.getLabel());
			}
		}
	}

	/**
	 * Removing the current plane's variance connection stops the animation and offers manual
	 * selection again.
	 */
	public void connectionRemoved(ConnectionManager planeConnections, int plane, Connection connection)
	{
		if (this.connectionEventReact && this.dataPlane != null && this.dataPlane.isReady() && this.dataPlane.getPlaneHashCode() == plane && connection.getClass().equals(VarianceConnection.class))
		{
			this.stop();
			this.startStopAction.setEnabled(false);
			this.selectVarianceAction.setEnabled(true);
			this.setExplanation("No variance plane is associated to " + this.dataPlane.getLabel());
		}
	}

	private class VarianceAnimationThread extends ManagedThread
	{
		/**
		 * Number of steps of a pixel oscillation for the lowest
		 * variance of the frame.
		 */
		private short speedMin = 20;

		/**
		 * Number of steps of a pixel oscillation for the highest
		 * variance of the frame.
		 */
		private short speedMax = 2;

		/**
		 * Upper bound of the random variation added to the speed
		 * of each pixel.
		 */
		private short speedVariationMax = 0;

		/**
		 * Lower bound of the random variation added to the speed
		 * of each pixel.
		 */
		private short speedVariationMin = 0;

		/**
		 * Copy of the position taken at construction; the thread reads this copy, not the frame's
		 * field.
		 */
		private int frameIndex;
		/**
		 * Oscillation amplitude in standard deviations: each pixel swings between data - 2σ and
		 * data + 2σ, σ being the square root of its variance.
		 */
		private double sigmaFactor = 2.0;
		/**
		 * Of the movieFrame = 256 frames computed, the first ignoreFrame = 75 are dropped, so 181
		 * images are kept.
		 */
		private Integer ignoreFrame = 75, movieFrame = 256;

		public VarianceAnimationThread (int frameIndex)
		{
			this.frameIndex = frameIndex;
		}

		/**
		 * Interrupts come from stop() and are not errors; any other failure is shown in the label
		 * and the button is reset to Start on the event thread.
		 */
		public void exceptionRaised (Throwable e) throws Throwable
		{
			if (!(e instanceof InterruptedException))
			{
				this.displayInFrame("Error: " + e.getLocalizedMessage());
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						Variance2DFrame.this.startStopAction.changeState(true);
					}
				});
			}
		}

		/**
		 * The play loop has no exit of its own; it ends only when a call inside it throws, such as
		 * Thread.sleep receiving the interrupt sent by stop().
		 */
		public void executeTask() throws Throwable
		{
			this.hasBeenInterrupted();

			// When the flag is clear the frames left by the previous computation are replayed as
			// they are.
			if (Variance2DFrame.this.computeAnimation)
			{
				displayInFrame("Precomputing frames...");
				this.computeFrames();
			}

			this.hasBeenInterrupted();

			displayInFrame("Playing animation for the frame #" + this.frameIndex + " of the plane " + Variance2DFrame.this.dataPlane.getLabel() + "...");
			while (true)
			{
				displayFramesDirect();
				displayFramesInverse();
			}

		}

		/**
		 * Posts the text to the event thread, since this method runs on the animation thread.
		 */
		public void displayInFrame (final String text)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					Variance2DFrame.this.setExplanation(text);
				}
			});
		}

		/**
		 * Shows the frames first to last, then displayFramesInverse shows them last to first, so
		 * playback goes back and forth and each end frame appears twice in a row; at 30 fps each
		 * step sleeps 1000 / 30 = 33 ms.
		 */
		private void displayFramesDirect () throws InterruptedException
		{
			for (int i = 0; i < Variance2DFrame.this.frames.size(); i++)
			{
				Thread.sleep(1000 / Variance2DFrame.this.fps);

				synchronized (Variance2DFrame.this.variancePanels)
				{
					for (Variance2DPanel variancePanel : Variance2DFrame.this.variancePanels)
					{
						variancePanel.setImage(Variance2DFrame.this.frames.get(i));
						variancePanel.repaint();
					}
				}

				this.hasBeenInterrupted();
			}
		}

		private void displayFramesInverse () throws InterruptedException
		{
			for (int i = Variance2DFrame.this.frames.size() - 1; i >= 0; i--)
			{
				Thread.sleep(1000 / Variance2DFrame.this.fps);

				synchronized (Variance2DFrame.this.variancePanels)
				{
					for (Variance2DPanel variancePanel : Variance2DFrame.this.variancePanels)
					{
						variancePanel.setImage(Variance2DFrame.this.frames.get(i));
						variancePanel.repaint();
					}
				}

				this.hasBeenInterrupted();
			}
		}

		/**
		 * Computes the frames that will subsequently
		 * be used to generate the animation. Note that
		 * each frame is stored as a <code>BufferedImage</code>
		 * to save memory instead of having a <code>byte[][]</code> representing
		 * one frame.
		 * @see BufferedImage
		 */
		public void computeFrames () throws Throwable
		{
			// current data to use for generating the frames.
			// Note that the data is 3D.
			double[][][] dataFrame = null, varianceFrame = null;
			int width = 0, height = 0;

			if (Variance2DFrame.this.variancePlane.isReady() && Variance2DFrame.this.dataPlane.isReady())
			{
				try
				{
					width = Variance2DFrame.this.dataPlane.getWidth();
					height = Variance2DFrame.this.dataPlane.getHeight();
					// Reads a slice one frame deep; both cubes are then indexed as [x][y][0].
					dataFrame = Variance2DFrame.this.dataPlane.getCube(0, 0, this.frameIndex - 1, width, height, 1);
					this.hasBeenInterrupted();
					varianceFrame = Variance2DFrame.this.variancePlane.getCube(0, 0, this.frameIndex - 1, width, height, 1);
					this.hasBeenInterrupted();
				}
				catch (AladinException e)
				{
					throw new QuickVizException("Data and/or variance planes are not available");
				}
				catch (OutOfMemoryError e)
				{
					throw new QuickVizException("Out of memory: the animation cannot be created");
				}

				// Old frames are dropped before building, so the list is empty until new frames
				// are added.
				Variance2DFrame.this.frames.clear();

				// speed stores the speed at which each variation is made
				// count stores the number of variation made for each pixel
				// currentFrame represents the current frame from which
				// the image is generated
				short[] speed = null, count = null;
				byte[] currentFrame = null;

				try
				{
					try
					{
						speed = new short[width * height];
						count = new short[width * height];
					}
					catch (OutOfMemoryError e)
					{
						throw new QuickVizException("Out of memory: the animation cannot be created");
					}

					this.hasBeenInterrupted();

					double minVar, maxVar, minData, maxData;
					// Min and max are seeded from infinities, so NaN pixels are skipped. The
					// data range includes ± sigmaFactor standard deviations so that every animated
					// value fits in it.
					minVar = minData = Double.POSITIVE_INFINITY;
					maxVar = maxData = Double.NEGATIVE_INFINITY;

					for (int i = 0; i < width; i++)
					{
						for (int j = 0; j < height; j++)
						{
							double var = varianceFrame[i][j][0], sqrtVar = this.sigmaFactor * Math.sqrt(varianceFrame[i][j][0]);
							double data = dataFrame[i][j][0];

							if (var > maxVar)
								maxVar = var;
							if (var < minVar)
								minVar = var;
							if (data + sqrtVar > maxData)
								maxData = data + sqrtVar;
							if (data - sqrtVar < minData)
								minData = data - sqrtVar;
						}

						this.hasBeenInterrupted();
					}

					// From this point, we know the variance and data ranges.
					// We can fill the speed array accordingly
					int k = 0;
					Random rnd = new Random();

					// Rows are browsed from the last one so that the image is not flipped
					for (int j = height - 1; j >= 0; j--)
						for (int i = 0; i < width; i++)
						{
							// The speed variation is slightly randomized for each pixel
							speed[k] = (short)(this.speedMin + this.speedMax - Math.round(this.speedMax + (this.speedMin - this.speedMax) * (varianceFrame[i][j][0] - minVar) / (maxVar - minVar)));
							// With both variation bounds at 0 this adds nothing.
							speed[k] += Math.round(this.speedVariationMin + (this.speedVariationMax - this.speedVariationMin) * rnd.nextDouble());

							// Keeps speed at least 1 so the division by speed below is defined.
							if (speed[k] <= 0)
								speed[k] = 1;

							// Random starting phase in [-speed, speed], so neighbouring pixels do
							// not move in step.
							count[k] = (short)Math.round(-speed[k] + 2 * speed[k] * rnd.nextDouble());
							k++;
						}

					this.hasBeenInterrupted();

					// Now that we have what we want, we can start by generating the frame
					for (int f = 0; f < this.movieFrame; f++)
					{
						this.displayInFrame("Precomputing frames: " + (f + 1) + "/" + this.movieFrame);
						try
						{
							currentFrame = new byte[width * height];
						}
						catch (OutOfMemoryError e)
						{
							throw new QuickVizException("Out of memory: the animation cannot be created");
						}

						this.hasBeenInterrupted();

						k = 0;
						for (int j = height - 1; j >= 0; j--)
							for (int i = 0; i < width; i++)
							{
								// count / |speed| runs from -1 to 1, giving data ± sigmaFactor·σ;
								// for example count 5, speed 10 and variance 4 add 0.5 × 2 × 2 = 2
								// to the data value.
								float temp = (float)(dataFrame[i][j][0] + (double)count[k] / Math.abs(speed[k]) * this.sigmaFactor * Math.sqrt(varianceFrame[i][j][0]));

								// Scales into 0..255; for example minData -10, maxData 30 and temp
								// 10 give round(127.5) = 128, which the byte cast stores as -128
								// and the grey raster reads back as 128.
								currentFrame[k] = (byte)Math.round((temp - minData) / (maxData - minData) * 255);

								// When count reaches speed the sign flips; with negative speed,
								// count falls until it equals speed and flips back, so count
								// bounces between -|speed| and +|speed| with a period of 4|speed|
								// frames.
								if (speed[k] == count[k])
									speed[k] *= -1;
								count[k] += Math.signum(speed[k]);
								k++;
							}

						this.hasBeenInterrupted();

						// We have computed the current frame
						if (f >= this.ignoreFrame)
						{
							BufferedImage buffer;
							try
							{
								buffer = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
							}
							catch (OutOfMemoryError e)
							{
								throw new QuickVizException("Out of memory: the animation cannot be created");
							}

							this.hasBeenInterrupted();
							WritableRaster raster = buffer.getRaster();
							// The raster copies the bytes, and each frame gets a freshly allocated
							// array, so stored images share no pixel data.
							raster.setDataElements(0, 0, width, height, currentFrame);
							Variance2DFrame.this.frames.add(buffer);

							this.hasBeenInterrupted();
						}
					}

					// Marks the cache valid. Restarting after stop() replays these frames until
					// planeFrameUpdated or connectionAdded sets the flag again.
					Variance2DFrame.this.computeAnimation = false;
					speed = null;
					dataFrame = null;
					varianceFrame = null;
					currentFrame = null;
					count = null;
				}
				catch (Throwable e)
				{
					// Interrupts pass through quietly; other failures are printed first, and all
					// of them are rethrown.
					if (!e.getClass().equals(InterruptedException.class)) e.printStackTrace();

					speed = null;
					dataFrame = null;
					varianceFrame = null;
					count = null;
					currentFrame = null;
					// Partial frames are discarded so no incomplete animation is replayed;
					// computeAnimation stays set, so the next start rebuilds the frames.
					Variance2DFrame.this.frames.clear();
					throw e;
				}
			}
			else
				throw new QuickVizException("Data and/or variance planes are not available");
		}
	}

}
