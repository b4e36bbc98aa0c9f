/*
 * Keeps one ring's coordinate arrays by reference with its box, and the box area as width times
 * height; e.g. box (0,0)-(3,2) gives 6.
 */
package AlraLin;

import RIS_View.CRect;

import java.awt.geom.Area;

public class 
CPartEntry 
{
  public double BoxArea = Double.MAX_VALUE;
  public double[] PtsX = null;
  public double[] PtsY = null;
  public CRect Box = null;
  protected Area RingArea = null;
	

  public
  CPartEntry(double[] PtsX, double[] PtsY, CRect Box) 
  {
    super();
    this.PtsX = PtsX;
    this.PtsY = PtsY;
    this.Box = Box;
    BoxArea = (Box.Pt2X - Box.Pt1X) * (Box.Pt2Y - Box.Pt1Y);
  }
}
