/*
 * Checks the editable copies of a line and a polygon. FindControlPoint turns a small search box
 * into a reference to a real vertex or to a virtual midpoint of an edge, or gives null. Move
 * shifts every vertex and box, and the copy keeps its buffer while the source shape stays as it
 * was.
 */
package AlraLin;

import static org.junit.Assert.*;

import org.junit.Test;

import RIS_View.CLine;
import RIS_View.CPolygon;
import RIS_View.CRect;

public class CDynTest
{
  private static CRect Near(double X, double Y)
  {
    // A 0.2 by 0.2 box centred on the point.
    return new CRect(X - 0.1, Y - 0.1, X + 0.1, Y + 0.1);
  }

  @Test
  public void DynLineFindsControlPointsAndMoves()
  {
    CLine Line = new CLine(new double[] {0, 4, 8}, new double[] {0, 2, 0}, new CRect(0, 0, 8, 2));
    Line.Buffer = 3;
    CDynLine Dyn = new CDynLine(Line);

    // (4,2) is vertex 1 itself, so the hit is real.
    CPointRef Hit = Dyn.FindControlPoint(Near(4, 2));
    assertEquals(1, Hit.PointIdx);
    assertFalse(Hit.Virtual);
    // (6,1) is the midpoint of the edge from (4,2) to (8,0), reported as virtual with PointIdx 2,
    // the index of that edge's end vertex.
    Hit = Dyn.FindControlPoint(Near(6, 1));
    assertEquals(2, Hit.PointIdx);
    assertTrue(Hit.Virtual);
    assertNull(Dyn.FindControlPoint(Near(20, 20)));

    // Shifting by (1,2) moves every vertex and the box, keeps Buffer 3, and leaves the source
    // line's arrays unchanged.
    Dyn.Move(1, 2);
    CLine Moved = Dyn.GetLine();
    assertArrayEquals(new double[] {1, 5, 9}, Moved.PosX, 0);
    assertArrayEquals(new double[] {2, 4, 2}, Moved.PosY, 0);
    CBlenderTest.AssertBox(1, 2, 9, 4, Moved.BBox);
    assertEquals(3, Moved.Buffer, 0);
    assertArrayEquals(new double[] {0, 4, 8}, Line.PosX, 0);
  }

  @Test
  public void DynPolygonFindsControlPointsInHolesAndMoves()
  {
    CPolygon Poly = CBlenderTest.WithHole(CBlenderTest.Square(0, 0, 10, 10), CBlenderTest.Square(2, 2, 4, 4));
    CDynPolygon Dyn = new CDynPolygon(Poly);

    // (4,4) is vertex 2 of the hole ring (2,2), (4,2), (4,4), and the hit refers to the copy's own
    // hole list.
    CPointRef Hit = Dyn.FindControlPoint(Near(4, 4));
    assertSame(Dyn.InternX.get(0), Hit.XPoints);
    assertEquals(2, Hit.PointIdx);
    assertFalse(Hit.Virtual);
    // (10,5) is the midpoint of the outer edge from (10,0) to (10,10), so it is virtual with
    // PointIdx 2.
    Hit = Dyn.FindControlPoint(Near(10, 5));
    assertSame(Dyn.ExternX, Hit.XPoints);
    assertEquals(2, Hit.PointIdx);
    assertTrue(Hit.Virtual);

    // Shifting by (-5,1) moves outer X from 0..10 to -5..5 and hole Y from 2..4 to 3..5, and both
    // boxes follow.
    Dyn.Move(-5, 1);
    CPolygon Moved = Dyn.GetPolygon();
    assertArrayEquals(new double[] {-5, 5, 5, -5, -5}, Moved.ExternX, 0);
    assertArrayEquals(new double[] {3, 3, 5, 5, 3}, Moved.InternY[0], 0);
    CBlenderTest.AssertBox(-5, 1, 5, 11, Moved.BBox);
    CBlenderTest.AssertBox(-3, 3, -1, 5, Moved.IBBoxes[0]);
    assertArrayEquals(new double[] {0, 10, 10, 0, 0}, Poly.ExternX, 0);
  }
}
