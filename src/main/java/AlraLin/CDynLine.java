package AlraLin;

import RIS_View.CLine;
import RIS_View.CPoint;
import RIS_View.CRect;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Editable copy of a CLine. Points are stored as boxed Doubles in two parallel lists that must
 * always have the same length.
 */
public class CDynLine implements Serializable
{
  public ArrayList PosX = null;           // X-Wert für alle Stützstellen der Linie
  public ArrayList PosY = null;           // Y-Wert für alle Stützstellen der Linie
  /**
   * The box is kept as a cached value, so every change to the points must also update it or set it
   * to null.
   */
  public CRect     BBox = null;           // BoundingBox der Linie um für FindControlPoint() nicht erst bauen zu müssen
  public double   Buffer= 0.0;            // Bufferradius

// Konstruktor der eine "dynamische" Linie mithilfe der Parameter einer konstanten Linie erzeugt
  public CDynLine(CLine Line)
  {
    int len = Line.PosX.length;
    PosX = new ArrayList(len);
    PosY = new ArrayList(len);
    for(int idx = 0; idx < len; idx++)
    {
      PosX.add(Double.valueOf(Line.PosX[idx]));
      PosY.add(Double.valueOf(Line.PosY[idx]));
    }

    Buffer = Line.Buffer;
    if(Line.BBox != null)
      BBox = new CRect(Line.BBox.Pt1X,Line.BBox.Pt1Y,Line.BBox.Pt2X,Line.BBox.Pt2Y);
    else
      UpdateBBox();
  }
// Ende Konstruktor---------------------------------------------------------------------

// Methode zum erzeugen einer echten Linie aus den "dynamischen Parametern"
  public synchronized CLine GetLine()
  {
    double XPos[] = new double[PosX.size()];
    double YPos[] = new double[PosY.size()];

    int len = XPos.length;
    for(int idx = 0; idx < len; idx++)
    {
      XPos[idx] = ((Double)PosX.get(idx)).doubleValue();
      YPos[idx] = ((Double)PosY.get(idx)).doubleValue();
    }

    if(BBox == null) UpdateBBox();

    CLine Line = new CLine(XPos,YPos,new CRect(BBox.Pt1X,BBox.Pt1Y,BBox.Pt2X,BBox.Pt2Y));
    Line.Buffer = Buffer;
    return(Line);
  }
// Ende Methode zum erzeugen einer echten Linie aus den "dynamischen Parametern"-------

// Methode zum aktualisieren der BoundingBox für die Linie
  public void UpdateBBox()
  {
    // The box starts inverted. With no points it stays inverted (MAX to -MAX), so no intersection
    // test matches it.
    CRect Box = new CRect(Double.MAX_VALUE,Double.MAX_VALUE,-Double.MAX_VALUE,-Double.MAX_VALUE);
    int len = PosX.size();
    for(int idx = 0; idx < len; idx++)
    {
      double PtX = ((Double)PosX.get(idx)).doubleValue();
      double PtY = ((Double)PosY.get(idx)).doubleValue();
      if(PtX < Box.Pt1X) Box.Pt1X = PtX;
      if(PtX > Box.Pt2X) Box.Pt2X = PtX;
      if(PtY < Box.Pt1Y) Box.Pt1Y = PtY;
      if(PtY > Box.Pt2Y) Box.Pt2Y = PtY;
    }
    BBox = Box;
  }
// Ende Methode zum aktualisieren der BoundingBox für die Linie----------------------------------

// Methode zum Finden eines Kontrollpunktes der Linie. Zurückgegeben wird der getroffene
// Kontrollpunkt oder, falls keiner getroffen wurde, der erste virtuelle Kontrollpunkt
// (Mittelpunkt eines Segments) zum erzeugen eines neuen (physischen) Kontrollpunktes
  public CPointRef FindControlPoint(CRect Search)
  {
    // A null BBox skips the quick rejection test and scans every point.
    if(BBox != null)                                 // Schnelle Bereichstests
      if(!Search.Intersects(BBox))                   // BoundingBoxen haben keinen gemeinsamen Bereich
        return(null);

    CPoint PtPrev = null;                            // Vorheriger Punkt
    CRect  PtRect = new CRect();                     // Ergebnis eines Punktes in der Linie

    CRect  VtRect = new CRect();
    CPointRef PtVirt= null;

    int len = PosX.size();                           // Jeden Punkt der Linie untersuchen
    for(int idx = 0; idx < len; idx++)
    {
      PtRect.Pt1X = PtRect.Pt2X = ((Double)PosX.get(idx)).doubleValue();   // PosX und PosY
      PtRect.Pt1Y = PtRect.Pt2Y = ((Double)PosY.get(idx)).doubleValue();

      // A hit on a real point always wins and returns at once, even if a midpoint matched earlier.
      if(Search.Intersects(PtRect))
        return(new CPointRef(this,PosX,PosY,idx,-1.0,false));
      else
        if(PtVirt == null)                            // Aber nur wenn noch kein virtueller
        {                                             // Kontrollpunkt vorhanden ist
          if(PtPrev == null)
            PtPrev = new CPoint(PtRect.Pt1X,PtRect.Pt1Y);
          else
          {
            // The midpoint of the segment from idx-1 to idx. Example: points (0,0) and (4,2) give
            // a midpoint of (2,1). The returned index idx is the end point of that segment.
            VtRect.Pt1X = VtRect.Pt2X = (PtPrev.PosX+PtRect.Pt1X)/2;
            VtRect.Pt1Y = VtRect.Pt2Y = (PtPrev.PosY+PtRect.Pt1Y)/2;

            if(Search.Intersects(VtRect))
              PtVirt= new CPointRef(this,PosX,PosY,idx,-1.0,true);

            PtPrev.PosX = PtRect.Pt1X;
            PtPrev.PosY = PtRect.Pt1Y;
          }
        }
    }
    return(PtVirt);
  }
// Ende Methode zum Finden eines Kontrollpunktes------------------------------------------------------

// Methode zum verschieben der Linie um ...
  public synchronized void Move(double dX, double dY)
  {
    int len = PosX.size();

    // New lists are built instead of changing the values in place, so any earlier CPointRef still
    // holds the old lists.
    ArrayList XPos = new ArrayList(len);
    ArrayList YPos = new ArrayList(len);
    for(int idx = 0; idx < len; idx++)
    {
      XPos.add(Double.valueOf(((Double)PosX.get(idx)).doubleValue()+dX));
      YPos.add(Double.valueOf(((Double)PosY.get(idx)).doubleValue()+dY));
    }
    PosX = XPos;
    PosY = YPos;

    // The cached box is shifted rather than recomputed, because a translation keeps it exact.
    if(BBox != null)
      BBox = new CRect(BBox.Pt1X+dX,BBox.Pt1Y+dY,BBox.Pt2X+dX,BBox.Pt2Y+dY);
    else
      UpdateBBox();
  }
// Ende Methode zum verschieben der Linie um ... --------------------------------------
}
