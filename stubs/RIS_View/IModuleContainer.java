package RIS_View;

import java.awt.Frame;

/**
 * Stand-in for the host viewer's interface RIS_View.IModuleContainer: what a module may ask of
 * the viewer that loaded it.
 */
public interface IModuleContainer
{
  Frame getToplevelFrame();

  CUIScaler getUIScaler();

  int GetInternEPSG();

  /**
   * The record limit of a geo service, less than 0 where it is not known.
   */
  int GetRecordLimit(String GeoService);

  /**
   * Fills Info.Result; returns an error text or null.
   */
  String ReadAlphaData(ModFeatureInfo Info);

  TreeLayerInfo getExistentLayers();

  /**
   * A named property of a geo service, "" where it is not set.
   */
  String getGeoServiceProperty(String GeoService, String Property);

  /**
   * The Index-th field of Text split at Separator, "" where there is none.
   */
  String getTag(int Index, String Text, char Separator);
}
