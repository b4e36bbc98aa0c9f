/*
 * Exercises CBlender's geometry functions on small hand-built shapes whose results can be worked
 * out by hand. The functions covered are reading features of viewer layers inside a map rectangle,
 * parsing GML with and without axis swap, length, area and buffering, and the round trip between
 * java.awt.geom.Area and polygons. Further tests cover label points, snap points, world-to-pixel
 * projection and segment intersection. The static helpers are also used by CDynTest.
 */
package AlraLin;

import static org.junit.Assert.*;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import RIS_View.CGeoShape;
import RIS_View.CLayerInfo;
import RIS_View.CLine;
import RIS_View.CPoint;
import RIS_View.CPolygon;
import RIS_View.CRect;
import RIS_View.CViewer;

public class CBlenderTest
{
  /**
   * JUnit 4 creates a new instance for each test method, so every test starts with a viewer that
   * has no layers.
   */
  private final CViewer  Viewer  = new CViewer(25832);
  private final CBlender Blender = new CBlender(Viewer);

  /**
   * Builds a closed ring of five vertices, with the first repeated at the end: (X1,Y1), (X2,Y1),
   * (X2,Y2), (X1,Y2). The box is correct only when X1 <= X2 and Y1 <= Y2.
   */
  static CPolygon Square(double X1, double Y1, double X2, double Y2)
  {
    return new CPolygon(new double[] {X1, X2, X2, X1, X1}, new double[] {Y1, Y1, Y2, Y2, Y1},
                        new CRect(X1, Y1, X2, Y2));
  }

  /**
   * The outer ring of Hole becomes the single interior ring, and its box becomes the one hole box.
   */
  static CPolygon WithHole(CPolygon Outer, CPolygon Hole)
  {
    return new CPolygon(Outer.ExternX, Outer.ExternY, new double[][] {Hole.ExternX},
                        new double[][] {Hole.ExternY}, new CRect[] {Hole.BBox}, Outer.BBox);
  }

  static CLine Line(double[] PosX, double[] PosY, double Buffer)
  {
    // The box is the min and max of the coordinates; an empty PosX or PosY throws
    // NoSuchElementException from getAsDouble.
    CLine Line = new CLine(PosX, PosY, new CRect(Arrays.stream(PosX).min().getAsDouble(),
                           Arrays.stream(PosY).min().getAsDouble(), Arrays.stream(PosX).max().getAsDouble(),
                           Arrays.stream(PosY).max().getAsDouble()));
    Line.Buffer = Buffer;
    return Line;
  }

  static void AssertBox(double X1, double Y1, double X2, double Y2, CRect Box)
  {
    // Compares Pt1X, Pt1Y, Pt2X and Pt2Y in that order, within 1e-9.
    assertArrayEquals(new double[] {X1, Y1, X2, Y2}, new double[] {Box.Pt1X, Box.Pt1Y, Box.Pt2X, Box.Pt2Y}, 1e-9);
  }

  private CGeoShape Shape(Object... Parts)
  {
    CGeoShape Shape = new CGeoShape(25832);
    // Any part that is neither a polygon nor a line is cast to CPoint, so another type throws
    // ClassCastException.
    for (Object Part : Parts)
      if (Part instanceof CPolygon)  Shape.Add((CPolygon) Part);
      else if (Part instanceof CLine)  Shape.Add((CLine) Part);
      else  Shape.Add((CPoint) Part);
    return Shape;
  }

  private double Area(Area Geo)
  {
    // Measures an Area by flattening its curves at GeoFlatness into polygons and summing their
    // areas.
    return Blender.GetArea(Blender.FlattenArea(Geo, CBlender.GeoFlatness));
  }

  @Test
  public void ReadGeometryCollectsTheShapesInTheMapRectangle()
  {
    Viewer.AddLayer(new CLayerInfo("Kataster", "haus", "Häuser", CBlender.TypeArea, true));
    Viewer.AddLayer(new CLayerInfo("Netz", "weg", "Wege", CBlender.TypeLine, true));
    // The line runs from (5,5) to (40,40) and the first square lies at 0..10, both inside MapRect
    // 0..50. House h2 at 100..110 lies outside and must not be returned.
    CGeoShape Inside = Shape(Square(0, 0, 10, 10)), Keyed = Shape(Line(new double[] {5, 40}, new double[] {5, 40}, 0));
    Viewer.AddFeature("Kataster", "haus", "h1", Inside, false);
    Viewer.AddFeature("Kataster", "haus", "h2", Shape(Square(100, 100, 110, 110)), false);
    Viewer.AddFeature("Netz", "weg", "w1", Keyed, true);
    CRect MapRect = new CRect(0, 0, 50, 50);
    Vector Shapes = new Vector(), Rows = new Vector();

    // No record limit is set on either service yet, so the call must report the MaxRecordCount
    // error instead of shapes.
    String Error = Blender.ReadGeometry(Viewer.getExistentLayers(), MapRect, true, Shapes, null);
    assertTrue(Error, Error.startsWith("Fehler bei Ermittlung der MaxRecordCount"));

    Viewer.SetRecordLimit("Kataster", 5);
    Viewer.SetRecordLimit("Netz", 5);
    Shapes.clear();
    assertNull(Blender.ReadGeometry(Viewer.getExistentLayers(), MapRect, true, Shapes, Rows));
    assertEquals(2, Shapes.size());
    assertTrue(Shapes.contains(Inside) && Shapes.contains(Keyed));
    assertEquals(2, Rows.size());
    for (Object Row : Rows)
      assertSame(Shapes.get(Rows.indexOf(Row)), ((Object[]) Row)[10].equals("h1") ? Inside : Keyed);

    // A limit of 0 gives an error that names both the limit and the service.
    Viewer.SetRecordLimit("Kataster", 0);
    Error = Blender.ReadGeometry(Viewer.getExistentLayers(), MapRect, true, new Vector(), null);
    assertTrue(Error, Error.contains("(MaxRecordCount=0)") && Error.contains("Kataster"));

    // A feature without geometry gives an error naming its ident and layer.
    Viewer.AddFeature("Netz", "weg", "w9", null, true);
    Error = Blender.ReadGeometry(Viewer.getExistentLayers(), MapRect, false, new Vector(), null);
    assertTrue(Error, Error.contains("Ident 'w9' im Thema weg hat keine Geometrie"));
  }

  /**
   * One feature holding a polygon with one hole, a curve written as comma-separated pairs, a
   * MultiPoint with one point and a loose Point. The literal text SRS in the Envelope tag is
   * replaced by ParseGml.
   */
  private static final String Gml =
    "<app:Flur xmlns:app=\"urn:app\" xmlns:gml=\"http://www.opengis.net/gml\">\n" +
    " <gml:boundedBy>\n  <gml:Envelope SRS><gml:lowerCorner>0 0</gml:lowerCorner></gml:Envelope>\n </gml:boundedBy>\n" +
    " <gml:MultiSurface>\n  <gml:surfaceMember>\n   <gml:Polygon>\n" +
    "    <gml:exterior><gml:LinearRing><gml:posList>0 0 10 0 10 20 0 20 0 0</gml:posList></gml:LinearRing></gml:exterior>\n" +
    "    <gml:interior><gml:LinearRing><gml:posList>2 3 4 3 4 5 2 5 2 3</gml:posList></gml:LinearRing></gml:interior>\n" +
    "   </gml:Polygon>\n  </gml:surfaceMember>\n </gml:MultiSurface>\n" +
    " <gml:MultiCurve>\n  <gml:curveMember>\n   <gml:Curve>\n    <gml:segments>\n     <gml:LineStringSegment>\n" +
    "      <gml:coordinates>0,0 3,4 3,10</gml:coordinates>\n     </gml:LineStringSegment>\n    </gml:segments>\n" +
    "   </gml:Curve>\n  </gml:curveMember>\n </gml:MultiCurve>\n" +
    " <gml:MultiPoint><gml:pointMember><gml:Point><gml:pos>5 6</gml:pos></gml:Point></gml:pointMember></gml:MultiPoint>\n" +
    " <gml:Point><gml:pos>7 8</gml:pos></gml:Point>\n</app:Flur>";

  private CGeoShape ParseGml(String Srs, boolean FlipAxis) throws Exception
  {
    // With an empty Srs the Envelope carries no srsName at all.
    byte[] Xml = Gml.replace("SRS", Srs).getBytes(StandardCharsets.UTF_8);
    return Blender.GetElementShape(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                   .parse(new ByteArrayInputStream(Xml)).getDocumentElement(), FlipAxis);
  }

  @Test
  public void GetElementShapeReadsPolygonLinePointsAndFlipsAxes() throws Exception
  {
    CGeoShape Shape = ParseGml("srsName=\"EPSG:25832\"", false);
    CPolygon Poly = (CPolygon) Shape.Shapes.get(0);
    assertArrayEquals(new double[] {0, 10, 10, 0, 0}, Poly.ExternX, 0);
    assertArrayEquals(new double[] {0, 0, 20, 20, 0}, Poly.ExternY, 0);
    assertArrayEquals(new double[] {2, 4, 4, 2, 2}, Poly.InternX[0], 0);
    AssertBox(0, 0, 10, 20, Poly.BBox);
    AssertBox(2, 3, 4, 5, Poly.IBBoxes[0]);
    CLine Line = (CLine) Shape.Lines.get(0);
    assertArrayEquals(new double[] {0, 3, 3}, Line.PosX, 0);
    assertArrayEquals(new double[] {0, 4, 10}, Line.PosY, 0);
    AssertBox(0, 0, 3, 10, Line.BBox);
    // Two points are expected: (5,6) from the MultiPoint and (7,8) from the loose Point, in that
    // order.
    assertEquals(2, Shape.Points.size());
    assertEquals(7, ((CPoint) Shape.Points.get(1)).PosX, 0);
    // The union of the polygon box (0..10 by 0..20), the line box (0..3 by 0..10) and both points
    // is 0,0 to 10,20.
    AssertBox(0, 0, 10, 20, Shape.BBox);
    assertEquals(25832, Shape.EPSG);

    // With FlipAxis every pair is swapped. The polygon X becomes 0,0,20,20,0 with box 0,0,20,10,
    // the hole box becomes 3,2,5,4, the line box becomes 0,0,10,3, and the first point becomes
    // (6,5).
    Shape = ParseGml("srsName=\"EPSG:25832\"", true);
    Poly = (CPolygon) Shape.Shapes.get(0);
    assertArrayEquals(new double[] {0, 0, 20, 20, 0}, Poly.ExternX, 0);
    AssertBox(0, 0, 20, 10, Poly.BBox);
    AssertBox(3, 2, 5, 4, Poly.IBBoxes[0]);
    AssertBox(0, 0, 10, 3, ((CLine) Shape.Lines.get(0)).BBox);
    assertEquals(6, ((CPoint) Shape.Points.get(0)).PosX, 0);
    assertEquals(5, ((CPoint) Shape.Points.get(0)).PosY, 0);

    // Without srsName the element gives null instead of a shape.
    assertNull(ParseGml("", false));
  }

  @Test
  public void LengthAndAreaOfPlainAndBufferedShapes()
  {
    // The segments are 5 long (a 3-4-5 triangle) and 6 long, 11 in all.
    assertEquals(11, Blender.GetLength(new double[] {0, 3, 3}, new double[] {0, 4, 10}), 1e-12);
    // 100 for the square minus 4 for the 2 by 2 hole.
    assertEquals(96, Blender.GetArea(WithHole(Square(0, 0, 10, 10), Square(2, 2, 4, 4))), 1e-12);

    CGeoShape Plain = Shape(Square(0, 0, 10, 10), Line(new double[] {0, 10}, new double[] {0, 0}, 0));
    assertFalse(Blender.IsBuffered(Plain));
    // Without buffers only the square counts; the line adds no area.
    assertEquals(100, Blender.GetArea(Plain), 1e-12);

    CPoint Point = new CPoint(100, 50);
    Point.Buffer = 2;
    CGeoShape Buffered = Shape(Line(new double[] {0, 100}, new double[] {0, 0}, 10), Point);
    assertTrue(Blender.IsBuffered(Buffered));
    // The 100-long line buffered by 10 gives a 2*10*100 rectangle plus two half disks (π*100). The
    // point buffered by 2 adds π*4, about 2326.7 in all. The tolerance of 5 allows for flattened
    // curves.
    assertEquals(2 * 10 * 100 + Math.PI * 100 + Math.PI * 4, Blender.GetArea(Buffered), 5);
    // The line spans -10..110 by -10..10 and the point (100,50) with radius 2 spans 98..102 by
    // 48..52, so the union is -10,-10 to 110,52.
    AssertBox(-10, -10, 110, 52, Blender.GetBufferedBox(Buffered));
  }

  @Test
  public void MakeGeoBufferGrowsAndShrinksWithNegativeCoordinates()
  {
    // Box is filled in by MakeGeoBuffer with the extent of the buffer it builds.
    CRect Box = new CRect();
    Vector Lines = new Vector(List.of(Line(new double[] {-100, -50}, new double[] {-20, -20}, 0)));
    // The line's own Buffer is 0, and the explicit distance 5 is used here. The box is -100..-50
    // widened by 5 and -20 widened by 5; the area is 2*5*50 + π*25, about 578.5.
    Area Geo = Blender.MakeGeoBuffer(null, Lines, null, Box, 5);
    AssertBox(-105, -25, -45, -15, Box);
    assertEquals(2 * 5 * 50 + Math.PI * 25, Area(Geo), 1);

    CPoint Point = new CPoint(-30, -30);
    Point.Buffer = 20;
    // This overload takes the point's own Buffer of 20: the box is -30±20, and the area is π*400,
    // about 1256.6.
    Geo = Blender.MakeGeoBuffer(null, null, new Vector(List.of(Point)), Box);
    AssertBox(-50, -50, -10, -10, Box);
    assertEquals(Math.PI * 400, Area(Geo), 5);

    CPolygon Poly = Square(-20, -20, -10, -10);
    // Growing the 10 by 10 square by 1 adds four 10 by 1 strips (40) and four quarter disks (π),
    // about 143.14, as a single polygon.
    Poly.Buffer = 1;
    Geo = Blender.MakeGeoBuffer(new Vector(List.of(Poly)), null, null, Box);
    AssertBox(-21, -21, -9, -9, Box);
    CGeoShape Flat = Blender.FlattenArea(Geo, CBlender.GeoFlatness);
    assertEquals(1, Flat.Shapes.size());
    assertEquals(100 + 40 + Math.PI, Blender.GetArea(Flat), 0.2);

    // A negative buffer shrinks the square to 8 by 8 = 64 with box -19..-11, and the corners stay
    // square.
    Poly.Buffer = -1;
    Flat = Blender.FlattenArea(Blender.MakeGeoBuffer(new Vector(List.of(Poly)), null, null, Box), CBlender.GeoFlatness);
    assertEquals(64, Blender.GetArea(Flat), 1e-6);
    AssertBox(-19, -19, -11, -11, ((CPolygon) Flat.Shapes.get(0)).BBox);
  }

  @Test
  public void AreaToShapesRebuildsHolesIslandsAndDropsSlivers()
  {
    // The parts are a 10 by 10 square with a 6 by 6 hole, a 2 by 2 island inside that hole, and a
    // 10 by 0.0005 sliver far away. Only the first two may survive the round trip.
    Vector Parts = new Vector(List.of(WithHole(Square(0, 0, 10, 10), Square(2, 2, 8, 8)),
                                      Square(4, 4, 6, 6), Square(20, 0, 30, 0.0005)));
    Vector Shapes = Blender.AreaToShapes(Blender.ShapesToArea(Parts));
    assertEquals(2, Shapes.size());
    CPolygon Outer = (CPolygon) Shapes.get(0), Island = (CPolygon) Shapes.get(1);
    AssertBox(0, 0, 10, 10, Outer.BBox);
    assertEquals(1, Outer.InternX.length);
    AssertBox(2, 2, 8, 8, Outer.IBBoxes[0]);
    // 100 minus the 36 of the hole.
    assertEquals(64, Blender.GetArea(Outer), 1e-9);
    AssertBox(4, 4, 6, 6, Island.BBox);
    // A polygon without holes has InternX null rather than an empty array.
    assertNull(Island.InternX);
    assertEquals(4, Blender.GetArea(Island), 1e-9);
  }

  @Test
  public void LabelPointOfAUShapeLiesInsideThePolygon()
  {
    // A 30 by 20 block with a notch 10..20 by 8..20 cut from its top. The middle of its box,
    // (15,10), falls in the notch, so a label there would lie outside.
    CPolygon U = new CPolygon(new double[] {0, 30, 30, 20, 20, 10, 10, 0, 0},
                              new double[] {0, 0, 20, 20, 8, 8, 20, 20, 0}, new CRect(0, 0, 30, 20));
    CPoint Label = Blender.GetShapesLabelPoint(Shape(U));
    Path2D Ring = Blender.RingPath(U.ExternX, U.ExternY);
    assertTrue(Label.PosX + " " + Label.PosY, Ring.contains(Label.PosX, Label.PosY));
    // Rules out the notch itself, not just any point outside the ring.
    assertFalse(Label.PosX > 10 && Label.PosX < 20 && Label.PosY > 8);
  }

  private List<String> Snapped(CRect Snap, boolean EdgeSnap)
  {
    // A single line from (0,0) to (10,0) to (10,10); each hit is rendered as "x y" from the
    // referenced coordinate lists at PointIdx.
    Vector Geo = new Vector(List.of(Shape(Line(new double[] {0, 10, 10}, new double[] {0, 0, 10}, 0))));
    List<String> Points = new ArrayList<>();
    for (Object Ref : Blender.FindSnapPoints(Snap, Geo, EdgeSnap))
    {
      CPointRef Pt = (CPointRef) Ref;
      Points.add(Pt.XPoints.get(Pt.PointIdx) + " " + Pt.YPoints.get(Pt.PointIdx));
    }
    return Points;
  }

  @Test
  public void FindSnapPointsFindsVerticesAndEdges()
  {
    // The box 9..11 by -1..1 contains the corner (10,0).
    assertEquals(List.of("10.0 0.0"), Snapped(new CRect(9, -1, 11, 1), false));
    // Around (5,0) there is no vertex, so vertex snapping alone finds nothing.
    assertEquals(List.of(), Snapped(new CRect(4, -1, 6, 1), false));
    // With edge snapping the same box yields (5,0) on the first segment.
    assertEquals(List.of("5.0 0.0"), Snapped(new CRect(4, -1, 6, 1), true));
    // The box centre (10,3.5) lies on the second segment.
    assertEquals(List.of("10.0 3.5"), Snapped(new CRect(9.5, 3, 10.5, 4), true));
  }

  @Test
  public void WndProjMapsWorldPointsToPixels()
  {
    // Maps (x,y) to (2x-200, 400-2y). (110,195) gives (20,10), and (100.3,199.8) gives (0.6,0.4),
    // which is expected as (1,0), so pixels are rounded, not truncated.
    AffineTransform Trans = new AffineTransform(2, 0, 0, -2, -200, 400);
    int[][] Pixels = Blender.WndProj(Trans, new double[] {100, 110, 100.3}, new double[] {200, 195, 199.8});
    assertArrayEquals(new int[] {0, 20, 1}, Pixels[0]);
    assertArrayEquals(new int[] {0, 10, 0}, Pixels[1]);

    Path2D Path = new Path2D.Double();
    // Origin (100,200) and scale 2 with y pointing down: (110,195) becomes (20,10). The expected
    // path is a moveto, two lineto and a close. The last vertex repeats the first and adds no
    // lineto.
    Blender.WndProjPath(Path, true, 100, 200, 2, 2, new double[] {100, 110, 110, 100}, new double[] {200, 200, 195, 200});
    List<String> Steps = new ArrayList<>();
    double[] Pt = new double[6];
    for (PathIterator Iter = Path.getPathIterator(null); !Iter.isDone(); Iter.next())
      Steps.add(Iter.currentSegment(Pt) + ":" + (int) Pt[0] + "," + (int) Pt[1]);
    assertEquals(List.of("0:0,0", "1:20,0", "1:20,10", "4:20,10"), Steps);
  }

  @Test
  public void IntersectLinesFindsCrossingsOnly()
  {
    assertEquals(new Point2D.Double(5, 5), Blender.IntersectLines(0, 0, 10, 10, 0, 10, 10, 0));
    // Parallel segments have no crossing.
    assertNull(Blender.IntersectLines(0, 0, 10, 0, 0, 1, 10, 1));
    // The infinite lines meet at (2.5,2.5), but that point lies on neither segment, so null is
    // expected.
    assertNull(Blender.IntersectLines(0, 0, 1, 1, 5, 0, 6, -1));
  }
}
