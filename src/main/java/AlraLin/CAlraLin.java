/*
 * Hooks into a host container through IExternModule, where most callbacks do nothing or return
 * null and the menu is created hidden. The container passed to the constructor parents message
 * dialogs and is handed out by GetMod. Helpers show an information dialog and open an uncached URL
 * stream that yields null on failure.
 */
package AlraLin;

import RIS_View.CRect;
import RIS_View.IExternModule;
import RIS_View.IModuleContainer;
import RIS_View.ModFeatureInfo;

import java.awt.Component;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.text.Document;

public class CAlraLin
	implements IExternModule
{
	/**
	 * May be null, in which case MessageBox shows its dialog without a parent window.
	 */
	private IModuleContainer Mod = null;
  public static final String Version = "2.3";
	
	public CAlraLin(IModuleContainer Mod) {
		super();
		this.Mod = Mod;
    System.out.println("Blender Modul Version "+ Version +" geladen.");
	}

	@Override
	public String getModuleID()
	{
		return "AlraLin";
	}

  @Override
	public void enableModule(boolean Enable)
  {
  }
	
	@Override
	public void onInitialUpdate()
	{
	}

  @Override
  public JMenu
  getMenu()
  {
    JMenu BlendMenu = null;
    try
    {
      BlendMenu = new JMenu("Blend");
      // The host gets a menu object that stays out of sight; if creating it throws, the error is
      // printed and null is returned.
      BlendMenu.setVisible(false);
    }
    catch (Throwable e)
    {
      BlendMenu = null;
      e.printStackTrace();
    }
    return BlendMenu;
  }

  @Override
  public Window onShowDetails(Object[] Info)
  {
    return null;
  }

  @Override
	public void getInfoText(Object[] FeatureInfo, Document InfoTextDoc)
			throws Exception
  {
  }

  @Override
  public void selectRectangle(ModFeatureInfo SelInfo)
  {
  }
	
  @Override
  public String getFilter(int RequestType, String ShortName, String LayerName, CRect BBox)
  {
    return null;
  }
	

	public IModuleContainer
	GetMod()
	{
		return Mod;
	}

  public int
  MessageBox(String Text)
  {
    return MessageBox(Text,JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
  }

  public int
  MessageBox(String Text, int Icon, int Modal)
  {
    Component Parent = null;
    if (Mod != null)
      Parent = Mod.getToplevelFrame();
    JOptionPane.showMessageDialog(Parent, Text, "GeometrieBox", Icon );
    // Always -1, whichever button was pressed, because showMessageDialog returns nothing.
    return -1;
  }

  public InputStream
  UrlStream(String UrlString)
  {
    try
    {
      URL Resource = new URL(UrlString);
      URLConnection Connection = Resource.openConnection();
      // Caching is off so every call reads the resource afresh.
      Connection.setUseCaches(false);
      return Connection.getInputStream();
    }
    catch (MalformedURLException me)
    {
      me.printStackTrace();
    }
    catch (IOException ioe)
    {
      // A missing resource only gets the one-line error below; other I/O errors also print a stack
      // trace. The caller must close a returned stream.
      if (!(ioe instanceof FileNotFoundException))
        ioe.printStackTrace();
    }
    System.err.println("URL Verbindungs-Fehler: "+ UrlString);
    return null;
  }
}
