package evrato.quickviz;

import cds.aladin.Aladin;
import cds.aladin.AladinData;
import cds.aladin.AladinException;

import evrato.quickviz.connections.Connection;
import evrato.quickviz.connections.ConnectionManager;
import evrato.quickviz.connections.GuideConnection;
import evrato.quickviz.connections.VarianceConnection;

import java.awt.Component;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Utility class that provides tools to manage the relations between a MUSE data cube and the 
 * associated variance cube or the associated guide image.
 * <br>This class uses the connection manager to store these relations.
 * <br>
 * <br><b>Warning</b> Since the relations are modeled by a connection, a relation can be dropped at
 * any time if one of the connected plane has been removed from Aladin.
 * 
 * @see Connection
 * @see AladinData
 */
public class MUSEFeatures 
{
	// Attributes
	/** The important fits keywords of the MUSE extension format */
	protected final static String GuideImageKeyword = "RECIMA";
	/**
	 * NOISE is tried before STAT, so when a data cube has both siblings, the NOISE plane wins.
	 */
	protected final static String VarianceImageKeyword1 = "NOISE";
	protected final static String VarianceImageKeyword2 = "STAT";
	protected final static String DataImageKeyword = "DATA";
	
	// Public methods  
	/**
	 * Get the data cube associated to the given guide image.
	 * 
	 * @param aladin The instance of Aladin.
	 * @param guide The guide image plane.
	 * @return Return the AladinData object corresponding to the associated data plane of the guide image.
	 * @throws QuickVizException Raised when the associated guided plane does not exist.
	 */
	public static AladinData getAssociatedGuidedPlane(Aladin aladin, AladinData guide) throws QuickVizException
	{
		AladinData output = null;
		boolean remove = false;
		
		// Verify if the connection still exists (the data plane still exists)
		ConnectionManager connections = ConnectionManager.getInstance();
		// -1 means no GuideConnection is recorded for this plane.
		int pos = connections.getConnectionPosition(guide.getPlaneHashCode(), GuideConnection.class);
		
		// The connection exists and there is an associated data plane
		if (pos != -1)
		{
			// Get the connection corresponding to the data plane
			Connection con = connections.getConnections(guide.getPlaneHashCode()).get(pos);
			// Get the hash code of the data plane (1 stored in the connection)
			Integer hashcode = con.getPlane(0);
										
			try
			{
				// Retrieve the AladinData
				output = new AladinData(aladin, hashcode);
				// A plane that is no longer ready counts as gone, just like one Aladin cannot
				// find.
				remove = !output.isReady();
			}
			catch (AladinException ae) { remove = true; }
			
			// The plane has disappeared from the stack -> remove the connection
			if (remove == true)
			{
				output = null;
				// The stale connection is dropped before throwing, so the next call reports the
				// plain "not found" case.
				connections.remove(guide.getPlaneHashCode(), con);
				throw new QuickVizException("No associated data plane has been found (the previous connected one was no longer available and has then been deconnected)");
			}
			else
				return output;
		}
		else
			throw new QuickVizException("No associated data plane has been found");
	}
	
	/**
	 * Get the variance image associated to the given data plane.
	 * 
	 * @param aladin The instance of Aladin.
	 * @param data The data plane.
	 * @return Return the AladinData object corresponding to the associated variance plane, return null if no variance plane has been associated.
	 * @throws QuickVizException Raised when the associated variance plane does not exist.
	 */
	public static AladinData getAssociatedVariancePlane(Aladin aladin, AladinData data) throws QuickVizException
	{
		AladinData output = null;
		boolean remove = false;
		
		// Verify if the connection still exists (the variance plane still exists)
		ConnectionManager connections = ConnectionManager.getInstance();
		int pos = connections.getConnectionPosition(data.getPlaneHashCode(), VarianceConnection.class);
		
		// The connection exists and there is an associated variance plane
		if (pos != -1)
		{
			// Get the connection corresponding to the variance plane
			Connection con = connections.getConnections(data.getPlaneHashCode()).get(pos);
			// Get the hash code of the variance plane (1 stored in the connection)
			Integer hashcode = con.getPlane(0);
			
			// Check if a null value associated with the None variance choice has been associated
			if (hashcode != null)
			{
				try
				{
					// Retrieve the AladinData
					output = new AladinData(aladin, hashcode);
					remove = !output.isReady();
				}
				catch (AladinException ae) { remove = true; }
				
				// The plane has disappeared from the stack -> remove the connection
				if (remove == true)
				{
					output = null;
					connections.remove(data.getPlaneHashCode(), con);
					throw new QuickVizException("No associated variance plane has been found (the previous connected one was no longer available and has then been deconnected)");
				}
			}
			return output;
		}
		else
			throw new QuickVizException("No associated variance plane has been found");
	}
	
	/**
	 * Ask to the user to associate a variance plane to the given data plane, a dialog is shown to ask the user what to do.
	 * 
	 * @param aladin The instance of Aladin.
	 * @param parent The parent component of the dialog.
	 * @param data The data plane.
	 * @param addNoneChoice if true, a special choice (None) is added to the possible choices to tell that no connection must be made.
	 * @return The Aladindata object corresponding to the associated variance plane, return null if none variance has been associated.
	 */
	public static AladinData askForVariancePlane(Aladin aladin, Component parent, AladinData data, boolean addNoneChoice)
	{
		AladinData output = null;
		AladinData adTemp = null;
		// The label selected by default
		String labelDefault = "";
		
		try
		{
			// Retrieve the stack
			String[] stack = aladin.getAladinStack();
			ConnectionManager connections = ConnectionManager.getInstance();
			
			if (stack != null)
			{
				HashMap<String, Integer> stackTemp = new HashMap<String, Integer>();
				for (int count = 0; count < stack.length; count++)
				{					
					adTemp = aladin.getAladinData(stack[count]);
					// Candidates are ready cubes other than the data plane itself with the same
					// depth, width and height.
					if
					(
						(adTemp.isReady() == true) &&
						(adTemp.getPlaneType().equals("Image/Cube")) &&
						(adTemp.getPlaneHashCode() != data.getPlaneHashCode()) &&
						(adTemp.getDepth() == data.getDepth()) &&
						(adTemp.getWidth() == data.getWidth()) &&
						(adTemp.getHeight() == data.getHeight())
					)
					{
						// Keyed by label, so candidates that share a label collapse into the last
						// one seen.
						stackTemp.put(adTemp.getLabel(), adTemp.getPlaneHashCode());
						if (labelDefault.equals(""))
							labelDefault = adTemp.getLabel();
					}
				}
				
				// With no candidate, no dialog is shown and null is returned.
				if (stackTemp.size() != 0)
				{
					if (addNoneChoice == true)
					{
						// "None" becomes the default and maps to a null hash code.
						labelDefault = "None";
						stackTemp.put(labelDefault, null);
					}
										
					Set<String> labelSet = stackTemp.keySet();
					String varianceLabel = 
					(String) JOptionPane.showInputDialog
					(
						parent,
						"Pick up the variance plane that must be associated to the " + data.getLabel() + " plane :",
						"Variance plane",
                		JOptionPane.PLAIN_MESSAGE,
                		null,
                		labelSet.toArray(),
                		labelDefault
                	);
					
					// Cancelling the dialog returns null and records no connection.
					if (varianceLabel != null)
					{
						Integer hashcode = stackTemp.get(varianceLabel);
						if (hashcode != null)
							output = new AladinData(aladin, hashcode);
						// A connection is stored even for "None", so getAssociatedVariancePlane
						// later returns null instead of throwing.
						connections.add(data.getPlaneHashCode(), new VarianceConnection(hashcode));
					}		
				}			
			}	
		}
		catch (AladinException ae) { output = null; }
		
		return output;
	}
	
	/**
	 * Search the variance plane associated to the given data plane.
	 * 
	 * @param aladin The Aladin instance.
	 * @param data The data plane
	 * @return The variance plane or null if no variance plane exist in the stack.
	 */
	public static AladinData searchMUSEVariancePlane(Aladin aladin, AladinData data)
	{
		AladinData output = null;
		
		// Search the variance with the keyword NOISE
		output = searchForMUSEXtensionKeyword
		(
			aladin,
			data,
			DataImageKeyword,
			VarianceImageKeyword1
		);
		
		// If no variance plane has been found, search the variance with the keyword STAT
		if (output == null)
		{
			output = searchForMUSEXtensionKeyword
			(
				aladin,
				data,
				DataImageKeyword,
				VarianceImageKeyword2
			);
		}
		
		return output;
	}
	
	/**
	 * Search the data plane associated to the given guide image.
	 * 
	 * @param aladin  The Aladin instance.
	 * @param guide The guide image plane.
	 * @return The data plane or null if no such plane exist in the stack.
	 */
	public static AladinData searchMUSEGuidedPlane(Aladin aladin, AladinData guide)
	{
		AladinData output = null;
		
		// Search a data plane associated to the given guide image
		output = searchForMUSEXtensionKeyword
		(
			aladin,
			guide,
			GuideImageKeyword,
			DataImageKeyword
		);
		
		return output;
	}
	
	/**
	 * Search a plane in an Aladin stack satisfying some MUSE extension fits keywords (input_kw). The searched plane has a specific keyword value, output_kw_value, and derives from
	 * the input_plane.
	 * 
	 * @param aladin The Aladin instance
	 * @param input_plane The AladinData on which the search is done. The method will only search planes which have an origin.
	 * @param input_kw_value The keywords value that should be present in the input_plane.
	 * @param output_kw_value The keywords value that should be present in the searched plane.
	 * @return The searched plane or null if no corresponding plane has been found in the Aladin stack.
	 */
	public static AladinData searchForMUSEXtensionKeyword
	(
		Aladin aladin,
		AladinData input_plane,
		String input_kw_value,
		String output_kw_value
	)
	{
		AladinData output = null;
		AladinData adTemp = null;
		
		try
		{
			// Planes without an origin never match, giving null.
			String plane_ori = input_plane.getOrigin();
			if (plane_ori != null)
			{
				Hashtable<String, String> header = input_plane.seeFitsKeys();
				// Check first if the input plane satisfying the MUSE input keyword
				if
				(
					(header.containsKey("EXTNAME") == true) &&
					(FITSHeaderManagement.formatFitsStringValue(header.get("EXTNAME")).equals(input_kw_value))
				)
				{		
					// Search among the planes the plane with the same origin but satisfying the MUSE output keyword
					String[] stack = aladin.getAladinStack();
					String ori = null;
					Hashtable<String, String> header2 = null;
					// The first matching plane in stack order is returned; later matches are
					// ignored.
					for (int count = 0; count < stack.length; count++)
					{					
						adTemp = aladin.getAladinData(stack[count]);
						if
						(
							(adTemp.isReady() == true) &&
							(
								(adTemp.getPlaneType().equals("Image/Cube")) || 
								(adTemp.getPlaneType().equals("Image"))
							)
						)
						{
							// The planes should have the same origin
							ori = adTemp.getOrigin();
							if
							(
								(ori != null) &&
								(ori.equals(plane_ori))
							)
							{
								header2 = adTemp.seeFitsKeys();
								if
								(
									(header2 != null) &&
									(header2.containsKey("EXTNAME") == true) &&
									(FITSHeaderManagement.formatFitsStringValue(header2.get("EXTNAME")).equals(output_kw_value))
								)
									return adTemp;
							}
						}
					}
				}
			}
		}
		catch (Exception e) { output = null; }
		
		return output;
	}
}
