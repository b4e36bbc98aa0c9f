package RIS_View;

import java.awt.Font;
import java.awt.Image;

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

  public ImageIcon GetScaledIcon(ImageIcon Icon)
  {
    if (Factor == 1.0)
      return Icon;
    return new ImageIcon(Icon.getImage().getScaledInstance(ScaleInt(Icon.getIconWidth()),
                         ScaleInt(Icon.getIconHeight()), Image.SCALE_SMOOTH));
  }
}
