package RIS_View;

/**
 * Stand-in for the host viewer's type RIS_View.CPolygon: an outer ring, optional holes with their
 * boxes, the outer box and a buffer width. Rings are closed (the last point repeats the first).
 */
public class CPolygon
{
  public double[] ExternX = null;
  public double[] ExternY = null;
  public double[][] InternX = null;
  public double[][] InternY = null;
  public CRect[] IBBoxes = null;
  public CRect BBox = null;
  public double Buffer = 0;

  public CPolygon(double[] ExternX, double[] ExternY, CRect BBox)
  {
    this(ExternX, ExternY, null, null, null, BBox);
  }

  public CPolygon(double[] ExternX, double[] ExternY, double[][] InternX, double[][] InternY,
                  CRect[] IBBoxes, CRect BBox)
  {
    this.ExternX = ExternX;
    this.ExternY = ExternY;
    this.InternX = InternX;
    this.InternY = InternY;
    this.IBBoxes = IBBoxes;
    this.BBox = BBox;
  }
}
