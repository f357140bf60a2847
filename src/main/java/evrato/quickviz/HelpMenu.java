package evrato.quickviz;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The help menu: an 'online help' item that opens the web page containing the online help, an item that opens
 * the DAHLIA project webpage, an item that checks for updates and an 'About the application' item, that will
 * result on a dialogBox's creation
 */

public class HelpMenu extends JMenu {
    private QuickViz application;
    // actions instances
    protected CheckForUpdateAction updateAction;
    protected OnlineHelpAction onlineHelpAction;
    protected AboutAction aboutAction;
    protected DAHLIAAction dahliaAction;
    
    /**
     * Constructor of the HelpMenu class
     * @param QuickViz the application
     */
    public HelpMenu(QuickViz application) {
        super("Help");
        this.application = application;
        this.setMnemonic('H');
        
        // create the action to access the online help
        onlineHelpAction = new OnlineHelpAction("Online Help", new ImageIcon(QuickViz.class.getResource("ressources/help.png")),
                                    "Open the online help in your default browser", null);
            
        dahliaAction = new DAHLIAAction("DAHLIA Project",
                                    "Open the DAHLIA project webpage in your default browser", null);
        
        // create the action to check for update
        updateAction = new CheckForUpdateAction("Check for Updates", new ImageIcon(QuickViz.class.getResource("ressources/update.png")),
                                                "Check for QuickViz updates", null);
        updateAction.setEnabled(true);
                    
        // create the action to display the about dialog box
        aboutAction = new AboutAction("About...", 
                                    "About QuickViz", null);
        
        // add all the menu item
        add(onlineHelpAction);
        add(dahliaAction);
        add(updateAction);
        addSeparator();
        add(aboutAction);
    }
    
    /**
     * A private class that opens the DAHLIA project webpage in the default browser
     */
    private class DAHLIAAction extends AbstractAction {
        /**
         * Constructor of the DAHLIAAction class
         * @param String text the displayed text
         * @param String desc the description
         * @param KeyStroke accelerator the shortcut
         */
        public DAHLIAAction(String text, String desc, KeyStroke accelerator) {
            super(text);
            this.putValue(SHORT_DESCRIPTION, desc);
            this.putValue(ACCELERATOR_KEY, accelerator);   
            this.putValue(MNEMONIC_KEY,new Integer('D'));
        }
        
        /**
         * Override the actionPerformed method in order to open the DAHLIA project webpage in the default browser
         * @param ActionEvent e the event
         */
        public void actionPerformed(ActionEvent e) {
            try {
                UtilityFunctions.openURL("http://project-portal.example");
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(application, "DAHLIA project webpage cannot be displayed. Try to directly access \n"
                        + "http://project-portal.example in your browser", "Online help error", JOptionPane.ERROR_MESSAGE,Constants.icon32x32);
            }
        }
    }
    
    /*
     * A private class that open the web page of the online help when the first menu item is selected, in the default browser
     */
    private class OnlineHelpAction extends AbstractAction {
        /**
         * Constructor of the OnlineHelpAction class
         * @param String text the displayed text
         * @param ImageIcon icon the image of the icon displayed in the menu
         * @param String desc the description
         * @param KeyStroke accelerator the shortcut
         */
        public OnlineHelpAction(String text, ImageIcon icon, String desc, KeyStroke accelerator) {
            super(text);
            this.putValue(SHORT_DESCRIPTION, desc);
            this.putValue(ACCELERATOR_KEY, accelerator);   
            this.putValue(SMALL_ICON, icon);
            UtilityFunctions.setLargeIconIfPossible(this, icon);
            this.putValue(MNEMONIC_KEY,new Integer('O'));
        }
        
        /**
         * Override the actionPerformed method in order to open the web page in the default browser
         * @param ActionEvent e the event
         */
        public void actionPerformed(ActionEvent e) {
            try {
                UtilityFunctions.openURL("http://viz-lab.example/help/index.php");
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(application, "Online help cannot be displayed. Try to directly access \n"
                        + "http://viz-lab.example/help/index.php in your browser", "Online help error", JOptionPane.ERROR_MESSAGE,
                        Constants.icon32x32);
            }
        }
    }
    
    /**
     * A private class that manages the creation of a dialog box containing some informations about
     * the application
     */
    private class AboutAction extends AbstractAction {
        /**
         * Constructor of the AboutAction class
         * @param String text the displayed text
         * @param String desc the description
         * @param KeyStroke accelerator the shortcut
         */
        public AboutAction(String text, String desc, KeyStroke accelerator) {
            super(text);
            this.putValue(SHORT_DESCRIPTION, desc);
            this.putValue(ACCELERATOR_KEY, accelerator);   
            this.putValue(MNEMONIC_KEY,new Integer('A'));
        }
        
        /**
         * Override the actionPerformed method in order to create the appropriate dialog box
         * @param ActionEvent e the event
         */
        public void actionPerformed(ActionEvent e) {
            JOptionPane.showMessageDialog(application, "<html>"
            	    + "The development of <b>QuickViz</b> has been partially funded by the French <br>"
            	    + "Research Agency (ANR) as part of the <b>DAHLIA project</b><br><br>"
            		+ "<b>Current release: </b>" + "<i>" + Constants.QVversion + "</i><br>"
            	    + "<b>Release date: </b>" + "<i>" + Constants.QVreleaseDate + "</i><br>"
            	    + "<b>Development: </b>"  + "<i>A. Martin, B. Keller, C. Novak (Example Lab)" + "</i><br>"
            	    + "<b>Contact: </b>"      + "<i>contact@viz-lab.example" + "</i><br>"
            	    + "<b>Online help: </b>"  + "<i>http://viz-lab.example/help/index.php" + "</i><br>"
            	    + "<b>DAHLIA project webpage: </b>" + "<i>http://project-portal.example" + "</i>" + "</html>", 
            	    "About QuickViz", JOptionPane.INFORMATION_MESSAGE, Constants.icon32x32);
            	}
    }
    
    /**
     * A private class that check if a new version of QuickViz is available
     */
    private class CheckForUpdateAction extends AbstractAction {
        /**
         * Constructor of the CheckForUpdateAction class
         * @param String text the displayed text
         * @param ImageIcon icon the icon
         * @param String desc the description
         * @param KeyStroke accelerator the shortcut
         */
        public CheckForUpdateAction(String text, ImageIcon icon, String desc, KeyStroke accelerator) {
            super(text);
            this.putValue(SHORT_DESCRIPTION, desc);
            this.putValue(ACCELERATOR_KEY, accelerator);
            this.putValue(SMALL_ICON, icon);
            UtilityFunctions.setLargeIconIfPossible(this, icon);
            this.putValue(MNEMONIC_KEY,new Integer('U'));
        }
        
        /**
         * Override the actionPerformed method in order to check if a new version is available
         * @param ActionEvent e the event
         */
        public void actionPerformed(ActionEvent e) {
            try {
                if(checkForUpdates() == false) { // no newer version
                    JOptionPane.showMessageDialog(application, "Your version is up to date", "QuickViz update",JOptionPane.INFORMATION_MESSAGE, Constants.icon32x32);
                } else { // newer version
                    downloadUpdate();
                }
            } catch (Exception e1) {
                JOptionPane.showMessageDialog(application, "Cannot open the update URL", "QuickViz update", JOptionPane.ERROR_MESSAGE, Constants.icon32x32);
            }
        }
    }
    
    /**
     * Check on the online version file which version of QuickViz is available online
     * @return boolean true if a newer version is available
     */
    protected boolean checkForUpdates() throws Exception {
    	BufferedReader in = null;
        InputStream input = null;
	    boolean output = false;
	    try {
	    	        URL url = new URL("https://viz-lab.example/updates/version.txt");
	    	        URLConnection connection = null;
	    	        InputStreamReader stream = null;
	                connection = url.openConnection();
	                connection.setConnectTimeout(1000);
	                connection.setReadTimeout(1000);

	                // open the stream
	                stream = new InputStreamReader(connection.getInputStream());
	                in = new BufferedReader(stream);
	                String versionNumber = in.readLine();

	                // compare both version and returns the output
	                output = UtilityFunctions.newerVersion(versionNumber, Constants.QVversion);
	            
	            }
        	finally {
        		try {
        				if(in != null)
        					in.close();
        				if(input != null)
        					input.close();
        			}
        		catch(IOException e1) {
        			Constants.logger.severe(e1.toString());
        		}
        	}
       return output;
    }
    
    /**
     * Download the new version of QuickViz in a user selected directory
     */
    protected void downloadUpdate() throws Exception  {
    	BufferedReader in = null;
        InputStream input = null;
        try {
  	
		    // check the version
		    URL url = new URL("https://viz-lab.example/updates/version.txt");
		    URLConnection connection = url.openConnection();
		    connection.setConnectTimeout(1000);
		    connection.setReadTimeout(1000);
		    // open the stream
		    InputStreamReader stream = new InputStreamReader(connection.getInputStream());
		    in = new BufferedReader(stream);
		    String versionNumber = in.readLine();
		    in.close();
		    
		    String changelog = "", temp = null;
		    
		    // get the changelog
		    try {
		    	url = new URL("https://viz-lab.example/updates/changelog.txt");
			    // open the stream
			    connection = url.openConnection();
			    connection.setConnectTimeout(1000);
			    connection.setReadTimeout(1000);
			    stream = new InputStreamReader(connection.getInputStream());
			    in = new BufferedReader(stream);
		    	while((temp = in.readLine()) != null)
		    		changelog += temp;
		    	in.close();
		    }
		    catch(Exception e1) {
		    	changelog = "<B>Changes log is not available</B>";
		    }
		    finally {
		    	try {
    				if(in != null)
    					in.close();
    			}
    			catch(IOException e1) {
    				Constants.logger.severe(e1.toString());
    			}
		    }
		    
		    // we check if there is really a newer version
		    if(UtilityFunctions.newerVersion(versionNumber, Constants.QVversion)) { // newer version
		    	
		    	// create the dialog box for the download of the update
				QuickVizUpdater dialog = new QuickVizUpdater(application, "QuickViz update", true, versionNumber, changelog);		    	
				int returnVal = dialog.showDialog();
		        if(returnVal == JOptionPane.OK_OPTION) { // update now
		        	
		        	// open the url for the download
		        	url = new URL("https://viz-lab.example/updates/download.php?file=QuickViz.jar");
		        	
		    		// create the file chooser in order to retrieve the directory to save the new QuickViz version
		    		JFileChooser fc = new JFileChooser();
		    		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		    		fc.setSelectedFile(new File(Constants.QuickVizJarName));
		    		returnVal = fc.showOpenDialog(application);
		    		if (returnVal == JFileChooser.APPROVE_OPTION) {
		    			
		    			// retrieve the current file
		    			File file = fc.getSelectedFile();
		    		    String completeFilename = file.getAbsolutePath();
		    			
		    		    DownloadManager dl = null;
		    			// if the file already exists, we ask if we must overwrite it...
		    			if(new File(completeFilename).exists()) {
		            		returnVal = JOptionPane.showConfirmDialog(application, "File " + file.getName() + " already exists. Do you want to replace it?", 
		            				"QuickViz update", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		            		if(returnVal == JOptionPane.YES_OPTION) {
				    				dl = new DownloadManager(application, url, completeFilename);
				    				dl.start();
		            		}
		            	} else {
		            		dl = new DownloadManager(application, url, completeFilename);
				    		dl.start();
		            	}
		    		}
		        }
		    }
        }
        finally {
    		try {
    				if(in != null)
    					in.close();
    				if(input != null)
    					input.close();
    			}
    		catch(IOException e1) {
    			Constants.logger.severe(e1.toString());
    		}
    	}
    }
}
