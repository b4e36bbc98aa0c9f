/*
 * Pairs one layer's info with three initially empty vectors for shapes, lines and points, plus an
 * error text that starts null.
 */
package AlraLin;

import RIS_View.CLayerInfo;

import java.util.Vector;

public class CLayerBlend {

	public CLayerInfo LayerInfo = null;
	
	public Vector ShapesBlend = null;
	public Vector LinesBlend = null;
	public Vector PointsBlend = null;
	
	public String Error = null;

	public CLayerBlend(CLayerInfo LayerInfo) {
		super ();
		this.LayerInfo = LayerInfo;
		ShapesBlend  = new Vector();
		LinesBlend  = new Vector();
		PointsBlend  = new Vector();
	}

}
