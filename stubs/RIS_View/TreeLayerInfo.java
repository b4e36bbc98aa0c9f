package RIS_View;

import java.util.Hashtable;

/**
 * Stand-in for the host viewer's type RIS_View.TreeLayerInfo: QueryServices maps a service name
 * to a Hashtable of layer name to CLayerInfo; QueryLayerCount counts all those layers.
 */
public class TreeLayerInfo
{
  public Hashtable QueryServices = new Hashtable();
  public int QueryLayerCount = 0;
}
