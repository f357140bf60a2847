package evrato.quickviz;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Contains all Constants objects related to QuickViz
 */
public class Constants
{
	// Version of QuickViz.
	public static final String QVversion="1.50";
	// Date of QuickViz release.
	public static final String QVreleaseDate="10/01/2012";
	// URL containing the QV version number.
	protected final static String updateVersionURL="http://updates.example/quickviz/version.txt";
	// URL containing the changelog.
	protected final static String changelogURL="http://updates.example/quickviz/changelog.txt";
	// Name of the file sent when updating.
	protected final static String QuickVizJarName="QuickViz.jar";
	// URL from which we download the updates.
	protected final static String updateBaseURL="http://updates.example/quickviz/download.php?file=";
	// URL to the online help page.
	protected final static String onlineHelpURL="http://updates.example/cubevisualization.php";
	// URL to the project web site.
	protected final static String dahliaPageURL="http://project.example";
	
	protected final static Color backgroundColor=new Color(229,229,229);
	/**
	 * One instance shared by everything that reads Constants.
	 */
	public final static ColorCycle colorCycle=new ColorCycle();
	
	/**
	 * Logger.getLogger returns the same instance for the same name, so other code asking for
	 * "QuickViz" shares this logger.
	 */
	public  final static Logger logger=Logger.getLogger("QuickViz");
	public  final static Cursor defaultCursor=new Cursor(Cursor.DEFAULT_CURSOR);
	
	/**
	 * Resolved relative to the package of QuickViz. If a file is missing, getResource returns null
	 * and the ImageIcon constructor throws, so the Constants class fails to initialize.
	 */
	public  final static ImageIcon icon32x32=new ImageIcon(QuickViz.class.getResource("ressources/quickviz32x32.png"));
	public  final static ImageIcon icon22x22=new ImageIcon(QuickViz.class.getResource("ressources/quickviz22x22.png"));
	public  final static ImageIcon icon16x16=new ImageIcon(QuickViz.class.getResource("ressources/quickviz16x16.png"));
		
	//--- User directory ---
	public  final static String userQuickvizDirectory=System.getProperty("user.home")+File.separatorChar+".quickviz";
	/**
	 * Built from user.home, e.g. a home of /home/u gives /home/u/.quickviz/qvsettings.xml on Unix.
	 */
	public  final static String preferenceFile=userQuickvizDirectory+File.separatorChar+"qvsettings.xml";
	
	public static final String QV_X_LOCATION = "QV_X_LOCATION";
	public static final String QV_Y_LOCATION = "QV_Y_LOCATION";
	public static final String QV_WIDTH	     = "QV_WIDTH";
	public static final String QV_HEIGHT     = "QV_HEIGHT";
		
	public static final String AL_X_LOCATION = "AL_X_LOCATION";
	public static final String AL_Y_LOCATION = "AL_Y_LOCATION";
	public static final String AL_WIDTH	     = "AL_WIDTH";
	public static final String AL_HEIGHT     = "AL_HEIGHT";
}
