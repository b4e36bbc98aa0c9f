package RIS_View;

/**
 * Stand-in for the host viewer's type RIS_View.CLayerInfo: one layer of a map service. Type holds
 * the geometry bits (4 point, 8 line, 16 area); Selected tells whether the layer is shown.
 */
public class CLayerInfo
{
  public String MapService = "";
  public String Name = "";
  public String Text = "";
  public int Type = 0;
  public boolean Selected = false;

  public CLayerInfo(String MapService, String Name, String Text, int Type, boolean Selected)
  {
    this.MapService = MapService;
    this.Name = Name;
    this.Text = Text;
    this.Type = Type;
    this.Selected = Selected;
  }

  @Override
  public String toString()
  {
    return Name;
  }
}
