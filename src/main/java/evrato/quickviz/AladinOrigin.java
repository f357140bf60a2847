/*
 * Records where an Aladin spectrum came from: the source plane, its pixel and sky coordinates, and
 * the plane's hash code and label. The hash code and label are re-read from the plane while it is
 * ready; otherwise the last values read are returned.
 */
package evrato.quickviz;

import cds.aladin.AladinData;

import java.awt.Point;
import java.awt.geom.Point2D;

public final class AladinOrigin implements Origin{
	
	private AladinData aladinData;
	
	private int hashCode;
	
	private Point position;
	
	private Point2D.Double astroPosition;
	
	private String planeLabel;
	
	public AladinOrigin(AladinData aladinData, int X, int Y, double ra, double dec){
		this.aladinData = aladinData;
		this.hashCode = aladinData.getPlaneHashCode();
		this.position = new Point(X, Y);
		this.astroPosition = new Point2D.Double(ra, dec);
		this.planeLabel = aladinData.getLabel();
	}
	
	public AladinData getAladinData(){
		return aladinData;
	}
	
	public boolean planeAvailable(){
		return aladinData.isReady();		
	}

	/**
	 * Returns a copy, so callers cannot move the stored position.
	 */
	public Point getPosition(){
		return new Point(position);
	}
	
	public Point2D.Double getAstroPosition(){
		return new Point2D.Double(astroPosition.x, astroPosition.y);
	}
	
	/**
	 * Refreshes the cached hash code while the plane is ready; once it is not, the value from the
	 * last refresh or from the constructor is returned.
	 */
	public int getHashCode(){
		if (aladinData.isReady()){
			hashCode = aladinData.getPlaneHashCode();
		}
		return hashCode;
	}
	
	public String getLabel(){
		if (aladinData.isReady()){
			planeLabel = aladinData.getLabel();
		}		
		return planeLabel;
	}

	public String getOriginName(){
		return "Aladin";
	}
}
