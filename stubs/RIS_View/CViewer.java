package RIS_View;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host map viewer, which is not rebuilt here. It starts a module as the host does
 * and serves it layers, service settings and features that are added to it; it draws no map.
 */
public class CViewer
  implements IModuleContainer, IKeyHole
{
  private JFrame    MainWindow = null;
  private CUIScaler UIScaler   = new CUIScaler();
  private int       InternEPSG = 0;
  private Hashtable Services   = new Hashtable();    // service name to Hashtable of layer name to CLayerInfo
  private Hashtable Limits     = new Hashtable();    // service name to Integer
  private Hashtable Properties = new Hashtable();    // service name + '|' + property name to value
  private Vector    Features   = new Vector();       // Object[] {service, layer, ident, CGeoShape, Boolean by key}

  public static final String GeometryField = "GEOMETRIE";

  public CViewer(int InternEPSG)
  {
    this.InternEPSG = InternEPSG;
  }

  /**
   * The main window, made on the first call.
   */
  @Override
  public synchronized Frame getToplevelFrame()
  {
    if (MainWindow == null)
    {
      MainWindow = new JFrame("Viewer");
      MainWindow.setJMenuBar(new JMenuBar());
      MainWindow.setSize(800, 600);
      MainWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
    return MainWindow;
  }

  @Override
  public CUIScaler getUIScaler()
  {
    return UIScaler;
  }

  @Override
  public int GetInternEPSG()
  {
    return InternEPSG;
  }

  public void AddLayer(CLayerInfo Layer)
  {
    Hashtable Layers = (Hashtable) Services.get(Layer.MapService);
    if (Layers == null)
      Services.put(Layer.MapService, Layers = new Hashtable());
    Layers.put(Layer.Name, Layer);
  }

  @Override
  public TreeLayerInfo getExistentLayers()
  {
    TreeLayerInfo Tree = new TreeLayerInfo();
    for (Enumeration nSvcs = Services.keys(); nSvcs.hasMoreElements();)
    {
      String Service = (String) nSvcs.nextElement();
      Hashtable Layers = (Hashtable) Services.get(Service);
      Tree.QueryServices.put(Service, Layers);
      Tree.QueryLayerCount += Layers.size();
    }
    return Tree;
  }

  public void SetRecordLimit(String GeoService, int Limit)
  {
    Limits.put(GeoService, Integer.valueOf(Limit));
  }

  @Override
  public int GetRecordLimit(String GeoService)
  {
    Integer Limit = (Integer) Limits.get(GeoService);
    return Limit == null ? -1 : Limit.intValue();
  }

  public void SetGeoServiceProperty(String GeoService, String Property, String Value)
  {
    Properties.put(GeoService + '|' + Property, Value);
  }

  @Override
  public String getGeoServiceProperty(String GeoService, String Property)
  {
    String Value = (String) Properties.get(GeoService + '|' + Property);
    return Value == null ? "" : Value;
  }

  /**
   * A feature of a layer; with ByKey its query row carries keys instead of the geometry, which is
   * then read through ReadGeometry.
   */
  public void AddFeature(String GeoService, String LayerName, String Ident, CGeoShape Shape,
                         boolean ByKey)
  {
    Features.add(new Object[] {GeoService, LayerName, Ident, Shape, Boolean.valueOf(ByKey)});
  }

  /**
   * One row for each feature of the service whose layer is asked for and whose box meets the
   * rectangle: 1 type name, 2 geometry (null when served by key), 3 service, 5 layer name, 6 to 8
   * the keys, 9 the CLayerInfo, 10 the ident.
   */
  @Override
  public String ReadAlphaData(ModFeatureInfo Info)
  {
    Hashtable Layers = (Hashtable) Services.get(Info.ServiceName);
    if (Layers == null)
      return "GeoService '" + Info.ServiceName + "' ist nicht bekannt.";

    Vector Rows = new Vector();
    for (int idx = 0, len = Features.size(); idx < len; idx++)
    {
      Object[] Feature = (Object[]) Features.get(idx);
      CGeoShape Shape = (CGeoShape) Feature[3];
      if (!Info.ServiceName.equals(Feature[0]) || Info.Layers == null ||
          Info.Layers.get(Feature[1]) == null)
        continue;
      // A feature without geometry is not placed, so no rectangle leaves it out.
      if (Info.Rect != null && Shape != null && (Shape.BBox == null || !Shape.BBox.Intersects(Info.Rect)))
        continue;

      if (Info.RecordLimit >= 0 && Rows.size() >= Info.RecordLimit)
      {
        if (Info.RecordCounter != null)
          Info.RecordCounter.SetIncomplete();
        break;
      }

      Object[] Row = new Object[11];
      Row[1] = Feature[1];
      Row[2] = ((Boolean) Feature[4]).booleanValue() ? null : Shape;
      Row[3] = Feature[0];
      Row[5] = Feature[1];
      Row[6] = Feature[1];
      Row[7] = GeometryField;
      Row[8] = Feature[2];
      Row[9] = Info.Layers.get(Feature[1]);
      Row[10] = Feature[2];
      Rows.add(Row);
    }
    Info.Result = (Object[][]) Rows.toArray(new Object[0][]);
    return null;
  }

  /**
   * The geometry stored for the feature with ident GeoID in the layer, null where there is none.
   */
  @Override
  public CGeoShape ReadGeometry(String GeoService, String LayerName, String TypeName,
                                String ArcID, String FieldName, String GeoID)
  {
    for (int idx = 0, len = Features.size(); idx < len; idx++)
    {
      Object[] Feature = (Object[]) Features.get(idx);
      if (Feature[0].equals(GeoService) && Feature[1].equals(LayerName) && Feature[2].equals(GeoID))
        return (CGeoShape) Feature[3];
    }
    return null;
  }

  @Override
  public String getTag(int Index, String Text, char Separator)
  {
    int Start = 0;
    for (int idx = 0; idx < Index; idx++)
    {
      if ((Start = Text.indexOf(Separator, Start)) < 0)
        return "";
      Start++;
    }
    int End = Text.indexOf(Separator, Start);
    return End < 0 ? Text.substring(Start) : Text.substring(Start, End);
  }

  /**
   * Opens the viewer window with the module loaded, as the host does for its modules.
   */
  public static void main(String[] Args) throws Exception
  {
    CViewer Viewer = new CViewer(25832);
    IExternModule Module = (IExternModule) Class.forName("AlraLin.CAlraLin")
                             .getConstructor(IModuleContainer.class).newInstance(Viewer);
    Module.enableModule(true);
    SwingUtilities.invokeAndWait(new Runnable()
    {
      @Override
      public void run()
      {
        JFrame Window = (JFrame) Viewer.getToplevelFrame();
        JMenu Menu = Module.getMenu();
        if (Menu != null)
          Window.getJMenuBar().add(Menu);
        Window.setVisible(true);
      }
    });
    Module.onInitialUpdate();
    System.out.println("Modul " + Module.getModuleID() + " geladen.");
  }
}
