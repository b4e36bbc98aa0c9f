package RIS_View;

/**
 * Stand-in for the host viewer's type RIS_View.CRect: an axis parallel box from Pt1 (minimum) to
 * Pt2 (maximum).
 */
public class CRect
{
  public double Pt1X = 0;
  public double Pt1Y = 0;
  public double Pt2X = 0;
  public double Pt2Y = 0;

  public CRect()
  {
  }

  public CRect(double Pt1X, double Pt1Y, double Pt2X, double Pt2Y)
  {
    this.Pt1X = Pt1X;
    this.Pt1Y = Pt1Y;
    this.Pt2X = Pt2X;
    this.Pt2Y = Pt2Y;
  }

  /**
   * True when both boxes share a point, edges included; an inverted box meets nothing.
   */
  public boolean Intersects(CRect Other)
  {
    return Pt1X <= Pt2X && Pt1Y <= Pt2Y && Other.Pt1X <= Other.Pt2X && Other.Pt1Y <= Other.Pt2Y &&
           Pt1X <= Other.Pt2X && Other.Pt1X <= Pt2X && Pt1Y <= Other.Pt2Y && Other.Pt1Y <= Pt2Y;
  }
}
