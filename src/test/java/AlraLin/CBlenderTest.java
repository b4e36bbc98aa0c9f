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
  private final CViewer  Viewer  = new CViewer(25832);
  private final CBlender Blender = new CBlender(Viewer);

  static CPolygon Square(double X1, double Y1, double X2, double Y2)
  {
    return new CPolygon(new double[] {X1, X2, X2, X1, X1}, new double[] {Y1, Y1, Y2, Y2, Y1},
                        new CRect(X1, Y1, X2, Y2));
  }

  static CPolygon WithHole(CPolygon Outer, CPolygon Hole)
  {
    return new CPolygon(Outer.ExternX, Outer.ExternY, new double[][] {Hole.ExternX},
                        new double[][] {Hole.ExternY}, new CRect[] {Hole.BBox}, Outer.BBox);
  }

  static CLine Line(double[] PosX, double[] PosY, double Buffer)
  {
    CLine Line = new CLine(PosX, PosY, new CRect(Arrays.stream(PosX).min().getAsDouble(),
                           Arrays.stream(PosY).min().getAsDouble(), Arrays.stream(PosX).max().getAsDouble(),
                           Arrays.stream(PosY).max().getAsDouble()));
    Line.Buffer = Buffer;
    return Line;
  }

  static void AssertBox(double X1, double Y1, double X2, double Y2, CRect Box)
  {
    assertArrayEquals(new double[] {X1, Y1, X2, Y2}, new double[] {Box.Pt1X, Box.Pt1Y, Box.Pt2X, Box.Pt2Y}, 1e-9);
  }

  private CGeoShape Shape(Object... Parts)
  {
    CGeoShape Shape = new CGeoShape(25832);
    for (Object Part : Parts)
      if (Part instanceof CPolygon)  Shape.Add((CPolygon) Part);
      else if (Part instanceof CLine)  Shape.Add((CLine) Part);
      else  Shape.Add((CPoint) Part);
    return Shape;
  }

  private double Area(Area Geo)
  {
    return Blender.GetArea(Blender.FlattenArea(Geo, CBlender.GeoFlatness));
  }

  @Test
  public void ReadGeometryCollectsTheShapesInTheMapRectangle()
  {
    Viewer.AddLayer(new CLayerInfo("Kataster", "haus", "Häuser", CBlender.TypeArea, true));
    Viewer.AddLayer(new CLayerInfo("Netz", "weg", "Wege", CBlender.TypeLine, true));
    CGeoShape Inside = Shape(Square(0, 0, 10, 10)), Keyed = Shape(Line(new double[] {5, 40}, new double[] {5, 40}, 0));
    Viewer.AddFeature("Kataster", "haus", "h1", Inside, false);
    Viewer.AddFeature("Kataster", "haus", "h2", Shape(Square(100, 100, 110, 110)), false);
    Viewer.AddFeature("Netz", "weg", "w1", Keyed, true);
    CRect MapRect = new CRect(0, 0, 50, 50);
    Vector Shapes = new Vector(), Rows = new Vector();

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

    Viewer.SetRecordLimit("Kataster", 0);
    Error = Blender.ReadGeometry(Viewer.getExistentLayers(), MapRect, true, new Vector(), null);
    assertTrue(Error, Error.contains("(MaxRecordCount=0)") && Error.contains("Kataster"));

    Viewer.AddFeature("Netz", "weg", "w9", null, true);
    Error = Blender.ReadGeometry(Viewer.getExistentLayers(), MapRect, false, new Vector(), null);
    assertTrue(Error, Error.contains("Ident 'w9' im Thema weg hat keine Geometrie"));
  }
}
