package RIS_View;

/**
 * Stand-in for the host viewer's interface RIS_View.IKeyHole: loads the geometry of a feature whose
 * query row carries keys instead of the geometry.
 */
public interface IKeyHole
{
  CGeoShape ReadGeometry(String GeoService, String LayerName, String TypeName, String ArcID,
                         String FieldName, String GeoID);
}
