/*
 * Lets a chosen mouse button place a cursor on spectrum panels and, inside Aladin, select the cube
 * frame that matches the cursor's spectral value. enable attaches one listener to the cursor
 * model, one to the panel manager and one to every panel. A qualifying press adds the view to the
 * panel and its compatible linked panels and sets the model location, a drag moves it, and the
 * release removes it. Each model change reaches CursorListener, which builds a WCSCalibration from
 * the cube's third-axis FITS keys and turns the spectral value into a frame number. cursorMoved
 * and clickedPanel hold the press-to-release state shared by the mouse handlers, disable and
 * panelRemoved.
 */
package evrato.quickviz;

import cds.aladin.Aladin;
import cds.aladin.AladinData;
import cds.astro.Unit;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Set;

/**
 * By using this calibrated cursor controller you gain the ability to set the cursor 
 * position depending on the panel's physical coordinates system (spectral and intensity coordinates). 
 * You can control the cursor by the right and the left mouse buttons.
 * If an Aladin instance is used, moving the cursor selects the matching frame of the current cube.
 * 
 *
 */
public class CalibratedCursorController implements Controller {
	private QuickViz quickviz;
	private boolean enabled = false;
	/**
	 * True from a qualifying press until the matching release, a disable or the removal of the
	 * pressed panel; while true, clickedPanel is the panel that was pressed and the view sits in
	 * that panel's painter.
	 */
	private boolean cursorMoved  = false;
	private Panel clickedPanel;
	
	private static Cursor cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
	
	private CalibratedCursorModel cursorModel;
	private CalibratedCursorView cursorView;
	
	/**
	 * Calibration cached for the cube whose plane hash is in hash; it is rebuilt whenever the
	 * current plane's hash differs.
	 */
	private WCSCalibration calibration;
	/**
	 * Hash is only updated after a successful unit conversion, so until then the calibration is
	 * read again from the header on every event.
	 */
	private int hash = -1;
	private int oldhash = -1;
	/**
	 * Previous frame and cube, compared with the new ones so that repeated events at the same
	 * frame send no command; -1 means no frame has been selected yet.
	 */
	private int oldposition = -1;
	private int position = -1;
	
	
	// Listeners
	private ManagerListener managerListener;
	private CursorListener cursorListener;
	private PanelListenerCursor panelListenerCursor;
	
	// Controlling
	private int pressedOnMask;
	private int pressedOffMask;
	private int releasedButton;
	
	/**
	 * Create a Calibrated Cursor Controller and switch the mouse button using this controller as default to left mouse button.
	 * @param quickviz The quickviz of the application where the Controller will be created.
	 * @return The new controller.
	 */
	public static final CalibratedCursorController createCalibratedCursorController(QuickViz quickviz){
		// The factory always starts in left-button mode; controlledByRightMouseButton can switch
		// it afterwards.
		CalibratedCursorController controller = new CalibratedCursorController(quickviz);
		controller.controlledByLeftMouseButton();
		return controller;
	}
	
	private CalibratedCursorController(QuickViz quickviz){
		this.quickviz = quickviz;
		
		this.managerListener = new ManagerListener();
		this.cursorListener = new CursorListener();
		this.panelListenerCursor = new PanelListenerCursor();
		
		
	}
	
	/**
	 * Switch the mouse button to use this controller to left mouse button.
	 */
	public void controlledByLeftMouseButton(){
		// Any modifier key or other button in the off mask makes a press not count, for example a
		// left press with Shift held.
		this.pressedOnMask = MouseEvent.BUTTON1_DOWN_MASK;
		this.pressedOffMask = MouseEvent.SHIFT_DOWN_MASK|MouseEvent.CTRL_DOWN_MASK|MouseEvent.ALT_DOWN_MASK|MouseEvent.BUTTON2_DOWN_MASK|MouseEvent.BUTTON3_DOWN_MASK;
		this.releasedButton = MouseEvent.BUTTON1;
	}
	
	/**
	 * Switch the mouse button to use this controller to right mouse button.
	 */
	public void controlledByRightMouseButton(){
		this.pressedOnMask = MouseEvent.BUTTON3_DOWN_MASK;
		this.pressedOffMask = MouseEvent.SHIFT_DOWN_MASK|MouseEvent.CTRL_DOWN_MASK|MouseEvent.ALT_DOWN_MASK|MouseEvent.BUTTON1_DOWN_MASK|MouseEvent.BUTTON2_DOWN_MASK;
		this.releasedButton = MouseEvent.BUTTON3;
	}
	
	public boolean enable(){
		if(!isEnabled()) {
			// Model and view are created once and reused across enable and disable cycles; the
			// view's constructor registers its own repaint listener on the model, and that
			// listener is never removed.
			if(cursorModel==null && cursorView==null){
				cursorModel = new CalibratedCursorModel();
				cursorView = new CalibratedCursorView(cursorModel);
			}
			
			cursorModel.addCursorListener(cursorListener);
			quickviz.getPanelManager().addPanelManagerListener(managerListener);
			// Only panels present now are hooked here; panels added later get the listener through
			// ManagerListener.panelAdded.
			for (Panel p : quickviz.getPanelManager().getPanels()) {
				p.addPanelListener(panelListenerCursor);
			}
			enabled = true;
		}
		return enabled;
	}
	
	public void disable(){
		if(isEnabled()) {
			cursorModel.removeCursorListener(cursorListener);
			
			quickviz.getPanelManager().removePanelManagerListener(managerListener);
			for (Panel p : quickviz.getPanelManager().getPanels()) {
				p.removePanelListener(panelListenerCursor);
				// The view is only in painters while a press is active, so removal is only tried
				// then, and a panel is repainted only if the view was actually removed from it.
				if (cursorMoved) {
					if (p.getPainter().removeObject(cursorView)) {
						p.repaint(false, false, null);
					}
				}
			}
			
			if (cursorMoved) {
				clickedPanel.setCursor(Constants.defaultCursor);
				cursorMoved = false;
				clickedPanel = null;
			}
			
			enabled = false;
		}
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	
	private class ManagerListener implements PanelManagerListener {
		public void panelAdded(PanelManager manager, Panel panel, int index) {
			panel.addPanelListener(panelListenerCursor);
			
		}

		/**
		 * Removing the pressed panel in the middle of a drag ends the drag: the view is taken off
		 * every remaining panel and the state is reset.
		 */
		public void panelRemoved(PanelManager manager, Panel panel, int index) {
			if (cursorMoved) {
				if (panel.getPainter().removeObject(cursorView)) {
					panel.repaint(false, false, null);
				}
				if (clickedPanel == panel) {
					for (Panel p : quickviz.getPanelManager().getPanels()) {
						if (p.getPainter().removeObject(cursorView)) {
							p.repaint(false, false, null);
						}
					}
					clickedPanel.setCursor(Constants.defaultCursor);
					cursorMoved = false;
					clickedPanel = null;
				}
			}
			panel.removePanelListener(panelListenerCursor);
		}

		public void panelSelected(PanelManager manager, Panel panel, int index) {}
		public void panelUnselected(PanelManager manager, Panel panel, int index) {}
		public void panelLinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) {}
		public void panelUnlinked(PanelManager manager, Panel panel1, int index1, Panel panel2, int index2) {}
	}
	
	
	
	
	
	
	
	
	

	private class CursorListener implements CalibratedCursorModelListener { 
		public void cursorLocationChanged(CalibratedCursorModel cursor, double verticalCursorPosition, double horizontalCursorPosition,
				Unit spectralUnit, Unit intensityUnit) {
			
			if(quickviz.isAladinPlugin()){
				Aladin aladinInstance = quickviz.getAladinInstance();
				try{
					AladinData plane = null;
					try{
						plane	= aladinInstance.getAladinImage();
					} catch (Exception e){
						plane = null;
					}
					
					
					
					
					if(plane != null && plane.getPlaneType().equals("Image/Cube"))
					{
						// A missing calibration or a different cube forces the header to be read
						// again.
						if(calibration == null || hash != plane.getPlaneHashCode()){
							calibration = null;
							Hashtable<String, String> header	= plane.seeFitsKeys();
							Unit cunit;
							
							// Needs CRVAL3, CRPIX3, CUNIT3 and one of CD3_3 or CDELT3, with CD3_3
							// preferred; if any key is missing or the unit cannot be parsed,
							// calibration stays null and no frame is selected.
							final boolean hasCRVAL = header.containsKey("CRVAL3");
							final boolean hasCD33 = header.containsKey("CD3_3");
							final boolean hasCDELT = header.containsKey("CDELT3");
							final boolean hasCUNIT = header.containsKey("CUNIT3");
							final boolean hasCRPIX = header.containsKey("CRPIX3");
							if(hasCRVAL && (hasCDELT || hasCD33) && hasCUNIT && hasCRPIX)
							{
								// A malformed numeric value throws NumberFormatException here,
								// which the outer catch logs.
								final double firstValue		=	Double.valueOf(header.get("CRVAL3"));
								final double valueStep		=	hasCD33 ? Double.valueOf(header.get("CD3_3")) : Double.valueOf(header.get("CDELT3"));
								final double reference	=	Double.valueOf(header.get("CRPIX3"));
								final String tempUnit = FITSHeaderManagement.formatFitsStringValue(header.get("CUNIT3"));
								
								cunit = null;
								try {
									cunit = new Unit(tempUnit);
								} catch (ParseException e) {
								}
							
								if(cunit != null)
									calibration = new WCSCalibration(firstValue, valueStep, reference, cunit, null);
								else
									Constants.logger.info("Spectral units have not been found for the current cube");
							}
						}
						
						
						
						if(calibration != null) {
							// The unit received is the model's own Unit object; its value is set
							// to the cursor position, converted into the calibration's unit, and
							// then read back from that unit.
							if(spectralUnit.isCompatibleWith(calibration.getSpectralUnit())) {
								spectralUnit.setValue(verticalCursorPosition);
								Unit.convertUnit(spectralUnit, calibration.getSpectralUnit());
								
								double wavelengthPlane	= calibration.getSpectralUnit().getValue();
								oldposition	= position;
								// Adding 1 gives the frame number sent to Aladin, for example an
								// index of 4.6 rounds to 5 and selects frame 6.
								position = (int)Math.round(calibration.spectralToIndex(wavelengthPlane)) + 1;
								oldhash = hash;
								hash = plane.getPlaneHashCode();
								
								// Clamps to the range 1 to the cube depth, so an index of -3 gives
								// 1 and a position past the last plane gives the depth.
								if(position < 1)
									position = 1;
								
								if (position > plane.getDepth())
									position = plane.getDepth();
								
								// The Aladin command is sent only when the frame or the cube
								// changes, not on every drag event at the same frame. It is queued
								// to Aladin's command thread: a synchronous command here waits for
								// the Command lock, whose holder may wait for a repaint by this thread.
								if(oldposition != position || oldhash != hash)
								{
									aladinInstance.execAsyncCommand("Select frame="+position);
									quickviz.firePlaneFrameHasBeenUpdated(plane, position);
								}
							}
						}
					}
				}
				catch(Exception e){
					// Any failure is logged and ignored; the cursor on the panels keeps moving.
					Constants.logger.info("Error while extracting the spectrum : "+e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		}
	}
	private class PanelListenerCursor implements PanelListener {
		public void mouseMoved(Panel panel, MouseEvent e,
				double spectralValue, double intensity) {
		}

		public void mouseClicked(Panel panel, MouseEvent e, double spectralValue,
				double intensity) {
		}

		public void mousePressed(Panel panel, MouseEvent e, double spectralValue,
				double intensity) {
			// In left-button mode, a press with only button 1 down masks to BUTTON1_DOWN_MASK and
			// qualifies; adding Ctrl changes the masked value, so the press is ignored.
			if((e.getModifiersEx() & (pressedOnMask | pressedOffMask)) == pressedOnMask){
				// A second qualifying press while the cursor is already active does nothing.
				if (!cursorMoved) {
					panel.getPainter().addObject(cursorView, false);

					// Only linked panels whose units are compatible with the pressed panel show
					// the cursor; a null set means there are no links.
					Set<Panel> linkedPanels = quickviz.getPanelManager().getLinkedPanels(panel);
					if(linkedPanels!=null)
					{
						for (Panel linked : linkedPanels) {
							if(linked.unitCompatible(panel))
								linked.getPainter().addObject(cursorView, false);
						}
					}
					
					
					// Firing the model updates both the view's repaint listener and
					// CursorListener, which selects the Aladin frame.
					cursorModel.setLocation(spectralValue, intensity, panel.getSpectralUnit(), panel.getIntensityUnit());
					panel.setCursor(cursor);
					cursorMoved = true;
					clickedPanel = panel;
				}
			}
		}
		public void mouseDragged(Panel panel, MouseEvent e, double spectralValue,
				double intensity) {
			// Without a prior qualifying press, drags are ignored; the panel's own units are
			// passed, so the model follows whichever panel reports the drag.
			if (cursorMoved) {
				cursorModel.setLocation(spectralValue, intensity, panel.getSpectralUnit(), panel.getIntensityUnit());
			}
		}
		public void mouseReleased(Panel panel, MouseEvent e, double spectralValue,
				double intensity) {
			// getButton() returns a button number such as BUTTON1, so it is compared against the
			// BUTTON1/BUTTON3 value stored in releasedButton.
			if(e.getButton() == releasedButton){
				if (cursorMoved) {
					if (panel.getPainter().removeObject(cursorView)) {
						panel.repaint(false, false, null);
					}
					// The linked set is read again at release time, so a panel unlinked during the
					// drag keeps the view.
					Set<Panel> linkedPanels = quickviz.getPanelManager().getLinkedPanels(panel);
					if(linkedPanels!=null)
					{
						for (Panel linked : linkedPanels) {
							if (linked.getPainter().removeObject(cursorView)) {
								linked.repaint(false, false, null);
							}
						}
					}
					panel.setCursor(Constants.defaultCursor);
					cursorMoved = false;
					clickedPanel = null;
				}
			}
		}

		public void wheelMoved(Panel panel, MouseWheelEvent e,
				double spectralValue, double intensity) {
		}
		public void mouseEntered(Panel panel, MouseEvent e, double spectralValue,
				double intensity) {
		}	
		public void mouseExited(Panel panel, MouseEvent e, double spectralValue,
				double intensity) {
		}

		public void spectralUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {
		}

		public void intensityUnitChanged(Panel panel, Unit oldUnit, Unit newUnit) {
		}

		public void rangesChanged(Panel panel, double xMin, double xMax, double yMin, double yMax) {
		}

		@Override
		public void panelHasBeenRepainted(Panel panel, Graphics2D g2d) {
		}
	}
}
