package RIS_View;

import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.text.Document;

/**
 * Stand-in for the host viewer's interface RIS_View.IExternModule: what the viewer calls on a
 * module it has loaded.
 */
public interface IExternModule
{
  String getModuleID();

  void enableModule(boolean Enable);

  void onInitialUpdate();

  JMenu getMenu();

  Window onShowDetails(Object[] Info);

  void getInfoText(Object[] FeatureInfo, Document InfoTextDoc) throws Exception;

  void selectRectangle(ModFeatureInfo SelInfo);

  String getFilter(int RequestType, String ShortName, String LayerName, CRect BBox);
}
