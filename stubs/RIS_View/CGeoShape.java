package RIS_View;

import java.util.Vector;

/**
 * Stand-in for the host viewer's type RIS_View.CGeoShape: the polygons, lines and points of one
 * feature in one reference system. BBox is null while the shape is empty and is widened by the
 * box of every element added.
 */
public class CGeoShape
{
  public int EPSG = 0;
  public Vector Shapes = new Vector();
  public Vector Lines = new Vector();
  public Vector Points = new Vector();
  public CRect BBox = null;

  public CGeoShape(int EPSG)
  {
    this.EPSG = EPSG;
  }

  public void Add(CPolygon Polygon)
  {
    Shapes.add(Polygon);
    Widen(Polygon.BBox);
  }

  public void Add(CLine Line)
  {
    Lines.add(Line);
    Widen(Line.BBox);
  }

  public void Add(CPoint Point)
  {
    Points.add(Point);
    Widen(new CRect(Point.PosX, Point.PosY, Point.PosX, Point.PosY));
  }

  public boolean IsEmpty()
  {
    return Shapes.isEmpty() && Lines.isEmpty() && Points.isEmpty();
  }

  private void Widen(CRect Box)
  {
    if (Box == null)
      return;
    if (BBox == null)
    {
      BBox = new CRect(Box.Pt1X, Box.Pt1Y, Box.Pt2X, Box.Pt2Y);
      return;
    }
    BBox.Pt1X = Math.min(BBox.Pt1X, Box.Pt1X);
    BBox.Pt1Y = Math.min(BBox.Pt1Y, Box.Pt1Y);
    BBox.Pt2X = Math.max(BBox.Pt2X, Box.Pt2X);
    BBox.Pt2Y = Math.max(BBox.Pt2Y, Box.Pt2Y);
  }
}
