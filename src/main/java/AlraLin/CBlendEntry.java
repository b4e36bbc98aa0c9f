package AlraLin;

/**
 * Entry for an item together with its area and the part of that area which is covered by the blend area.
 * Specific Information shall be stored in the User-defined Object
 */
public class CBlendEntry
  {
  /**
   * ItemInfo holds the caller's own data; the entry only carries it next to the two areas.
   */
  public Object[]  ItemInfo  = null;
  public double    ItemArea  = 0;
  public double    BlendArea = 0;
  }
