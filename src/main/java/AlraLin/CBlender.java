/*
 * Reads feature geometry from query services, converts GML nodes into polygons, lines and points,
 * builds buffer zones with java.awt.geom.Area, and turns such areas back into polygons with holes.
 * The buffer path runs MakeGeoBuffer, which calls ShapesToArea and ComputeBuffer, and then
 * FlattenArea or AreaToShapes, which call GetPartList. GetArea follows this path whenever
 * IsBuffered finds a buffer. The instance shares only the module container and its internal EPSG
 * code, both fixed in the constructor. FilterSpikes decides whether AreaToShapes drops sliver
 * polygons. Other helpers compute lengths, areas, label points and snap points, and project world
 * coordinates to window pixels.
 */
package AlraLin;

import RIS_View.CGeoShape;
import RIS_View.CLayerInfo;
import RIS_View.CLine;
import RIS_View.CPoint;
import RIS_View.CPolygon;
import RIS_View.CRect;
import RIS_View.CStringBox;
import RIS_View.IKeyHole;
import RIS_View.IModuleContainer;
import RIS_View.ModFeatureInfo;
import RIS_View.QueryRecordCounter;
import RIS_View.TreeLayerInfo;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CBlender 
{
  /**
   * Supplies record limits, feature reads, service properties and the getTag field reader.
   * ReadGeometry casts it to IKeyHole whenever a result row carries no geometry, so in that case
   * the same object must also implement IKeyHole.
   */
  protected IModuleContainer    Container = null;
  /**
   * When true, AreaToShapes drops each hole-free polygon whose area divided by its perimeter is
   * below MinDist.
   */
  private   boolean             FilterSpikes = true;

  /**
   * Column indices into a ReadAlphaData result row. They are used only to build the text of the
   * missing-geometry error.
   */
  protected final int           LayerInfoIdx = 9;
  protected final int           ObjectIdentIdx = 10;

  /**
   * Coordinate reference code of the container. FlattenArea gives it to each CGeoShape it creates.
   */
  public    final int           EPSG_CRS;

  /**
   * Non-zero winding fills overlapping subpaths of one path as their union, so several hole rings
   * collected in one path in ShapesToArea still subtract as a whole.
   */
  public    static final int WindingRule = PathIterator.WIND_NON_ZERO;

  /**
   * Bit flags tested against CLayerInfo.Type in OnSelLayers. A layer type can carry several of
   * them.
   */
  public    static final int TypePoint =      4;
  public    static final int TypeLine =       8;
  public    static final int TypeArea =       16;

  /**
   * Largest allowed distance between a curve of an Area, such as a buffer circle, and the line
   * segments that replace it when the area is flattened.
   */
  public    static final double GeoFlatness = 0.1;
  /**
   * Two vertices closer than this on both axes are merged in GetPartList. It is also the
   * area-to-perimeter limit for the spike filter in AreaToShapes.
   */
  public    static final double MinDist = 1e-3;


  /**
   * The container must be non-null, because its EPSG code is read once here and kept for the
   * object's lifetime.
   */
  public CBlender (IModuleContainer ModuleContainer)
  {
    EPSG_CRS = ModuleContainer.GetInternEPSG();
    Container = ModuleContainer;
  }

  /**
   * Looks only at the first child and its next sibling, which covers the usual case of one
   * whitespace text node before the element. For example, in <a> newline <b/></a> the text node is
   * skipped and b is returned. An element that is the third child or later, or that comes after a
   * comment node, yields null.
   */
  public static org.w3c.dom.Node GetFirstChildElement (org.w3c.dom.Node CurNode)
  {
    org.w3c.dom.Node Child;

    if ((Child = CurNode.getFirstChild()) == null)   return null;
    if (Child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)   return Child;
    if ((Child = Child.getNextSibling()) != null &&
        Child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)   return Child;

    return null;
  }

  /**
   * Queries each service listed in QueryInfo.QueryServices through Container.ReadAlphaData. Each
   * row's geometry (column 2) is appended to GeoShapes and, if ObjectRows is given, the row itself
   * to ObjectRows, so both vectors stay aligned by index. Returns null on success or an error
   * text. The first failure stops the scan, and results from services read before it remain in the
   * vectors.
   */
  public String ReadGeometry (TreeLayerInfo QueryInfo, CRect MapRect,
                              boolean CheckMaxRecordCount,
                              Vector GeoShapes, Vector ObjectRows)
  {
    Enumeration               nSvcs;
    ModFeatureInfo            SearchInfo;
    String                    Error = null, QueryService;
    Hashtable                 QueryLayers;
    QueryRecordCounter        QueryCounter;
    CGeoShape                 GeoShape;
    int                       idx, len, MaxRecordCount;


    // One counter is shared by the requests of every service, so the values added for each service
    // accumulate across the whole scan.
    QueryCounter = new QueryRecordCounter(-1);

    nSvcs = QueryInfo.QueryServices.keys();
    // The try wraps the whole loop body, so an exception for any service or row leaves the loop
    // through the catch clause.
    search: while (nSvcs.hasMoreElements ())          /* alle Anfrage Services durchsuchen */
    try
    {
      QueryService = (String) nSvcs.nextElement ();
      QueryLayers = (Hashtable) QueryInfo.QueryServices.get (QueryService);
      // Stays -1 when limits are not checked, and is passed that way to ModFeatureInfo.
      MaxRecordCount = -1;

      if (CheckMaxRecordCount)
      {
        // A negative limit from the container counts as a failed lookup.
        if ((MaxRecordCount = Container.GetRecordLimit (QueryService)) < 0)
        {
          Error = "Fehler bei Ermittlung der MaxRecordCount Eigenschaft f\u00fcr GeoService '"+
                  QueryService + "'.";
          break search;
        }
      }

      SearchInfo = new ModFeatureInfo(QueryService, QueryLayers,
                                      null, MapRect, 1, -1, MaxRecordCount);
      SearchInfo.RecordCounter = QueryCounter;

      if ((Error = Container.ReadAlphaData (SearchInfo)) != null)  break search;

      // Only checked when a limit was applied. The exception is turned into the returned error
      // text by the catch clause below.
      if (MaxRecordCount >= 0 && SearchInfo.RecordCounter.IsIncomplete ())
        throw new Exception ("Die Anzahl der zur\u00fcckgegebenen Elemente wurde duch den " +
                             "Wert (MaxRecordCount="+ MaxRecordCount + ") der Verbindung " +
                             QueryService + " begrenzt.");

      // A service with no result is skipped without an error.
      if (SearchInfo.Result == null)    continue search;

      QueryCounter.AddValue (SearchInfo.Result.length);

      for (idx = 0, len = SearchInfo.Result.length; idx < len; idx++)
      {
        // Row layout as used here: 1 type name, 2 geometry, 3 geo service, 5 layer name, 6 arc id,
        // 7 field name, 8 geo id. A missing geometry is then loaded on demand through IKeyHole
        // using these columns.
        GeoShape = (CGeoShape) SearchInfo.Result[idx][2];

        if (GeoShape == null)
        {
          IKeyHole Key = (IKeyHole) Container;
          String GeoSvc = (String) SearchInfo.Result[idx][3];
          String LayerName = (String) SearchInfo.Result[idx][5];
          String TypeName = (String) SearchInfo.Result[idx][1];
          String ArcID = (String) SearchInfo.Result[idx][6];
          String FieldName = (String) SearchInfo.Result[idx][7];
          String GeoID = (String) SearchInfo.Result[idx][8];
          GeoShape = Key.ReadGeometry (GeoSvc, LayerName, TypeName,
                                       ArcID, FieldName, GeoID);
        }

        // A row whose geometry cannot be loaded either way aborts the whole read, not just that
        // row.
        if (GeoShape == null)
          throw new Exception ("Das GrafikObjekt mit dem Ident '" +
                               SearchInfo.Result[idx][ObjectIdentIdx].toString () +
                               "' im Thema " + SearchInfo.Result[idx][LayerInfoIdx].
                               toString () + " hat keine Geometrie.");

        GeoShapes.add (GeoShape);

        if (ObjectRows != null)  ObjectRows.add (SearchInfo.Result[idx]);
      }
    }
    catch (Throwable ex)
    {
      // Only class name and message reach the caller. The full stack trace goes to standard error.
      Error = "Blender.ReadGeometry " + ex.getClass ().getName () + " : " +
              ex.getMessage ();

      ex.printStackTrace ();
      break search;
    }

    return Error;
  }

  /**
   * Key used for both LayersSel and the dialog tables. For example, MapService "Svc" and Name
   * "Roads" give "Svc:Roads".
   */
  public String GetMapName (CLayerInfo Info)
  {
    return Info.MapService + ':' + Info.Name;
  }


  /**
   * Collects every point, line or area layer of the container into four-column rows. It moves the
   * rows whose map name is a key of LayersSel into the selected table, opens a CDlgLayerSet with
   * both tables, makes it visible and returns it.
   */
  public CDlgLayerSet OnSelLayers
            (IModuleContainer ModCon, Hashtable LayersSel, boolean VisibleOnly,
             String Title, boolean TestOK)
  {
    CDlgLayerSet               SnapSel;
    CLayerInfo                 Layer;
    Enumeration                nKeys, nSvcs, nSnaps;
    Hashtable                  SelecTab, LyrTable, LayerTab;
    TreeLayerInfo              Layers;
    String  SvcName, Key;
    Object[] Row;
    Object[][] Selectable = null, Selected = null;


    Layers = ModCon.getExistentLayers ();

    SelecTab = new Hashtable ();
    // Sized from QueryLayerCount, since every query layer may become a row.
    LayerTab = new Hashtable (Layers.QueryLayerCount);

    /*  Fill selectable data table           */
    nSvcs = Layers.QueryServices.keys ();
    while (nSvcs.hasMoreElements ())
    {
      SvcName = (String) nSvcs.nextElement ();          /* den Übergabe Dienst durchsuchen */

      LyrTable = (Hashtable) Layers.QueryServices.get (SvcName);
      for (nKeys = LyrTable.keys(); nKeys.hasMoreElements();)
      {
        Layer = (CLayerInfo) LyrTable.get (nKeys.nextElement());

        // Layers with bit 2 of Type set are never offered.
        if ((Layer.Type & 2) != 0)  continue;
        // With VisibleOnly, a layer must either be flagged Selected or already be a key in
        // LayersSel.
        if (VisibleOnly && !Layer.Selected &&
            LayersSel.get(GetMapName(Layer)) == null)   continue;
        
        // Services whose "InfoWms" property is non-empty are left out completely.
        if (ModCon.getGeoServiceProperty (SvcName, "InfoWms").length() > 0)  continue;
        
        String Type = null;
        // The tests run in order, so a later match overwrites an earlier one. A type with both the
        // line and the area bit is listed as area.
        if ((Layer.Type & TypePoint) == TypePoint)  Type = "Punkt";
        if ((Layer.Type & TypeLine) == TypeLine)    Type = "Linie";
        if ((Layer.Type & TypeArea) == TypeArea)    Type = "Fl\u00e4che";
        if (Type == null)  continue;

        // Row columns are the layer object, its display text, its Selected flag and the geometry
        // label. The dialog receives them in this order.
        Row = new Object[4];
        Row[0] = Layer;
        Row[1] = Layer.Text;
        Row[2] = new Boolean (Layer.Selected);
        Row[3] = Type;
        LayerTab.put (GetMapName(Layer), Row);
      }
    }

    // Moves each preselected key found among the candidates into SelecTab. Keys in LayersSel that
    // match no candidate are ignored.
    nSnaps = LayersSel.keys();
    while (nSnaps.hasMoreElements())
    {
      Key = (String) nSnaps.nextElement ();
      if ((Row = (Object[]) LayerTab.get (Key)) != null)
      {
        LayerTab.remove (Key);
        SelecTab.put (Key, Row);
      }
    }

    SnapSel = new CDlgLayerSet (ModCon, Title, SelecTab, TestOK);
    if (LayerTab.size () > 0)
    {
      // The typed array argument makes toArray return Object[][]. Each table is handed over only
      // when it has rows.
      Selectable = (Object[][]) LayerTab.values ().toArray  (new Object[0][4]);
      SnapSel.AddSelectableData (Selectable);
    }
    if (SelecTab.size () > 0)
    {
      Selected = (Object[][]) SelecTab.values ().toArray  (new Object[0][4]);
      SnapSel.AddSelectedData (Selected);
    }
    SnapSel.setVisible (true);

    return SnapSel;
  }

  /**
   * Sums the Euclidean distance between consecutive vertices. It needs at least one point and X
   * and Y arrays of equal length. For example, (0,0),(3,4),(3,0) gives 5 + 4 = 9.
   */
  public double GetLength (double[] PosListX, double[] PosListY)
  {
    double         Length, PtX, PtY, PosX, PosY;
    int            idx, len;

    Length = 0;

    PtX = PosListX[0];
    PtY = PosListY[0];
    for (idx = 1, len = PosListX.length; idx < len; idx++)
    {
      PosX = PosListX[idx];
      PosY = PosListY[idx];

      Length += Math.sqrt (Math.pow (Math.abs (PosX - PtX), 2) + Math.pow (Math.abs (PosY - PtY), 2));

      PtX = PosX;
      PtY = PosY;
    }

    return Length;
  }

  /**
   * Shoelace formula in the form sum of x[i]*(y[i+1]-y[i-1]) over a ring whose last point repeats
   * the first. The area of each hole ring is subtracted from the exterior area. For the square
   * (0,0),(1,0),(1,1),(0,1),(0,0) the terms are 0, 1, 1 and 0, so the sum is 2 and the result is
   * 1.
   */
  public double GetArea (CPolygon Poly)
  {
    double[]       ListX, ListY;
    double         PtYi, Ring, Area;
    int            idx, len, rings, ring;

    ListX = Poly.ExternX;
    ListY = Poly.ExternY;
    Area = 0;
    Ring = 0;
    // The vertex before the closing duplicate stands in as y[-1] for the first term. This is why
    // the ring must be closed and have at least two points.
    PtYi = ListY[ListY.length - 2];

    for (idx = 0, len = ListX.length -1; idx < len; idx++)
    {
      Ring += ListX[idx] * (ListY[idx+1] - PtYi);
      PtYi = ListY[idx];
    }
    // The absolute value makes clockwise and counter-clockwise rings give the same area.
    Area = Ring < 0 ? -Ring : Ring;

    if (Poly.InternX != null && Poly.InternY != null)
    for (ring = 0, rings = Poly.InternX.length; ring < rings; ring++)
    {
      Ring = 0;
      ListX = Poly.InternX[ring];
      ListY = Poly.InternY[ring];
      PtYi = ListY[ListY.length - 2];

      for (idx = 0, len = ListX.length -1; idx < len; idx++)
      {
        Ring += ListX[idx] * (ListY[idx+1] - PtYi);
        PtYi = ListY[idx];
      }
      // Holes are subtracted as absolute values, so their winding direction does not matter
      // either.
      Area -= Ring < 0 ? -Ring : Ring;
    }

    // The factor 0.5 is applied once at the end, because the sums above are twice the true areas.
    return 0.5 * Area;
  }

  /**
   * Without any buffer, only polygons count: lines and points add nothing, and overlapping
   * polygons are each counted in full. With a buffer, the shape is first replaced by the flattened
   * union of its buffers.
   */
  public double GetArea (CGeoShape GeoShape)
  {
    CGeoShape  FlatShape;
    Area       BufferArea;
    double     Area = 0;
    int        idx, len;

    FlatShape = GeoShape;

    if (IsBuffered (GeoShape))
    {
      // Default buffer 0, so lines and points contribute only if they carry their own positive
      // Buffer.
      BufferArea = MakeGeoBuffer (GeoShape.Shapes, GeoShape.Lines, GeoShape.Points, null);
      FlatShape = FlattenArea (BufferArea, GeoFlatness);
    }

    for (idx = 0, len = FlatShape.Shapes.size (); idx < len; idx++)
    {
      Area += GetArea ((CPolygon) FlatShape.Shapes.elementAt (idx));
    }

    return Area;
  }

  /**
   * Polygons count as buffered for any non-zero Buffer, including negative (shrinking) ones. Lines
   * and points count only for a positive Buffer.
   */
  public boolean IsBuffered (CGeoShape GeoShape)
  {
    int  idx, len;

    for (idx = 0, len = GeoShape.Shapes.size (); idx < len; idx++)
    if (((CPolygon) GeoShape.Shapes.elementAt (idx)).Buffer != 0)
    {
      return true;
    }
    for (idx = 0, len = GeoShape.Lines.size (); idx < len; idx++)
    if (((CLine) GeoShape.Lines.elementAt (idx)).Buffer > 0)
    {
      return true;
    }
    for (idx = 0, len = GeoShape.Points.size (); idx < len; idx++)
    if (((CPoint) GeoShape.Points.elementAt (idx)).Buffer > 0)
    {
      return true;
    }

    return false;
  }

  /**
   * Union of each element's box grown by its own Buffer; a negative polygon buffer shrinks that
   * polygon's box. Polygons and lines without a BBox are skipped. For example, a point at (10,20)
   * with buffer 5 contributes (5,15)-(15,25).
   */
  public CRect GetBufferedBox (CGeoShape GeoShape)
  {
    CRect             ObjBox, BufBox;
    CPolygon          Polygon;
    CLine             Line;
    CPoint            Point;
    int               idx, len;

    // ObjBox is scratch space reused for every element.
    ObjBox = new CRect ();
    BufBox = new CRect ();
    // Inverted extremes, so the first element that contributes replaces every bound.
    BufBox.Pt1X = Double.MAX_VALUE;
    BufBox.Pt1Y = Double.MAX_VALUE;
    BufBox.Pt2X = -Double.MAX_VALUE;
    BufBox.Pt2Y = -Double.MAX_VALUE;

    for (idx = 0, len = GeoShape.Shapes.size (); idx < len; idx++)
    {
      Polygon = (CPolygon) GeoShape.Shapes.elementAt (idx);
      if (Polygon.BBox != null)
      {
        ObjBox.Pt1X = Polygon.BBox.Pt1X - Polygon.Buffer;
        ObjBox.Pt1Y = Polygon.BBox.Pt1Y - Polygon.Buffer;
        ObjBox.Pt2X = Polygon.BBox.Pt2X + Polygon.Buffer;
        ObjBox.Pt2Y = Polygon.BBox.Pt2Y + Polygon.Buffer;

        if (ObjBox.Pt1X < BufBox.Pt1X)  BufBox.Pt1X = ObjBox.Pt1X;
        if (ObjBox.Pt1Y < BufBox.Pt1Y)  BufBox.Pt1Y = ObjBox.Pt1Y;
        if (ObjBox.Pt2X > BufBox.Pt2X)  BufBox.Pt2X = ObjBox.Pt2X;
        if (ObjBox.Pt2Y > BufBox.Pt2Y)  BufBox.Pt2Y = ObjBox.Pt2Y;
      }
    }

    for (idx = 0, len = GeoShape.Lines.size (); idx < len; idx++)
    {
      Line = (CLine) GeoShape.Lines.elementAt (idx);
      if (Line.BBox != null)
      {
        ObjBox.Pt1X = Line.BBox.Pt1X - Line.Buffer;
        ObjBox.Pt1Y = Line.BBox.Pt1Y - Line.Buffer;
        ObjBox.Pt2X = Line.BBox.Pt2X + Line.Buffer;
        ObjBox.Pt2Y = Line.BBox.Pt2Y + Line.Buffer;

        if (ObjBox.Pt1X < BufBox.Pt1X)  BufBox.Pt1X = ObjBox.Pt1X;
        if (ObjBox.Pt1Y < BufBox.Pt1Y)  BufBox.Pt1Y = ObjBox.Pt1Y;
        if (ObjBox.Pt2X > BufBox.Pt2X)  BufBox.Pt2X = ObjBox.Pt2X;
        if (ObjBox.Pt2Y > BufBox.Pt2Y)  BufBox.Pt2Y = ObjBox.Pt2Y;
      }
    }

    for (idx = 0, len = GeoShape.Points.size (); idx < len; idx++)
    {
      Point = (CPoint) GeoShape.Points.elementAt (idx);
      ObjBox.Pt1X = Point.PosX - Point.Buffer;
      ObjBox.Pt1Y = Point.PosY - Point.Buffer;
      ObjBox.Pt2X = Point.PosX + Point.Buffer;
      ObjBox.Pt2Y = Point.PosY + Point.Buffer;

      if (ObjBox.Pt1X < BufBox.Pt1X)  BufBox.Pt1X = ObjBox.Pt1X;
      if (ObjBox.Pt1Y < BufBox.Pt1Y)  BufBox.Pt1Y = ObjBox.Pt1Y;
      if (ObjBox.Pt2X > BufBox.Pt2X)  BufBox.Pt2X = ObjBox.Pt2X;
      if (ObjBox.Pt2Y > BufBox.Pt2Y)  BufBox.Pt2Y = ObjBox.Pt2Y;
    }

    // If any bound is still at its start value, nothing contributed and null is returned.
    if (!(BufBox.Pt1X < Double.MAX_VALUE && BufBox.Pt1Y < Double.MAX_VALUE &&
          BufBox.Pt2X > -Double.MAX_VALUE && BufBox.Pt2Y > -Double.MAX_VALUE))  BufBox = null;

    return BufBox;
  }

  /**
   * Adds a rounded band of radius BUD around the polyline to AreaBuffer. The band is built as one
   * circle per vertex plus one rectangle per segment, then unioned. DIA must be twice BUD and B2
   * its square, as prepared by MakeGeoBuffer.
   */
  private void ComputeBuffer (Area AreaBuffer, double[] PathX, double[] PathY,
                              double BUD, double DIA, double B2)
  {
    int         six, len;
    Vector      Accu, List;
    double      Pt0X, Pt0Y, Pt1X, Pt1Y, BdX, BdY, S, S2,
                B0X, B0Y, B1X, B1Y, B2X, B2Y, B3X, B3Y;
    Path2D         Path;
    Area        AreaA, AreaB;

    Accu = new Vector ();
    List = new Vector ();

    Pt0X = PathX[0];
    Pt0Y = PathY[0];

    // A negative radius describes a shrink. The caller subtracts the result, so the geometry here
    // is built with a positive radius and diameter. B2 is already a square and stays as it is.
    if (BUD < 0)
    {
      BUD = -BUD;
      DIA = -DIA;
    }

    // Ellipse2D takes the upper-left corner and the size, so a circle of radius r around (x,y)
    // starts at (x-r, y-r) with width and height 2r.
    List.add (new Area (new Ellipse2D.Double(Pt0X-BUD, Pt0Y-BUD, DIA, DIA)));

    for (six = 1, len = PathX.length; six < len; six++)
    {
      Pt1X = PathX[six];
      Pt1Y = PathY[six];

      // Axis-parallel segments are handled first. This keeps the slope code below from dividing by
      // zero.
      if (Pt0X == Pt1X)              // senkrecht
      {
        BdX = +BUD;
        BdY = 0.0;
      }
      else if (Pt0Y == Pt1Y)         // waagerecht
      {
        BdX = 0.0;
        BdY = +BUD;
      }
      else
      {
        // Offset (BdX, BdY) is perpendicular to the segment and has length BUD. It is flipped by
        // the sign of the slope so it stays perpendicular. For example, with (0,0)-(1,1), S = 1
        // and BUD = 2: BdX = sqrt(4/2) = 1.414 and BdY = -1.414, whose dot product with (1,1) is 0
        // and whose length is 2.
        S = (Pt1Y - Pt0Y) / (Pt1X - Pt0X);
        S2 = S * S;
        BdX = Math.sqrt (B2 / (1.0 + 1.0/S2));
        BdY = Math.sqrt (B2 / (1.0 + S2));
        if (S > 0)   BdY = -BdY;
      }

    // Eckpunkte Rechteck

      B0X = Pt1X - BdX;
      B0Y = Pt1Y - BdY;

      B1X = Pt0X - BdX;
      B1Y = Pt0Y - BdY;

      B2X = Pt0X + BdX;
      B2Y = Pt0Y + BdY;

      B3X = Pt1X + BdX;
      B3Y = Pt1Y + BdY;

    // Rechteck als Pfad

      Path = new Path2D.Double ();
      // Corner order end-minus, start-minus, start-plus, end-plus traces the rectangle's outline,
      // so the path does not cross itself.
      Path.moveTo (B0X, B0Y);
      Path.lineTo (B1X, B1Y);
      Path.lineTo (B2X, B2Y);
      Path.lineTo (B3X, B3Y);
      Path.closePath ();
      List.add (new Area (Path));

      // The circle at each segment end rounds the joint with the next segment and also caps the
      // last vertex.
      List.add (new Area (new Ellipse2D.Double(Pt1X-BUD, Pt1Y-BUD, DIA, DIA)));

      Pt0X = Pt1X;
      Pt0Y = Pt1Y;
    }

    // pairwise union until a single area is left
    while (List.size () > 1)
    {
      // Each round merges the last two entries and moves the result to Accu, roughly halving the
      // list. For example, 5 areas become 3, then 2, then 1. Each union then joins partial results
      // of similar size, instead of adding small pieces to one ever-growing area.
      while (List.size () > 0)
      {
        if ((len = List.size ()) > 1)
        {
          AreaA = (Area) List.remove (len -1);
          AreaB = (Area) List.remove (len-2);
          AreaA.add (AreaB);
        }
        else
        {
          AreaA = (Area) List.remove (len -1);
        }
        Accu.add (AreaA);
      }

      List = Accu;
      Accu = new Vector ();
    }

    // The single remaining area is added to the caller's AreaBuffer, which may already hold bands
    // of other rings.
    AreaA = (Area) List.remove (0);
    AreaBuffer.add (AreaA);
  }

  /**
   * Returns the union of all buffered elements. Polygons always use their own Buffer: positive
   * unions a band along every ring, negative subtracts it, and zero keeps the polygon unchanged.
   * Lines and points use their own positive Buffer, otherwise the default, and are skipped when
   * both are zero or less. Elements may be CPolygon or CDynPolygon, and CLine or CDynLine. A
   * non-null BufBox is reset and returned as the box of the result.
   */
  public Area MakeGeoBuffer (Vector Shapes, Vector Lines, Vector Points, CRect BufBox,
                             double LineAndPointDefaultBuffer)
  {
    Vector        PartShape;
    Area          AreaBuffer, ShapeBuffer, PartBuffer;
    CPolygon      Polygon;
    CLine         Line;
    CPoint        Point;
    Object        Element;
    CRect         BBox;
    double        BUD, DIA, B2;
    int           idx, len, inx, inlen;


    BBox = new CRect ();
    AreaBuffer = new Area ();

    // BUD, DIA and B2 are a cache and are recomputed only when the radius changes from one element
    // to the next.
    BUD = LineAndPointDefaultBuffer;
    DIA = BUD + BUD;
    B2 = BUD * BUD;

    // Inverted extremes, so the first element that contributes replaces every bound.
    if (BufBox != null)
    {
      BufBox.Pt1X = Double.MAX_VALUE;
      BufBox.Pt1Y = Double.MAX_VALUE;
      BufBox.Pt2X = -Double.MAX_VALUE;
      BufBox.Pt2Y = -Double.MAX_VALUE;
    }

    if (Shapes != null && Shapes.size () > 0)
    for (idx = 0, len = Shapes.size (); idx < len; idx++)
    {
      Element = Shapes.elementAt (idx);
      Polygon = Element instanceof CPolygon ? (CPolygon) Element :
                                              ((CDynPolygon) Element).GetPolygon ();

      // The default buffer never applies to polygons: a polygon with Buffer 0 sets the radius to 0
      // here.
      if (BUD != Polygon.Buffer)
      {
        BUD = Polygon.Buffer;
        DIA = BUD + BUD;
        B2 = BUD * BUD;
      }

      PartShape = new Vector ();
      PartShape.add (Polygon);
      PartBuffer = new Area ();

      // Requires a non-null polygon BBox whenever BufBox is requested. With a negative BUD the box
      // contribution shrinks.
      if (BufBox != null)
      {
        BBox.Pt1X = Polygon.BBox.Pt1X - BUD;
        BBox.Pt1Y = Polygon.BBox.Pt1Y - BUD;
        BBox.Pt2X = Polygon.BBox.Pt2X + BUD;
        BBox.Pt2Y = Polygon.BBox.Pt2Y + BUD;

        if (BBox.Pt1X < BufBox.Pt1X)  BufBox.Pt1X = BBox.Pt1X;
        if (BBox.Pt1Y < BufBox.Pt1Y)  BufBox.Pt1Y = BBox.Pt1Y;
        if (BBox.Pt2X > BufBox.Pt2X)  BufBox.Pt2X = BBox.Pt2X;
        if (BBox.Pt2Y > BufBox.Pt2Y)  BufBox.Pt2Y = BBox.Pt2Y;
      }

      // Each polygon becomes an Area on its own, so its holes stay empty before the buffer is
      // applied.
      ShapeBuffer = ShapesToArea (PartShape);

      if (BUD != 0)
      {
        // The band runs along the exterior and along each hole. Adding it grows the polygon by BUD
        // and narrows its holes; subtracting it shrinks the polygon and widens its holes. For
        // example, a 10x10 square gives about 12x12 with rounded corners for buffer 1, and 8x8 for
        // buffer -1.
        ComputeBuffer (PartBuffer, Polygon.ExternX, Polygon.ExternY, BUD, DIA, B2);

        if (Polygon.InternX != null && Polygon.InternY != null)
        for (inx = 0, inlen = Polygon.InternX.length; inx < inlen; inx++)
        {
          ComputeBuffer (PartBuffer, Polygon.InternX[inx], Polygon.InternY[inx], BUD, DIA, B2);
        }
        if (BUD > 0)  ShapeBuffer.add (PartBuffer);
        else          ShapeBuffer.subtract (PartBuffer);
      }
      AreaBuffer.add (ShapeBuffer);
    }

    if (Lines != null && Lines.size () > 0)
    for (idx = 0, len = Lines.size (); idx < len; idx++)
    {
      Element = Lines.elementAt (idx);
      Line = Element instanceof CLine ? (CLine) Element :
                                        ((CDynLine) Element).GetLine ();
      // With the four-argument overload the default is 0, so lines without a positive Buffer of
      // their own are left out of the result entirely.
      double PartBuf = Line.Buffer <= 0 ? LineAndPointDefaultBuffer : Line.Buffer;
      if (PartBuf <= 0)  continue;

      if (PartBuf != BUD)
      {
        BUD = PartBuf;
        DIA = BUD + BUD;
        B2 = BUD * BUD;
      }

      if (BufBox != null)
      {
        BBox.Pt1X = Line.BBox.Pt1X - BUD;
        BBox.Pt1Y = Line.BBox.Pt1Y - BUD;
        BBox.Pt2X = Line.BBox.Pt2X + BUD;
        BBox.Pt2Y = Line.BBox.Pt2Y + BUD;

        if (BBox.Pt1X < BufBox.Pt1X)  BufBox.Pt1X = BBox.Pt1X;
        if (BBox.Pt1Y < BufBox.Pt1Y)  BufBox.Pt1Y = BBox.Pt1Y;
        if (BBox.Pt2X > BufBox.Pt2X)  BufBox.Pt2X = BBox.Pt2X;
        if (BBox.Pt2Y > BufBox.Pt2Y)  BufBox.Pt2Y = BBox.Pt2Y;
      }

      // A fresh Area per line, so each line's band is unioned into the result once.
      PartBuffer  = new Area ();
      ComputeBuffer (PartBuffer, Line.PosX, Line.PosY, BUD, DIA, B2);
      AreaBuffer.add (PartBuffer);
    }

    if (Points != null && Points.size () > 0)
    for (idx = 0, len = Points.size (); idx < len; idx++)
    {
      Point = (CPoint) Points.elementAt (idx);
      double PartBuf = Point.Buffer <= 0 ? LineAndPointDefaultBuffer : Point.Buffer;
      if (PartBuf <= 0)  continue;

      if (PartBuf != BUD)
      {
        BUD = PartBuf;
        DIA = BUD + BUD;
        B2 = BUD * BUD;
      }

      if (BufBox != null)
      {
        BBox.Pt1X = Point.PosX - BUD;
        BBox.Pt1Y = Point.PosY - BUD;
        BBox.Pt2X = Point.PosX + BUD;
        BBox.Pt2Y = Point.PosY + BUD;

        if (BBox.Pt1X < BufBox.Pt1X)  BufBox.Pt1X = BBox.Pt1X;
        if (BBox.Pt1Y < BufBox.Pt1Y)  BufBox.Pt1Y = BBox.Pt1Y;
        if (BBox.Pt2X > BufBox.Pt2X)  BufBox.Pt2X = BBox.Pt2X;
        if (BBox.Pt2Y > BufBox.Pt2Y)  BufBox.Pt2Y = BBox.Pt2Y;
      }

      // A buffered point is a circle of radius BUD around it.
      AreaBuffer.add (new Area (new Ellipse2D.Double(Point.PosX-BUD, Point.PosY-BUD, DIA, DIA)));
    }

    return AreaBuffer;
  }

  /**
   * Uses a default buffer of 0.
   */
  public Area MakeGeoBuffer (Vector Shapes, Vector Lines, Vector Points, CRect BufBox)
  {
    return MakeGeoBuffer (Shapes, Lines, Points, BufBox, 0);
  }

  /**
   * Intersects segment 1-2 with segment 3-4 using the determinant form of the line equations.
   * Returns null when the lines are parallel or collinear, or when the point lies outside either
   * segment's coordinate range widened by eps. For example, (0,0)-(2,2) with (0,2)-(2,0) gives
   * Deno = -8, Fact1 = 0 and Fact2 = -4, so the point is (8/8, 8/8) = (1,1).
   */
  public Point2D.Double IntersectLines (double Pt1X, double Pt1Y, double Pt2X, double Pt2Y,
                                        double Pt3X, double Pt3Y, double Pt4X, double Pt4Y)
  {
    double     Deno, Fact1, Fact2, PtX, PtY;
    // avoid rounding errors
    double     eps = 1e-07;

    Deno = (Pt1X - Pt2X) * (Pt3Y - Pt4Y) - (Pt1Y - Pt2Y) * (Pt3X - Pt4X);
    if (Deno == 0.0)   return null;   // parallel lines

    Fact1 = Pt1X * Pt2Y - Pt1Y * Pt2X;
    Fact2 = Pt3X * Pt4Y - Pt3Y * Pt4X;

    PtX = ((Pt3X - Pt4X) * Fact1 - (Pt1X - Pt2X) * Fact2) / Deno;
    PtY = ((Pt3Y - Pt4Y) * Fact1 - (Pt1Y - Pt2Y) * Fact2) / Deno;

    // Checking the coordinate ranges of both segments turns the line intersection into a segment
    // intersection. Eps keeps points at the segment ends from being lost to rounding.
    if (Math.min (Pt1X, Pt2X) - eps <= PtX && PtX <= Math.max (Pt1X, Pt2X) + eps &&
        Math.min (Pt3X, Pt4X) - eps <= PtX && PtX <= Math.max (Pt3X, Pt4X) + eps &&
        Math.min (Pt1Y, Pt2Y) - eps <= PtY && PtY <= Math.max (Pt1Y, Pt2Y) + eps &&
        Math.min (Pt3Y, Pt4Y) - eps <= PtY && PtY <= Math.max (Pt3Y, Pt4Y) + eps)  return new Point2D.Double (PtX, PtY);

    return null;
  }

  /**
   * Converts the outline of GeoArea, with curves flattened to the given tolerance, into a
   * polygon-only shape in the container's reference system.
   */
  public CGeoShape FlattenArea (Area GeoArea, double Flatness)
  {
    CGeoShape  GeoShape;
    Vector     Shapes;
    int        idx, len;

    Shapes = AreaToShapes (GeoArea, Flatness);

    GeoShape = new CGeoShape (EPSG_CRS);

    for (idx = 0, len = Shapes.size(); idx < len; idx++)
    {
      GeoShape.Add ((CPolygon) Shapes.elementAt(idx));
    }

    return GeoShape;
  }

  /**
   * FlipStr carries the axis-flip flag in both directions. Its text is read as a boolean, where
   * only "true" in any case is true. After the dialog is closed with status 1 it is rewritten as
   * "true" or "false", and the chosen file name is returned. Any other close status returns null
   * and leaves FlipStr unchanged.
   */
  public String GetFileName (IModuleContainer ModCon, String Preset, CStringBox FlipStr)
  {
    CDlgImportFile                  DlgImport;

    DlgImport = new CDlgImportFile (ModCon, "Import Datei ausw\u00e4hlen", Preset,
                                    Boolean.parseBoolean (FlipStr.Text));

    DlgImport.setVisible (true);
    if (DlgImport.GetCloseStatus () == 1)
    {
      FlipStr.Text = DlgImport.GetFlipState () ?
                     Boolean.TRUE.toString () : Boolean.FALSE.toString ();

      return DlgImport.GetSelectedFileName ();
    }

    return null;
  }

  /**
   * CurNode is a ring or line element whose first child element holds the coordinates. Reads
   * either gml:posList (values alternating x and y) or gml:coordinates (space-separated "x,y"
   * tuples). Returns {xs, ys}, swapped when FlipAxis is set, or null when no pairs were read. A
   * non-null Envelope receives the min/max box in the same output axis order.
   */
  private double[][] GetGmlPosList (org.w3c.dom.Node CurNode, CRect Envelope,
                                    boolean FlipAxis)
  {
    ArrayList   PosX, PosY;
    String      PosList, NodeName, Coords, Pos;
    double[]    ListX, ListY;
    double[][]  List;
    double      Value, MinX, MinY, MaxX, MaxY;
    boolean     IsX;
    int         start, idx, len, idx1, idx2, idx3;


    List = null;
    PosX = new ArrayList ();
    PosY = new ArrayList ();
    Coords = PosList = null;

    CurNode = GetFirstChildElement (CurNode);
    NodeName = CurNode.getNodeName ();
    if (NodeName.compareTo ("gml:posList") == 0)
    {
      // The appended space ends the last token. Tokens are separated by single spaces: one leading
      // space is skipped, and scanning stops at the first empty token, for example where two
      // spaces meet.
      PosList = CurNode.getTextContent() + " ";

      IsX = true;
      // IsX starts true and is toggled before each token, so the first token goes to X, the second
      // to Y, and so on. For example, "1 2 3 4" gives X = 1,3 and Y = 2,4.
      for (start = PosList.charAt(0) == ' ' ? 1 : 0, idx1 = start;
           (idx2 = PosList.indexOf (' ', idx1)) > idx1; idx1 = ++idx2)
      if (IsX = !IsX)     PosY.add (PosList.substring(idx1, idx2));
      else                PosX.add (PosList.substring(idx1, idx2));
    }

    if (NodeName.compareTo ("gml:coordinates") == 0)
    {
      Coords = CurNode.getTextContent() + " ";

      for (start = Coords.charAt(0) == ' ' ? 1 : 0, idx1 = start;
           (idx2 = Coords.indexOf (' ', idx1)) > idx1; idx1 = ++idx2)
      {
        Pos = Coords.substring (idx1, idx2);
        // Tuples without a comma, or starting with one, are skipped. Everything after the first
        // comma is taken as Y.
        if ((idx3 = Pos.indexOf (',')) > 0)
        {
          PosX.add (Pos.substring (0, idx3));
          PosY.add (Pos.substring (++idx3));
        }
      }
    }

    // An odd number of posList values leaves X and Y unequal in count, and the method then returns
    // null.
    if ((len = PosX.size ()) > 0 && len == PosY.size ())
    {
      ListX = new double[len];
      ListY = new double[len];

      if (Envelope != null)
      {
        MinY = MinX = Double.MAX_VALUE;
        MaxY = MaxX = -Double.MAX_VALUE;

        for (idx = 0; idx < len; idx++)
        {
          Value = Double.parseDouble ((String) PosX.get(idx));
          if (Value < MinX)  MinX = Value;
          if (Value > MaxX)  MaxX = Value;
          ListX[idx] = Value;

          Value = Double.parseDouble ((String) PosY.get(idx));
          if (Value < MinY)  MinY = Value;
          if (Value > MaxY)  MaxY = Value;
          ListY[idx] = Value;
        }
        // The Envelope follows the returned axis order, so its X bounds come from the Y values
        // when flipping.
        if (FlipAxis)
        {
          Envelope.Pt1X = MinY;
          Envelope.Pt1Y = MinX;

          Envelope.Pt2X = MaxY;
          Envelope.Pt2Y = MaxX;
        }
        else
        {
          Envelope.Pt1X = MinX;
          Envelope.Pt1Y = MinY;

          Envelope.Pt2X = MaxX;
          Envelope.Pt2Y = MaxY;
        }
      }
      else
      for (idx = 0; idx < len; idx++)
      {
        ListX[idx] = Double.parseDouble ((String) PosX.get(idx));
        ListY[idx] = Double.parseDouble ((String) PosY.get(idx));
      }

      // The zero-length rows are placeholders, replaced at once by the parsed arrays.
      List = new double[2][0];
      if (FlipAxis)
      {
        List[0] = ListY;
        List[1] = ListX;
      }
      else
      {
        List[0] = ListX;
        List[1] = ListY;
      }
    }

    return List;
  }

  /**
   * Dispatches on the node name and appends what it finds to GeoShape. Multi-surface and
   * multi-polygon members become CPolygons with holes, multi-curve and multi-line-string members
   * become CLines, and multi-point members and a single gml:Point become CPoints. Any other node,
   * such as whitespace text or a single gml:Polygon, adds nothing.
   */
  public void ReadGeoGml (CGeoShape GeoShape, org.w3c.dom.Node GmlNode, 
                          boolean FlipAxis)
  {
    org.w3c.dom.NodeList  Forms, Rings;
    org.w3c.dom.Node      CurNode, Exter;
    CPoint                Point;
    CRect                 Envelope, IBBoxes[];
    double[][]            PosList, InteriorX, InteriorY;
    double[]              ExteriorX, ExteriorY;
    ArrayList             Inter;
    String                NodeName;
    int                   frm, cnt, rng, max, HoleCount;


    CurNode = GmlNode;
    NodeName = CurNode.getNodeName ();
    
    if (NodeName.compareTo ("gml:MultiSurface") == 0 ||
        NodeName.compareTo ("gml:MultiPolygon") == 0)
    {
      Forms = CurNode.getChildNodes ();
      for (frm = 0, cnt = Forms.getLength(); frm < cnt; frm++)
      {
        CurNode = Forms.item (frm);
        NodeName = CurNode.getNodeName ();

        if (NodeName.compareTo ("gml:surfaceMember") == 0 ||
            NodeName.compareTo ("gml:polygonMember") == 0)
        {
          CurNode = GetFirstChildElement (CurNode);
          
          NodeName = CurNode.getNodeName ();
          if (NodeName.compareTo ("gml:Polygon") == 0)
          {
            ExteriorX = ExteriorY = null;
            InteriorX = InteriorY = null;
            IBBoxes = null;
            Inter = new ArrayList ();
            Envelope = new CRect ();

            Rings = CurNode.getChildNodes ();

            // If a polygon has several exterior elements, the last one is used.
            Exter = null;
            for (rng = 0, max = Rings.getLength(); rng < max; rng++)
            {
              CurNode = Rings.item (rng);
              NodeName = CurNode.getNodeName ();

              if (NodeName.compareTo ("gml:exterior") == 0 ||
                  NodeName.compareTo ("gml:outerBoundaryIs") == 0)
              {
                Exter = CurNode;
              }
              else
              if (NodeName.compareTo ("gml:interior") == 0 ||
                  NodeName.compareTo ("gml:innerBoundaryIs") == 0)
              {
                Inter.add (CurNode);
              }
            }

            // A polygon whose exterior has no readable coordinates is dropped with its holes.
            // Envelope is filled here as the polygon's box.
            if (Exter != null && (PosList = GetGmlPosList
                                   (GetFirstChildElement(Exter), Envelope, FlipAxis)) != null)
            {
              ExteriorX = PosList[0];
              ExteriorY = PosList[1];

              if ((HoleCount = Inter.size()) > 0)
              {
                IBBoxes = new CRect[HoleCount];
                InteriorX = new double[HoleCount][0];
                InteriorY = new double[HoleCount][0];
                for (rng = 0; rng < HoleCount; rng++)
                {
                  CurNode = (org.w3c.dom.Node) Inter.get (rng);

                  // Each hole gets its own box in IBBoxes. It is created here, before the
                  // coordinates are read.
                  if ((PosList = GetGmlPosList (GetFirstChildElement(CurNode),
                                                IBBoxes[rng] = new CRect (), FlipAxis)) != null)
                  {
                    InteriorX[rng] = PosList[0];
                    InteriorY[rng] = PosList[1];
                  }
                }
              }

              GeoShape.Add (new CPolygon (ExteriorX, ExteriorY,
                                          InteriorX, InteriorY,
                                          IBBoxes, Envelope));
            }
          }
        }
      }
    }
    else
    if (NodeName.compareTo ("gml:MultiCurve") == 0 ||
        NodeName.compareTo ("gml:MultiLineString") == 0)
    {
      Forms = CurNode.getChildNodes ();
      for (frm = 0, cnt = Forms.getLength(); frm < cnt; frm++)
      {
        CurNode = Forms.item (frm);
        NodeName = CurNode.getNodeName ();

        if (NodeName.compareTo ("gml:curveMember") == 0 ||
            NodeName.compareTo ("gml:lineStringMember") == 0)
        {
          Envelope = new CRect ();

          CurNode = GetFirstChildElement (CurNode);
          
          NodeName = CurNode.getNodeName ();
          // A gml:Curve is one level deeper: for example
          // curveMember/Curve/segments/LineStringSegment/posList. The second step down reaches the
          // segment, whose first child GetGmlPosList then reads. A plain gml:LineString is passed
          // on directly.
          if (NodeName.compareTo ("gml:Curve") == 0)
          {
            CurNode = GetFirstChildElement (CurNode);
            NodeName = CurNode.getNodeName ();
          }
          
          if (NodeName.compareTo ("gml:LineString") != 0)
          {
            CurNode = GetFirstChildElement (CurNode);
          }
          
          if ((PosList = GetGmlPosList (CurNode, Envelope, FlipAxis)) != null)
            GeoShape.Add (new CLine (PosList[0], PosList[1], Envelope));
        }
      }
    }
    else
    if (NodeName.compareTo ("gml:MultiPoint") == 0)
    {
      Forms = CurNode.getChildNodes ();
      for (frm = 0, cnt = Forms.getLength(); frm < cnt; frm++)
      {
        CurNode = Forms.item (frm);
        NodeName = CurNode.getNodeName ();

        if (NodeName.compareTo ("gml:pointMember") == 0)
        {
          CurNode = GetFirstChildElement (CurNode);
          
          NodeName = CurNode.getNodeName ();
          // Members that are not a gml:Point, or whose gml:pos is missing, are skipped.
          if (NodeName.compareTo ("gml:Point") == 0 &&
              (Point = GetPoint(CurNode, FlipAxis)) != null)
            GeoShape.Add (Point);
        }
      }
    }
    else
    if (NodeName.compareTo ("gml:Point") == 0)
    {
      if ((Point = GetPoint(CurNode, FlipAxis)) != null)
        GeoShape.Add (Point);
    }
  }

  /**
   * Expects gml:pos as the first child element. The text is trimmed and given a trailing space as
   * terminator. Fields 0 and 1 are read through Container.getTag, in reverse order when FlipAxis
   * is set. Returns null for any other child.
   */
  private CPoint   GetPoint    (org.w3c.dom.Node PtNode, boolean FlipAxis)
  {
    double  PosX, PosY;
    String  Prop;

    
    PtNode = GetFirstChildElement (PtNode);
    
    if (PtNode.getNodeName ().compareTo ("gml:pos") == 0)
    {
      Prop = PtNode.getTextContent().trim() + " ";
      if (FlipAxis)
      {
        PosX = Double.parseDouble (Container.getTag (1, Prop, ' '));
        PosY = Double.parseDouble (Container.getTag (0, Prop, ' '));
      }
      else
      {
        PosX = Double.parseDouble (Container.getTag (0, Prop, ' '));
        PosY = Double.parseDouble (Container.getTag (1, Prop, ' '));
      }

      return new CPoint (PosX, PosY);
    }
    return null;
  }

  /**
   * Scans the direct children for gml:boundedBy whose first child element is gml:Envelope with a
   * srsName attribute. The value is lower-cased and the integer after "epsg:" is parsed. For
   * example, "EPSG:25832" gives 25832. A form such as "urn:ogc:def:crs:EPSG::25832" leaves
   * ":25832" after the match; that fails to parse, the error is swallowed and the scan moves on.
   */
  public int GetElementEPSG (org.w3c.dom.Node ElementRoot) throws Exception
  {
    org.w3c.dom.Node           Top, Bottom, Srs;
    org.w3c.dom.NodeList       Tops;
    String                     SrsName;
    int                        idx, len, NumIdx, EPSG = 0;


    for (Tops = ElementRoot.getChildNodes (), idx = 0, len = Tops.getLength ();
         idx < len; idx++)
    if ((Top = Tops.item (idx)).getNodeName ().compareTo ("gml:boundedBy") == 0 &&
        (Bottom = CBlender.GetFirstChildElement (Top)) != null &&
         Bottom.getNodeName ().compareTo ("gml:Envelope") == 0 &&
         (Srs = Bottom.getAttributes().getNamedItem ("srsName")) != null)
    {
      try
      {
        SrsName = Srs.getNodeValue().toLowerCase ();
        if ((NumIdx = SrsName.indexOf("epsg:")) >= 0)
        {
          EPSG = Integer.parseInt (SrsName.substring (NumIdx + 5));
        }
      }
      catch (Exception ex)
      {
      }

      // The first envelope with a positive code wins.
      if (EPSG > 0)  return EPSG;
    }

    // Reached only when no envelope gave a positive code. The exception tells callers that the
    // element has no usable reference system.
    if (EPSG <= 0)
    {
      throw new Exception ("GetElementEPSG: srsName Attribute in Envelope tag not found or not valid.");
    }

    return EPSG;
  }

  /**
   * Builds the shape in the element's own reference system from all direct children. Children that
   * are not geometry are ignored by ReadGeoGml's name dispatch. Returns null when no EPSG code is
   * found, when parsing throws, or when the result is empty or has no box.
   */
  public CGeoShape GetElementShape (org.w3c.dom.Node ElementRoot, boolean FlipAxis)
  {
    CGeoShape  PartsShape, GeoShape = null;
    org.w3c.dom.NodeList  Children;
    int        idx, len;
    
    try
    {
      PartsShape = new CGeoShape (GetElementEPSG(ElementRoot));
      
      for (Children = ElementRoot.getChildNodes (), idx = 0, len = Children.getLength ();
           idx < len; idx++)
      {
        ReadGeoGml (PartsShape, Children.item(idx), FlipAxis);
      }
      if (!PartsShape.IsEmpty () && PartsShape.BBox != null)  GeoShape = PartsShape;
    }
    catch (Throwable ex)
    {
      ex.printStackTrace ();
    }
    
    return GeoShape;
  }

  /**
   * PtList holds the crossings of one diagonal, sorted so that each pair (entry, exit) spans the
   * inside of the polygon. Each chord scores its squared length times 2 - ((centerX -
   * midX)/halfWidth)^2, so a chord centred on the shape's middle counts double, and one at the box
   * edge counts single. For example, the chord (0,0)-(4,4) with center 2 and half-width 2 scores
   * 32 * 2 = 64, with label point (2,2).
   */
  private void FindTopScore (double[] TopLab, ArrayList PtList)
  {
    double[]    into, outof;
    double      cdx, cdy, score, cebo, midx;
    int         idx, max;


    for (idx = 1, max = PtList.size(); idx < max; idx += 2)
    {
      into = (double[]) PtList.get (idx - 1);
      outof = (double[]) PtList.get (idx);

      cdx = outof[0] - into[0];
      cdy = outof[1] - into[1];
      score = cdx * cdx + cdy * cdy;
      midx = 0.5 * (outof[0] + into[0]);
      cebo = (TopLab[3] - midx) / TopLab[4];
      score *= 2 - cebo * cebo;
      // Only a strictly higher score replaces the best chord, so on a tie the first chord found is
      // kept.
      if (TopLab[2] < score)
      {
        TopLab[0] = midx;
        TopLab[1] = 0.5 * (outof[1] + into[1]);
        TopLab[2] = score;
      }
    }
  }

  /**
   * Intersects both diagonals of the polygon's box with every ring segment. The ascending diagonal
   * runs from (minX,minY) to (maxX,maxY) and the descending one from (minX,maxY) to (maxX,minY).
   * Sorting the crossings by x pairs them into chords inside the polygon, and FindTopScore keeps
   * the best chord in TopLab. A box of zero width or height is skipped.
   */
  private void ExplorePart (double[] TopLab, CPolygon Polygon, Comparator ArraySort)
  {
    ArrayList   DiagUp, DiagDn;
    double[]    SegX, SegY;
    double      DuX1, DuY1, DuX2, DuY2, DdX1, DdY1, DdX2, DdY2,
                DudX, DudY, DuXY, DddX, DddY, DdXY,
                X1, Y1, X2, Y2, SedX, SedY, SeXY, SX, SY, Deno;
    boolean     InX, InY;
    int         ix1, ix2, inlen, len, inx;


    DuX1 = DuY1 = DuX2 = DuY2 =
    DdX1 = DdY1 = DdX2 = DdY2 = 0;

    if (Polygon.BBox != null)
    {
      // Du holds the ascending diagonal and Dd the descending one, each as a pair of points
      // (X1,Y1) and (X2,Y2).
      DdX1 = DuX1 = Polygon.BBox.Pt1X;
      DdY2 = DuY1 = Polygon.BBox.Pt1Y;
      DdX2 = DuX2 = Polygon.BBox.Pt2X;
      DdY1 = DuY2 = Polygon.BBox.Pt2Y;
      if (DuX1 == DuX2 || DuY1 == DuY2)  return;
    }
    DiagUp = new ArrayList ();
    DiagDn = new ArrayList ();
    // Direction and cross term of each diagonal, the same line form IntersectLines uses. The
    // descending diagonal has the same width and the opposite height.
    DudX = DuX2 - DuX1;
    DudY = DuY2 - DuY1;
    DuXY = DuX1 * DuY2 - DuY1 * DuX2;
    DddX = DudX;
    DddY = -DudY;
    DdXY = DdX1 * DdY2 - DdY1 * DdX2;


    SegX = Polygon.ExternX;
    SegY = Polygon.ExternY;

    for (ix1 = 0, ix2 = 1, len = SegX.length-1; ix1 < len; ix1++, ix2++)
    {
      X1 = SegX[ix1];
      Y1 = SegY[ix1];
      X2 = SegX[ix2];
      Y2 = SegY[ix2];

      // Same line form for the current segment, so each crossing below is a 2x2 solve.
      SedX = X2 - X1;
      SedY = Y2 - Y1;
      SeXY = X1 * Y2 - Y1 * X2;

      // A diagonal that passes exactly through a bbox corner vertex is recorded once, from the
      // segment that starts there, so the adjoining segments do not report the same crossing twice
      // through the intersection formula.
      if ((X1 == DuX1 && Y1 == DuY1) || (X1 == DuX2 && Y1 == DuY2))
      {
        DiagUp.add (new double[] {X1, Y1});
      }
      else
      if ((X2 == DuX1 && Y2 == DuY1) || (X2 == DuX2 && Y2 == DuY2))
      {
        // recorded by the segment that starts at this corner
      }
      else
      {
        // A zero determinant means the segment is parallel to the diagonal and is skipped. Only
        // the segment's range is checked: a point on a segment inside the polygon's box also lies
        // within the diagonal's extent.
        if ((Deno = DudX * SedY - DudY * SedX) != 0)
        {
          SX = (DudX * SeXY - SedX * DuXY) / Deno;
          SY = (DudY * SeXY - SedY * DuXY) / Deno;

          InX = X1 < X2? (X1 <= SX && SX <= X2) : (X2 <= SX && SX <= X1);
          InY = Y1 < Y2? (Y1 <= SY && SY <= Y2) : (Y2 <= SY && SY <= Y1);

          if (InX && InY)   DiagUp.add (new double[] {SX, SY});
        }
      }

      if ((X1 == DdX1 && Y1 == DdY1) || (X1 == DdX2 && Y1 == DdY2))
      {
        DiagDn.add (new double[] {X1, Y1});
      }
      else
      if ((X2 == DdX1 && Y2 == DdY1) || (X2 == DdX2 && Y2 == DdY2))
      {
        // recorded by the segment that starts at this corner
      }
      else
      {
        if ((Deno = DddX * SedY - DddY * SedX) != 0)
        {
          SX = (DddX * SeXY - SedX * DdXY) / Deno;
          SY = (DddY * SeXY - SedY * DdXY) / Deno;

          InX = X1 < X2? (X1 <= SX && SX <= X2) : (X2 <= SX && SX <= X1);
          InY = Y1 < Y2? (Y1 <= SY && SY <= Y2) : (Y2 <= SY && SY <= Y1);

          if (InX && InY)   DiagDn.add (new double[] {SX, SY});
        }
      }
    }

    // Hole segments add crossings as well, so chords end at hole boundaries and a label is not
    // placed inside a hole.
    if (Polygon.InternX != null && Polygon.InternY != null)
    for (inx = 0, inlen = Polygon.InternX.length; inx < inlen; inx++)
    {
      SegX = Polygon.InternX[inx];
      SegY = Polygon.InternY[inx];

      for (ix1 = 0, ix2 = 1, len = SegX.length-1; ix1 < len; ix1++, ix2++)
      {
        X1 = SegX[ix1];
        Y1 = SegY[ix1];
        X2 = SegX[ix2];
        Y2 = SegY[ix2];

        SedX = X2 - X1;
        SedY = Y2 - Y1;
        SeXY = X1 * Y2 - Y1 * X2;

        if ((Deno = DudX * SedY - DudY * SedX) != 0)
        {
          SX = (DudX * SeXY - SedX * DuXY) / Deno;
          SY = (DudY * SeXY - SedY * DuXY) / Deno;

          InX = X1 < X2? (X1 <= SX && SX <= X2) : (X2 <= SX && SX <= X1);
          InY = Y1 < Y2? (Y1 <= SY && SY <= Y2) : (Y2 <= SY && SY <= Y1);

          if (InX && InY)   DiagUp.add (new double[] {SX, SY});
        }

        if ((Deno = DddX * SedY - DddY * SedX) != 0)
        {
          SX = (DddX * SeXY - SedX * DdXY) / Deno;
          SY = (DddY * SeXY - SedY * DdXY) / Deno;

          InX = X1 < X2? (X1 <= SX && SX <= X2) : (X2 <= SX && SX <= X1);
          InY = Y1 < Y2? (Y1 <= SY && SY <= Y2) : (Y2 <= SY && SY <= Y1);

          if (InX && InY)   DiagDn.add (new double[] {SX, SY});
        }
      }
    }

    // An odd count, for example from a diagonal that only touches a vertex, cannot be paired into
    // chords. That diagonal is then skipped with a message.
    if (DiagUp.size () % 2 != 0)
    {
      System.out.println ("ExplorePart ascending diagonal crossings not even.");
    }
    else
    {
      // Sorting by x also orders the points along the diagonal, because the diagonal is neither
      // vertical nor horizontal after the zero-size check above.
      DiagUp.sort (ArraySort);
      FindTopScore (TopLab, DiagUp);
    }

    if (DiagDn.size () % 2 != 0)
    {
      System.out.println ("ExplorePart descending diagonal crossings not even.");
    }
    else
    {
      DiagDn.sort (ArraySort);
      FindTopScore (TopLab, DiagDn);
    }
  }

  /**
   * Returns the midpoint of the best-scoring inside chord over all polygons of the shape, or null
   * when there is none. Null is also returned when the box center x is exactly 0 or an exception
   * is thrown. Lines and points are not considered.
   */
  public CPoint GetShapesLabelPoint (CGeoShape GeoShape)
  {
    double[]           TopLab;
    Comparator<double[]> ArraySort;
    int                idx, len;


    // Indices 3 and 4 come from the whole shape's box, so every polygon part is weighted against
    // the same center.
    TopLab = new double[] {0, 0, 0, 0, 0};
    /* apply x0, y0, Bestlength, x0m, wdt2 */

    ArraySort = new Comparator<double[]> ()
    {
      @Override
      public int compare (double[] one, double[] other)
      {
        // Orders by ascending x. Equal x values return -1, never 0.
        if (one[0] > other[0])   return 1;
        else                     return -1;
      }
    };

    try
    {
      if (GeoShape.BBox != null)
      {
        TopLab[3] = (GeoShape.BBox.Pt2X + GeoShape.BBox.Pt1X)/2;
        if (TopLab[3] == 0)  return null;
        TopLab[4] = (GeoShape.BBox.Pt2X - GeoShape.BBox.Pt1X)/2;
      }

      for (idx = 0, len = GeoShape.Shapes.size (); idx < len; idx++)
      {
        ExplorePart (TopLab, (CPolygon) GeoShape.Shapes.elementAt(idx), ArraySort);
      }

      // A positive score means at least one chord was found.
      if (TopLab[2] > 0)
        return new CPoint (TopLab[0], TopLab[1]);
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }

    return null;
  }
                        
  
  /**
   * Accumulates snap results. Every CPointRef refers by index into the shared ListX/ListY lists,
   * and ListIdx is the next free index, kept equal to their size.
   */
  class RefList
  {
    public Vector    SnapPts = new Vector (16);
    public int       ListIdx = 0;
    public ArrayList ListX = new ArrayList ();
    public ArrayList ListY = new ArrayList ();
  }
    
  /**
   * Projects (PosX, PosY) onto the segment Prev-Last and clamps the parameter r to the endpoints.
   * The nearest point is recorded only if it falls inside Snap. For example, the segment
   * (0,0)-(10,0) with center (3,5) gives r = 30/100 = 0.3 and the point (3,0).
   */
  protected void FindEdgeSnap (double PosX, double PosY, CRect Snap, RefList RefMemo,
                               double PrevX, double PrevY, double LastX, double LastY)
  {
    double        DiffX, DiffY, l, NearX, NearY, r;


    DiffX = LastX - PrevX;
    DiffY = LastY - PrevY;
    l = DiffX * DiffX + DiffY * DiffY;
    // r is the position of the foot of the perpendicular along the segment: 0 at Prev and 1 at
    // Last.
    r = ((PosX - PrevX) * DiffX + (PosY - PrevY) * DiffY) / l;
    if (r <= 0)
    {
      NearX = PrevX; 
      NearY = PrevY; 
    }
    else
    if (r >= 1)
    {
      NearX = LastX; 
      NearY = LastY; 
    }
    else
    {
      NearX = PrevX + r * DiffX;
      NearY = PrevY + r * DiffY;
    }
    
    if (NearX >= Snap.Pt1X && NearX <= Snap.Pt2X &&
        NearY >= Snap.Pt1Y && NearY <= Snap.Pt2Y)
    {
      RefMemo.ListX.add (NearX);
      RefMemo.ListY.add (NearY);

      RefMemo.SnapPts.add (new CPointRef (null, RefMemo.ListX, RefMemo.ListY,
                                          RefMemo.ListIdx++, -1, false));
    }
  }

  /**
   * Collects every vertex inside the Snap rectangle from shapes, rings and lines whose boxes
   * intersect it, and every point geometry inside it. With EdgeSnap, for a segment whose end
   * vertex lies outside the box, it also adds the nearest point to the box center. Returns
   * CPointRefs in the order found; a vertex shared by two shapes appears twice. If an exception
   * occurs, the points collected so far are returned.
   */
  public Vector FindSnapPoints (CRect Snap, Vector SnapGeometry, boolean EdgeSnap)
  {
    RefList         RefMemo;
    CGeoShape       Shape;
    CPolygon        Poly;
    CLine           Line;
    CPoint          Pt;
    double[]        PtsX, PtsY;
    double          PosX, PosY, PtX, PtY, PvX, PvY;
    Vector          Pts;
    ArrayList       ListX, ListY;
    int             gdx, idx, pix, iix, max, len, end, cnt;


    RefMemo = new RefList ();

    Pts = RefMemo.SnapPts;
    ListX = RefMemo.ListX;
    ListY = RefMemo.ListY;
    
    try
    {
      // The previous vertex is used only when pix > 0, so it never links the last vertex of one
      // ring to the first vertex of the next.
      PvX = PvY = 0;
      // The box center is the reference point for edge snapping.
      PosX = 0.5 * (Snap.Pt1X + Snap.Pt2X);
      PosY = 0.5 * (Snap.Pt1Y + Snap.Pt2Y);

      for (gdx = 0, max = SnapGeometry.size(); gdx < max; gdx++)
      if ((Shape = (CGeoShape) SnapGeometry.get(gdx)).BBox != null &&
          Shape.BBox.Intersects (Snap))
      {
        for (idx = 0, len = Shape.Shapes.size (); idx < len; idx++)
        {
          Poly = (CPolygon) Shape.Shapes.get (idx);
          // Per-polygon and per-hole boxes skip rings that cannot reach the snap box. Every
          // polygon must therefore have a BBox, and every hole an entry in IBBoxes.
          if (Poly.BBox.Intersects (Snap))
          {
            for (PtsX = Poly.ExternX, PtsY = Poly.ExternY, pix = 0, end = PtsX.length;
                 pix < end; pix++)
            {
              PtX = PtsX[pix];
              PtY = PtsY[pix];
              if (PtX >= Snap.Pt1X && PtX  <= Snap.Pt2X &&
                  PtY >= Snap.Pt1Y && PtY <= Snap.Pt2Y)
              {
                ListX.add (PtX);
                ListY.add (PtY);

                Pts.add (new CPointRef (null, ListX, ListY, RefMemo.ListIdx++, -1, false));
              }
              else 
              if (EdgeSnap && pix > 0)
                FindEdgeSnap (PosX, PosY, Snap, RefMemo, PvX, PvY, PtX, PtY);

              PvX = PtX;
              PvY = PtY;
            }

            if (Poly.InternX != null && Poly.InternY != null)
            for (iix = 0, cnt = Poly.InternX.length; iix < cnt; iix++)
            if (Poly.IBBoxes[iix].Intersects (Snap))
            {
              for (PtsX = Poly.InternX[iix], PtsY = Poly.InternY[iix], pix = 0, end = PtsX.length;
                   pix < end; pix++)
              {
                PtX = PtsX[pix];
                PtY = PtsY[pix];
                if (PtX >= Snap.Pt1X && PtX  <= Snap.Pt2X &&
                    PtY >= Snap.Pt1Y && PtY <= Snap.Pt2Y)
                {
                  ListX.add (PtX);
                  ListY.add (PtY);

                  Pts.add (new CPointRef (null, ListX, ListY, RefMemo.ListIdx++, -1, false));
                }
              else 
              if (EdgeSnap && pix > 0)
                FindEdgeSnap (PosX, PosY, Snap, RefMemo, PvX, PvY, PtX, PtY);

              PvX = PtX;
              PvY = PtY;
              }
            }
          }
        }

        for (idx = 0, len = Shape.Lines.size (); idx < len; idx++)
        if ((Line = (CLine)Shape.Lines.get(idx)).BBox.Intersects (Snap))
        {
          for (PtsX = Line.PosX, PtsY = Line.PosY, pix = 0, end = PtsX.length;
               pix < end; pix++)
          {
            PtX = PtsX[pix];
            PtY = PtsY[pix];
            if (PtX >= Snap.Pt1X && PtX <= Snap.Pt2X &&
                PtY >= Snap.Pt1Y && PtY <= Snap.Pt2Y)
            {
              ListX.add (PtX);
              ListY.add (PtY);

              Pts.add (new CPointRef (null, ListX, ListY, RefMemo.ListIdx++, -1, false));
            }
            else 
            if (EdgeSnap && pix > 0)
              FindEdgeSnap (PosX, PosY, Snap, RefMemo, PvX, PvY, PtX, PtY);

            PvX = PtX;
            PvY = PtY;
          }
        }

        for (idx = 0, len = Shape.Points.size (); idx < len; idx++)
        {
          PtX = (Pt = (CPoint) Shape.Points.get(idx)).PosX;
          PtY = Pt.PosY;
          if (PtX >= Snap.Pt1X && PtX  <= Snap.Pt2X &&
              PtY >= Snap.Pt1Y && PtY <= Snap.Pt2Y)
          {
            ListX.add (PtX);
            ListY.add (PtY);

            Pts.add (new CPointRef (null, ListX, ListY, RefMemo.ListIdx++, -1, false));
          }
        }
      }
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
    return Pts;
  }

  /**
   * Each polygon becomes its exterior Area minus the union of its holes, and the polygons are then
   * unioned. Accepts CPolygon or CDynPolygon elements. An empty vector gives an empty Area.
   */
  public Area ShapesToArea (Vector PolygonShapes)
  {
    Object     Poly;
    CPolygon   Polygon;
    Area       ShapeArea, Actual;
    Path2D        Outer, Holes;
    int        idx, len, inx, inlen;


    ShapeArea = new Area ();
                                       
    // Both paths are reused for each polygon and are reset before being refilled.
    Outer = new Path2D.Double (WindingRule);
    Holes = new Path2D.Double (WindingRule);
    for (idx = 0, len = PolygonShapes.size(); idx < len; idx++)
    {
      Poly = PolygonShapes.elementAt (idx);

      Polygon = Poly instanceof CPolygon ? (CPolygon) Poly :
                                           ((CDynPolygon) Poly).GetPolygon ();
    
    // == Einsen...
      Outer.reset (); 
      RingPath (Outer, Polygon.ExternX, Polygon.ExternY);
      Actual = new Area (Outer);

    // == Nullen...
      if (Polygon.InternX != null && Polygon.InternY != null)
      {
        Holes.reset ();
        // All hole rings go into one path as separate subpaths. Under the non-zero rule
        // overlapping holes form their union, which is subtracted in one step.
        for (inx = 0, inlen = Polygon.InternX.length; inx < inlen; inx++)
        {
          RingPath (Holes, Polygon.InternX[inx], Polygon.InternY[inx]);
        }
        Actual.subtract (new Area (Holes));
      }

      // The first polygon's area is used as is, so no union with an empty area is needed.
      if (idx == 0)  ShapeArea = Actual;
      else           ShapeArea.add (Actual);
    }

    return ShapeArea;
  }

  /**
   * Ring input must be closed, with its last point repeating the first. That duplicate is left out
   * because closePath returns to the start. Fewer than three distinct points gives an empty path
   * and a message. For example, a triangle given as 4 points passes with len = 3.
   */
  public Path2D RingPath (double[] PtsX, double[] PtsY)
  {
    Path2D        Ring;
    int           idx, len;


    Ring = new Path2D.Double (WindingRule, len = PtsX.length);
    
    if (--len < 3)    
    {
      System.out.println ("RingPath Error: not enough base points.");
    }
    else
    {
      Ring.moveTo (PtsX[0], PtsY[0]);
      for (idx = 1; idx < len; idx++)
      {
        Ring.lineTo (PtsX[idx], PtsY[idx]);
      }
      Ring.closePath ();
    }

    return Ring;
  }

  /**
   * Appends one more closed subpath to Ring and does not check the point count. ShapesToArea
   * relies on this to collect several hole rings in one path.
   */
  public void RingPath (Path2D Ring, double[] PtsX, double[] PtsY)
  {
    int           idx, len;

    
    Ring.moveTo (PtsX[0], PtsY[0]);
    
    for (idx = 1, len = PtsX.length-1; idx < len; idx++)
    {
      Ring.lineTo (PtsX[idx], PtsY[idx]);
    }
      
    Ring.closePath ();
  }

  /**
   * Maps world coordinates to pixels as x' = (x - OrigX) * UnitX and y' = (OrigY - y) * UnitY,
   * which inverts y so that larger y lies higher. Adding 0.5 before the int cast rounds to the
   * nearest pixel for results of at least -0.5. For example, x = 105, OrigX = 100 and UnitX = 2
   * give 10.5 + 0.5, which is pixel 11.
   */
  public void WndProjPath (Path2D Path, boolean DoClose, double OrigX,
                           double OrigY, double UnitX, double UnitY,
                           double[] PtsX, double[] PtsY)
  {
    int            PtX, PtY, idx, len;


    if (PtsX.length != PtsY.length)
    {
      System.out.println ("WndProjPath error: unbalanced axis (" + PtsX.length + " != " + PtsY.length + ").");
    }
    else
    {
      if ((len = PtsX.length) > 0)
      {
        // When closing, the duplicate end point is dropped and rings with fewer than three
        // distinct points add nothing. Open paths use every point.
        if (DoClose && --len < 3)  return;

        PtX = (int) ((PtsX[0] - OrigX) * UnitX + 0.5);
        PtY = (int) ((OrigY - PtsY[0]) * UnitY + 0.5);
        Path.moveTo (PtX, PtY);

        for (idx = 1; idx < len; idx++)
        {
          PtX = (int) ((PtsX[idx] - OrigX) * UnitX + 0.5);
          PtY = (int) ((OrigY - PtsY[idx]) * UnitY + 0.5);
          Path.lineTo (PtX, PtY);
        }

        if (DoClose)  Path.closePath ();
      }
    }
  }

  /**
   * Recovers origin and unit from the scale and translation of Trans, so shear and rotation are
   * not applied. With this derivation, (x - OrigX) * UnitX equals scaleX * x + translateX, and
   * likewise for y. For example, scaleX = 2 and translateX = -200 give OrigX = 100. Arrays of
   * unequal length return empty rows.
   */
  public int[][] WndProj (AffineTransform Trans, double[] PtsX, double[] PtsY)
  {
    int[]          PPtsX, PPtsY;
    double         UnitX, UnitY, OrigX, OrigY;
    int[][]        Proj;
    int            idx, Len;


    Proj = new int[2][0];

    UnitX = Trans.getScaleX();
    UnitY = -Trans.getScaleY();
    OrigX = -Trans.getTranslateX ()/UnitX;
    OrigY = Trans.getTranslateY ()/UnitY;

    if (PtsX.length != PtsY.length)
    {
      System.out.println ("WndProj error: unbalanced axis (" + PtsX.length + " != " + PtsY.length + ").");
    }
    else
    {
      Len = PtsX.length;

      PPtsX = new int[Len];
      PPtsY = new int[Len];

      for (idx = 0; idx < Len; idx++)
      {
        PPtsX[idx] = (int) ((PtsX[idx] - OrigX) * UnitX + 0.5);
        PPtsY[idx] = (int) ((OrigY - PtsY[idx]) * UnitY + 0.5);
      }

      Proj[0] = PPtsX;
      Proj[1] = PPtsY;
    }

    return Proj;
  }

  /**
   * Splits a flattened path into closed rings, each a CPartEntry with its own bounding box. A
   * LINETO within MinDist of the previous point on both axes is dropped; for example, (0.0005,
   * 0.0009) after (0,0) is discarded. A ring is kept only if its closing index reaches MinSize.
   * Trailing points without a close are added as a last part whatever their count.
   */
  public Vector GetPartList (PathIterator Iter, int MinSize)
  {
    CRect          Box;
    double         PPnt[], PtX, PtY, ListX[], ListY[];
    Vector         Parts, ListX1, ListY1;
    int            Seg, idx, len, ListLast;
    
    
    PPnt = new double[6];
    // Inverted extremes, so the first point sets every bound.
    Box = new CRect (Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
    ListX1 = new Vector ();
    ListY1 = new Vector ();
    Parts = new Vector ();

    PtX = PtY = 0;
    while (!Iter.isDone ())
    {
      Seg = Iter.currentSegment (PPnt);

      // The iterator is advanced before the switch, so the continue statements below move on
      // rather than reading the same segment again.
      Iter.next ();
      switch (Seg)
      {
        // Flattened iterators yield only MOVETO, LINETO and CLOSE. MOVETO falls through to the
        // point-append code below.
        case PathIterator.SEG_LINETO :
             if (Math.abs (PtX - PPnt[0]) < MinDist &&
                 Math.abs (PtY - PPnt[1]) < MinDist)  continue;
             break;

        case PathIterator.SEG_CLOSE :
             // ListLast becomes -1 for an empty list, which then fails the MinSize test.
             if ((ListLast = ListX1.size ()-1) >= 0)
             {
               PPnt[0] = (double) ListX1.get (ListLast);
               PPnt[1] = (double) ListY1.get (ListLast);
               PtX = (double) ListX1.get (0);
               PtY = (double) ListY1.get (0);

               // A last point that nearly equals the first is moved onto it. Otherwise the first
               // point is appended, so each stored ring ends exactly where it starts.
               if (Math.abs (PtX - PPnt[0]) < MinDist &&
                   Math.abs (PtY - PPnt[1]) < MinDist)
               {
                 ListX1.set (ListLast, PtX);
                 ListY1.set (ListLast, PtY);
               }
               else
               {
                 ListX1.add (PtX);
                 ListY1.add (PtY);
                 ListLast++;
               }
             }

             // ListLast is the index of the closing point. With MinSize 3, a triangle A,B,C is
             // stored as A,B,C,A with index 3 and is kept, while a ring of two distinct points is
             // dropped.
             if (ListLast >= MinSize)
             {
               ListX = new double[ListX1.size()];
               ListY = new double[ListY1.size()];
               for (idx = 0, len = ListX.length; idx < len; idx++)
               {
                 ListX[idx] = (double) ListX1.get (idx);
                 ListY[idx] = (double) ListY1.get (idx);
               }
               Parts.add (new CPartEntry (ListX, ListY, Box));
             }
                                       
             ListX1.clear ();
             ListY1.clear ();
             // A new box object is created, because the previous one now belongs to the stored
             // CPartEntry.
             Box = new CRect (Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
             continue;                                               
      }

      PtX = PPnt[0];
      PtY = PPnt[1];

      if (PtX < Box.Pt1X)   Box.Pt1X = PtX;
      if (PtX > Box.Pt2X)   Box.Pt2X = PtX;
      if (PtY < Box.Pt1Y)   Box.Pt1Y = PtY;
      if (PtY > Box.Pt2Y)   Box.Pt2Y = PtY;

      ListX1.add (PtX);
      ListY1.add (PtY);
    }
    
    if (ListX1.size () > 0 && ListX1.size () == ListY1.size ())
    {
      ListX = new double[ListX1.size()];
      ListY = new double[ListY1.size()];
      for (idx = 0, len = ListX.length; idx < len; idx++)
      {
        ListX[idx] = (double) ListX1.get (idx);
        ListY[idx] = (double) ListY1.get (idx);
      }
      Parts.add (new CPartEntry (ListX, ListY, Box));
    }

    return Parts;
  }

  public Vector AreaToShapes (Area ShapeArea)
  {
    // Flattens with the default tolerance GeoFlatness.
    return AreaToShapes (ShapeArea.getPathIterator(null, GeoFlatness));
  }
  
  public Vector AreaToShapes (Area ShapeArea, double Flatness)
  {
    return AreaToShapes (ShapeArea.getPathIterator(null, Flatness));
  }
  
  /**
   * Rebuilds polygons with holes from flat rings. It repeatedly takes the part with the largest
   * box as the exterior and gathers the remaining parts that lie completely inside it as hole
   * candidates. From these it chooses holes largest first, and drops any candidate inside a chosen
   * hole; those stay in the part list and later become exteriors, such as an island inside a lake.
   * The loop ends when every part has been used.
   */
  private Vector AreaToShapes (PathIterator Iter)
  {
    Vector         CheckerList, SearchList, InternList, ShapeList, PartList;
    CPartEntry     Entry, Container, MaxiEntry;
    CRect          InternEnv[];
    Area           Checker;
    double         InternX[][], InternY[][], SpikeLen, SpikeArea;
    CPolygon       NextPoly;
    int            InternCount, idx, LastIdx, MaxiIdx,
                   SpikeCount, MinPoints;
    boolean        AppendPolygon;
    
    SpikeCount = 0;
    // With MinPoints 3, each ring needs at least three distinct vertices plus the closing point.
    MinPoints = 3;
    
    ShapeList = new Vector ();
    PartList = GetPartList (Iter, MinPoints);
                           
    while ((LastIdx = PartList.size()) > 0)
    {
      InternEnv = null;
      InternX = InternY = null;

      LastIdx--;                 // part with the largest box becomes the outer ring
      MaxiIdx = LastIdx;
      MaxiEntry = (CPartEntry) PartList.get(LastIdx);
      LastIdx--;

      for (idx = LastIdx; idx >= 0; idx--)
      if ((Entry = (CPartEntry) PartList.get(idx)).BoxArea > MaxiEntry.BoxArea)
      {
        MaxiIdx = idx;
        MaxiEntry = Entry;
      }

      Container = MaxiEntry;
      // Removing the exterior from the list means it is not tested against itself.
      PartList.remove (MaxiIdx);

      CheckerList = new Vector ();   // actual holes claimants
      // The box test is a cheap filter before the exact Area test. RingArea is cached on each
      // entry, so each ring is converted to an Area at most once across all iterations.
      for (idx = PartList.size()-1; idx >= 0; idx--)
      if (Container.Box.Intersects ((Entry = (CPartEntry) PartList.get(idx)).Box))
      {
        if (Container.RingArea == null)
        {
          Container.RingArea = new Area (RingPath(Container.PtsX, Container.PtsY));
        }
        if (Entry.RingArea == null)
        {
          Entry.RingArea = new Area (RingPath(Entry.PtsX, Entry.PtsY));
        }
        Checker = (Area) (Entry.RingArea.clone ());
        Checker.subtract (Container.RingArea);
        // The candidate lies completely inside the exterior when subtracting the exterior leaves
        // nothing.
        if (Checker.isEmpty ())  CheckerList.add (Entry);
      }
      SearchList = CheckerList;

      InternList = new Vector ();
      while ((LastIdx = SearchList.size()) > 0)
      {                               // consider most sensible holes for one part
        LastIdx--;
        MaxiIdx = LastIdx;
        MaxiEntry = (CPartEntry) SearchList.get(LastIdx);
        LastIdx--;

        for (idx = LastIdx; idx >= 0; idx--)
        if ((Entry = (CPartEntry) SearchList.get(idx)).BoxArea > MaxiEntry.BoxArea)
        {
          MaxiIdx = idx;
          MaxiEntry = Entry;
        }

        InternList.add (MaxiEntry);
        SearchList.remove (MaxiIdx);
        // Candidates inside the chosen hole are removed from the search only, not from PartList.
        // They are islands within that hole, and a later pass turns them into polygons of their
        // own.
        if (SearchList.size () > 0)
        {
          CheckerList = new Vector ();   // nested holes questionable
          for (idx = SearchList.size()-1; idx >= 0; idx--)
          if (MaxiEntry.Box.Intersects ((Entry = (CPartEntry) SearchList.get(idx)).Box))
          {
            if (MaxiEntry.RingArea == null)
            {
              MaxiEntry.RingArea = new Area (RingPath(MaxiEntry.PtsX, MaxiEntry.PtsY));
            }
            if (Entry.RingArea == null)
            {
              Entry.RingArea = new Area (RingPath(Entry.PtsX, Entry.PtsY));
            }
            Checker = (Area) (Entry.RingArea.clone ());
            Checker.subtract (MaxiEntry.RingArea);
            if (Checker.isEmpty ())  CheckerList.add (Entry);
          }
          SearchList.removeAll (CheckerList);
        }
      }

      if ((InternCount = InternList.size()) > 0)
      {
        InternEnv = new CRect[InternCount];
        InternX = new double[InternCount][0];
        InternY = new double[InternCount][0];
        for (idx = 0; idx < InternCount; idx++)
        {
          Entry = (CPartEntry) InternList.get(idx);
          InternEnv[idx] = Entry.Box;
          InternX[idx] = Entry.PtsX;
          InternY[idx] = Entry.PtsY;
          // Only the chosen holes leave PartList. Candidates rejected as islands are picked up
          // again in later passes.
          PartList.remove (Entry);
        }
        InternList = null;
      }

      NextPoly = new CPolygon (Container.PtsX, Container.PtsY, 
                               InternX, InternY, InternEnv, Container.Box); 
      AppendPolygon = true;

      // Polygons with holes are never filtered.
      if (FilterSpikes && InternX == null)
      {
        SpikeLen = GetLength (Container.PtsX, Container.PtsY);
        SpikeArea = GetArea (NextPoly);

        // Area divided by perimeter measures mean thickness. For example, a sliver 10 long and
        // 0.0001 wide gives 0.001 / 20 = 5e-5 and is dropped, while a unit square gives 1/4 = 0.25
        // and is kept.
        if (SpikeArea/SpikeLen < MinDist)
        {
          AppendPolygon = false;
          SpikeCount++;
        }
      }
      
      if (AppendPolygon)
      {
        ShapeList.add (NextPoly);
      }
    }
    
    if (SpikeCount > 0)
    {
      System.out.println ("AreaToShapes: " + SpikeCount + " Spikes removed.");
    }
    return ShapeList;
  }
}
