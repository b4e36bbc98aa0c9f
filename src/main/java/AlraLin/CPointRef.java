/*
 * Names one vertex by its owner, the live coordinate lists holding it and its index; Virtual marks
 * an edge midpoint rather than a real vertex.
 */
package AlraLin;

import java.util.ArrayList;

public class CPointRef {
	public Object Element = null;
	public ArrayList XPoints = null;
	public ArrayList YPoints = null;
	public int PointIdx = -1;
	public double Distance = -1.0;
	public boolean Virtual = false;

	public CPointRef(Object _Element, ArrayList _XPoints, ArrayList _YPoints,
			int _PointIdx, double _Distance, boolean _Virtual) {
		super();
		Element = _Element;
		XPoints = _XPoints;
		YPoints = _YPoints;
		PointIdx = _PointIdx;
		Distance = _Distance;
		Virtual = _Virtual;
	}
}
