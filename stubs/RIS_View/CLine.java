package RIS_View;

/**
 * Stand-in for the host viewer's type RIS_View.CLine: a polyline with its box and buffer radius.
 */
public class CLine
{
  public double[] PosX = null;
  public double[] PosY = null;
  public CRect BBox = null;
  public double Buffer = 0;

  public CLine(double[] PosX, double[] PosY, CRect BBox)
  {
    this.PosX = PosX;
    this.PosY = PosY;
    this.BBox = BBox;
  }
}
