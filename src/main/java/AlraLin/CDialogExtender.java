package AlraLin;

import RIS_View.CUIScaler;
import RIS_View.IModuleContainer;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The basic handling for Dialogs (Close Status, Icon, Packing and Centering, Input checks)
 * Can also be used without a JDialog to access the utilities only
 */
public class CDialogExtender
  {
  private JDialog       Dialog      = null;
  public IModuleContainer    Container   = null;
  public CUIScaler      UIScaler    = null;
  public int            CloseStatus = 0;

  /**
   * Dialog may be null, in which case only Container and UIScaler are set and the input utilities
   * can still be used.
   */
  public CDialogExtender(IModuleContainer Container, JDialog Dialog, String Icon)
    {
      this.Container = Container;
      UIScaler = Container.getUIScaler();
      this.Dialog = Dialog;

      if (Dialog != null) /*** Could be null to circumvent the JDialog handling (will only be used to access Utils)***/
      {
        if ((Icon != null) && (Icon.length() > 0)) { Dialog.setIconImage(UIScaler.GetScaledIcon(new ImageIcon(getClass().getResource(Icon))).getImage()); }

        Dialog.setResizable(false);
        Dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        Dialog.addWindowListener
        (
          new WindowAdapter()
          {
          @Override
           public void windowClosing(WindowEvent e)
             {
             // Closing via the window frame always reports 0, the same as cancel.
             CloseStatus = 0;
             }
          }
        );

        }
    }

  /**
   * Packs first so the final scaled size is known before centering on the top level frame.
   */
  protected void CenterParent()
    {
      try
      { DoPack();
        Dialog.setLocationRelativeTo(Container.getToplevelFrame()); }
      catch (Throwable ex)
      { ex.printStackTrace(); }
    }

  /*****************************************/
  protected void DoPack()
  /*****************************************/
  {
  try
    {
    // Scaling must run before pack, because pack measures the already scaled components.
    UIScaler.ScaleContent((JComponent)Dialog.getContentPane(),null);
    Dialog.pack();
    }
  catch (Throwable ex)
    { ex.printStackTrace(); }
  }

  protected void CheckDigitField(JTextField Field, String Goodies)
    {
    /*** Keeps digits and each character of Goodies at most once; anything else is removed with a beep ***/
    String Good = "";
    String Text = Field.getText();
    boolean isOK = true;
    int len = Text.length();

    for (int idx = 0; idx < len; idx++)
      {
       char chr = Text.charAt(idx);
       int cix;

       // Each character found in Goodies is removed from Goodies after its first use, so "-,"
       // allows one minus and one comma anywhere; "1,2,3" keeps "1,23".
       if ((cix = Goodies.indexOf(chr)) < 0)
         {
         if (!Character.isDigit(chr))
           { isOK = false;
           }
         else
           { Good = Good + chr;
           }
         }
       else
         {
         Good = Good + chr;
         String Temp = Goodies.substring(0, cix);

         if (Goodies.length() > cix)
           { Temp = Temp + Goodies.substring(cix + 1);
           }

         Goodies = Temp;
         }
       }

    // The field is only rewritten when a character was dropped, so valid typing keeps its caret
    // untouched.
    if (!isOK)
      {
      int CPos = Field.getCaretPosition();
      Field.setText(Good);
      // The caret goes back one step for the removed character and is clamped to 0..length of the
      // new text.
      Field.setCaretPosition(Math.max(0, Math.min(CPos - 1, Good.length())));
      Toolkit.getDefaultToolkit().beep();
      }
    }
  }
