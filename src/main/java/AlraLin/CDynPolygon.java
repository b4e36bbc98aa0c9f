/*
 * Holds an editable copy of a CPolygon, with the outer ring and each inner ring as lists of boxed
 * Double coordinates. The constructor turns the arrays into lists, and GetPolygon turns them back
 * into a new CPolygon. FindControlPoint returns CPointRef objects that point straight into the
 * current lists. Move swaps in shifted copies of those lists, so a CPointRef taken before a Move
 * still refers to the old ones. Boxes are copied as new CRect objects, and the outer box is
 * computed from the outer ring when none is given.
 */
package AlraLin;

import RIS_View.CPoint;
import RIS_View.CPolygon;
import RIS_View.CRect;

import java.io.Serializable;
import java.util.ArrayList;

public class 
CDynPolygon
implements Serializable
{
  /**
   * X and Y lists are index-aligned and must stay the same length.
   */
  public ArrayList ExternX = null;
  public ArrayList ExternY = null;
  /**
   * One Double list per inner ring, aligned ring by ring with InternY; null when the polygon has
   * no holes.
   */
  public ArrayList InternX = null;
  public ArrayList InternY = null;
  /**
   * One box per inner ring; entries may be null, and the list is filled only when inner rings were
   * copied.
   */
  public ArrayList IBBoxes = null;
  public CRect BBox = null;
  public double Buffer = 0.0;
	

  public
  CDynPolygon(CPolygon Polygon)
  {
    super();
		
    // Assumes ExternY is at least as long as ExternX.
    int Len = Polygon.ExternX.length;
    ExternX = new ArrayList(Len);
    ExternY = new ArrayList(Len);
    for (int i = 0; i < Len; i++)
    {
      ExternX.add(Double.valueOf(Polygon.ExternX[i]));
      ExternY.add(Double.valueOf(Polygon.ExternY[i]));
    }
    // Inner rings are copied only when both arrays exist; otherwise they stay null and any inner
    // boxes are skipped too.
    if (Polygon.InternX != null && Polygon.InternY != null)
    {
      InternX = new ArrayList(Polygon.InternX.length);
      InternY = new ArrayList(Polygon.InternY.length);
      Len = Polygon.InternX.length;
      for (int i = 0; i < Len; i++)
      {
        int Max = Polygon.InternX[i].length;
        ArrayList PosX = new ArrayList(Max);
        ArrayList PosY = new ArrayList(Max);
        for (int j = 0; j < Max; j++)
        {
          PosX.add(Double.valueOf(Polygon.InternX[i][j]));
          PosY.add(Double.valueOf(Polygon.InternY[i][j]));
        }
        InternX.add(PosX);
        InternY.add(PosY);
      }
      if (Polygon.IBBoxes != null)
      {
        ArrayList Boxes = new ArrayList(Polygon.IBBoxes.length);
        for (int i = 0; i < Polygon.IBBoxes.length; i++)
        {
          CRect RowBox = null;
          if (Polygon.IBBoxes[i] != null)
            RowBox = new CRect(Polygon.IBBoxes[i].Pt1X, Polygon.IBBoxes[i].Pt1Y, Polygon.IBBoxes[i].Pt2X, Polygon.IBBoxes[i].Pt2Y);
          Boxes.add(RowBox);
        }
        IBBoxes = Boxes;
      }
    }
    Buffer = Polygon.Buffer;
    // Copies the source box if present, else derives it from the outer ring.
    if (Polygon.BBox != null)
      BBox = new CRect(Polygon.BBox.Pt1X, Polygon.BBox.Pt1Y, Polygon.BBox.Pt2X, Polygon.BBox.Pt2Y);
    else
      UpdateBBox();
  }

  /**
   * Builds an independent CPolygon: coordinates are unboxed into new arrays and every box is
   * copied, so later edits here never reach the result.
   */
  synchronized public CPolygon
  GetPolygon()
  {
    double[] XPos = new double[ExternX.size()];
    double[] YPos = new double[ExternY.size()];
    for (int i = 0, Len = XPos.length; i < Len; i++)
    {
      XPos[i] = ((Double)ExternX.get(i)).doubleValue();
      YPos[i] = ((Double)ExternY.get(i)).doubleValue();
    }
    // Filling a missing box here also sets this object's BBox.
    if (BBox == null)
    	UpdateBBox();
    CRect PolyBox = new CRect(BBox.Pt1X, BBox.Pt1Y, BBox.Pt2X, BBox.Pt2Y);
		
    // Inner rings use the six-argument constructor; their boxes array stays null when IBBoxes is
    // null.
    if (InternX != null || InternY != null)
    {
      double[][] XInt = new double[InternX.size()][];
      double[][] YInt = new double[InternY.size()][];
      for (int i = 0, Len = InternX.size(); i < Len; i++)
      {
        ArrayList ListX = (ArrayList)InternX.get(i);
        ArrayList ListY = (ArrayList)InternY.get(i);
        double[] PosX = new double[ListX.size()];
        double[] PosY = new double[ListX.size()];
        for (int j = 0, Max = PosX.length; j < Max; j++)
        {
          PosX[j] = ((Double)ListX.get(j)).doubleValue();
          PosY[j] = ((Double)ListY.get(j)).doubleValue();
        }
        XInt[i] = PosX;
        YInt[i] = PosY;
      }
      CRect[] IBoxes = null;
      if (IBBoxes != null)
      {
        CRect[] Boxes = new CRect[IBBoxes.size()];
        for (int j = 0; j < Boxes.length; j++)
        {
          CRect RowBox = null;
          CRect ListBox = null;
          if ((ListBox = (CRect)IBBoxes.get(j)) != null)
            RowBox = new CRect(ListBox.Pt1X, ListBox.Pt1Y, ListBox.Pt2X, ListBox.Pt2Y);
          Boxes[j] = RowBox;
        }
        IBoxes = Boxes;
      }
      CPolygon Polygon = new CPolygon(XPos, YPos, XInt, YInt, IBoxes, PolyBox);
      Polygon.Buffer = Buffer;
      return Polygon;
    }
    CPolygon Polygon = new CPolygon(XPos, YPos, PolyBox);
    Polygon.Buffer = Buffer;
		
    return Polygon;
  }
	
  /**
   * Covers only the outer ring and starts from an inverted box so the first point sets both
   * corners; e.g. points (2,5) and (4,1) give Pt1 (2,1), Pt2 (4,5). With no points the inverted
   * box remains.
   */
  public void
  UpdateBBox()
  {
    CRect Box = new CRect(Double.MAX_VALUE,Double.MAX_VALUE,-Double.MAX_VALUE,-Double.MAX_VALUE);
    for (int i = 0, Len = ExternX.size(); i < Len; i++)
    {
      double PtX = ((Double)ExternX.get(i)).doubleValue();
      double PtY = ((Double)ExternY.get(i)).doubleValue();
      if (PtX < Box.Pt1X)
        Box.Pt1X = PtX;
      if (PtX > Box.Pt2X)
        Box.Pt2X = PtX;
      if (PtY < Box.Pt1Y)
        Box.Pt1Y = PtY;
      if (PtY > Box.Pt2Y)
        Box.Pt2Y = PtY;
    }
    BBox = Box;
  }
	
  /**
   * Returns the first vertex inside Search, scanning the outer ring and then each inner ring.
   * Failing that, it returns the first edge midpoint inside Search, flagged virtual, whose index
   * is the edge's end vertex. Distance is left at -1.
   */
  public CPointRef
  FindControlPoint(CRect Search)
  {
    // Quick reject when the search box misses the whole polygon.
    if (BBox != null && !Search.Intersects(BBox))
      return null;
		
    CPoint PtPrev = null;
    CRect PtRect = new CRect();
    CRect VtRect = new CRect();
    CPointRef PtVirt = null;
    for (int i = 0, Len = ExternX.size(); i < Len; i++)
    {
      PtRect.Pt1X = PtRect.Pt2X = ((Double)ExternX.get(i)).doubleValue();
      PtRect.Pt1Y = PtRect.Pt2Y = ((Double)ExternY.get(i)).doubleValue();
      if (Search.Intersects(PtRect))
        return new CPointRef(this, ExternX, ExternY, i, -1.0, false);
      else if (PtVirt == null)
        if (PtPrev == null)
          PtPrev = new CPoint(PtRect.Pt1X,PtRect.Pt1Y);
        else
        {
          // Midpoint of the edge from the previous vertex to vertex i; e.g. (0,0) and (4,2) give
          // (2,1). Once a midpoint hit is stored, no further midpoints are tested.
          VtRect.Pt1X = VtRect.Pt2X = (PtPrev.PosX + PtRect.Pt1X)/2.0;
          VtRect.Pt1Y = VtRect.Pt2Y = (PtPrev.PosY + PtRect.Pt1Y)/2.0;
          if (Search.Intersects(VtRect))
            PtVirt = new CPointRef(this, ExternX, ExternY, i, -1.0, true);
          PtPrev.PosX = PtRect.Pt1X;
          PtPrev.PosY = PtRect.Pt1Y;
        }
    }
    if (InternX != null && InternY != null)
    {
      for (int i = 0, Len = InternX.size(); i < Len; i++)
      {
        ArrayList ListX = (ArrayList)InternX.get(i);
        ArrayList ListY = (ArrayList)InternY.get(i);
        // Resets the previous vertex so no midpoint spans two rings.
        PtPrev = null;
        for (int j = 0, Max = ListX.size(); j < Max; j++)
        {
          PtRect.Pt1X = PtRect.Pt2X = ((Double)ListX.get(j)).doubleValue();
          PtRect.Pt1Y = PtRect.Pt2Y = ((Double)ListY.get(j)).doubleValue();
          if (Search.Intersects(PtRect))
            return new CPointRef(this, ListX, ListY, j, -1.0, false);
          else if (PtVirt == null)
            if (PtPrev == null)
              PtPrev = new CPoint(PtRect.Pt1X,PtRect.Pt1Y);
            else
            {
              VtRect.Pt1X = VtRect.Pt2X = (PtPrev.PosX + PtRect.Pt1X)/2.0;
              VtRect.Pt1Y = VtRect.Pt2Y = (PtPrev.PosY + PtRect.Pt1Y)/2.0;
              if (Search.Intersects(VtRect))
                PtVirt = new CPointRef(this, ListX, ListY, j, -1.0, true);
              PtPrev.PosX = PtRect.Pt1X;
              PtPrev.PosY = PtRect.Pt1Y;
            }
        }
      }
    }
    return PtVirt;
  }
	
  /**
   * Shifts every coordinate and box by dX and dY using new lists; e.g. dX 10, dY -5 moves (1,2) to
   * (11,-3).
   */
  synchronized public void
  Move(double dX, double dY)
  {
    int Len = ExternX.size();
    ArrayList XPos = new ArrayList(Len);
    ArrayList YPos = new ArrayList(Len);
    for (int i = 0; i < Len; i++)
    {
      XPos.add(Double.valueOf(((Double)ExternX.get(i)).doubleValue() + dX));
      YPos.add(Double.valueOf(((Double)ExternY.get(i)).doubleValue() + dY));
    }
    ExternX = XPos;
    ExternY = YPos;
    if (InternX != null && InternY != null)
    {
      for (int i = 0, Len1 = InternX.size(); i < Len1; i++)
      {
        ArrayList ListX = (ArrayList)InternX.get(i);
        ArrayList ListY = (ArrayList)InternY.get(i);
        Len = ListX.size();
        XPos = new ArrayList(Len);
        YPos = new ArrayList(Len);
        for (int j = 0; j < Len; j++)
        {
          XPos.add(Double.valueOf(((Double)ListX.get(j)).doubleValue() + dX));
          YPos.add(Double.valueOf(((Double)ListY.get(j)).doubleValue() + dY));
        }
        InternX.set(i, XPos);
        InternY.set(i, YPos);
      }
      if (IBBoxes != null)
      {
        ArrayList Boxes = new ArrayList(Len = IBBoxes.size());
        for (int i = 0; i < Len; i++)
        {
          CRect RowBox = null;
          CRect ListBox = null;
          if ((ListBox = (CRect)IBBoxes.get(i)) != null)
            RowBox = new CRect(ListBox.Pt1X + dX, ListBox.Pt1Y + dY, ListBox.Pt2X + dX, ListBox.Pt2Y + dY);
          Boxes.add(RowBox);
        }
        IBBoxes = Boxes;
      }
    }
    // The outer box is shifted, not recomputed; a null box stays null until UpdateBBox or
    // GetPolygon fills it.
    if (BBox != null)
      BBox = new CRect(BBox.Pt1X + dX, BBox.Pt1Y + dY, BBox.Pt2X + dX, BBox.Pt2Y + dY);
  }
}
