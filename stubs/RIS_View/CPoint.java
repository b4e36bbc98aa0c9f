package RIS_View;

/**
 * Stand-in for the host viewer's type RIS_View.CPoint: one position with a buffer radius.
 */
public class CPoint
{
  public double PosX = 0;
  public double PosY = 0;
  public double Buffer = 0;

  public CPoint(double PosX, double PosY)
  {
    this.PosX = PosX;
    this.PosY = PosY;
  }
}
