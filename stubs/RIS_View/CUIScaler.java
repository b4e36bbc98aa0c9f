package RIS_View;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Stand-in for the host viewer's type RIS_View.CUIScaler, which scales sizes, dialog content and
 * icons for the screen resolution. This stand-in has a scale factor of 1.
 */
public class CUIScaler
{
  public final double Factor = 1.0;

  public int ScaleInt(int Value)
  {
    return (int) Math.round(Value * Factor);
  }

  /**
   * With a factor of 1 the content keeps the sizes its dialog gave it.
   */
  public void ScaleContent(JComponent Content, Font BaseFont)
  {
  }

  /**
   * With a factor of 1 the icon keeps its size.
   */
  public ImageIcon GetScaledIcon(ImageIcon Icon)
  {
    return Icon;
  }
}
