package RIS_View;

import java.util.Hashtable;

/**
 * Stand-in for the host viewer's type RIS_View.ModFeatureInfo: a feature query of a module. The
 * host answers it in ReadAlphaData by filling Result with one row per feature.
 */
public class ModFeatureInfo
{
  public String ServiceName = null;
  public Hashtable Layers = null;        // layer name to CLayerInfo
  public CRect Rect = null;
  public int RecordLimit = -1;           // less than 0: no limit
  public QueryRecordCounter RecordCounter = null;
  public Object[][] Result = null;

  /**
   * Filter, RequestType and Start are taken for the host's other queries; this stand-in answers
   * rectangle queries only.
   */
  public ModFeatureInfo(String ServiceName, Hashtable Layers, String Filter, CRect Rect,
                        int RequestType, int Start, int RecordLimit)
  {
    this.ServiceName = ServiceName;
    this.Layers = Layers;
    this.Rect = Rect;
    this.RecordLimit = RecordLimit;
  }
}
