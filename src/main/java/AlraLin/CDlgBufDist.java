/*
 * Modal dialog that asks for one distance value, checks it and reports whether it was accepted. A
 * key dispatcher registered on the global focus manager lets ENTER and ESC close the dialog and
 * filters the text field after each key release. OK, ENTER, Cancel and ESC all end in Close. Close
 * parses the comma-decimal text into BufDist and sets the close status only when the value fits
 * the mode. dispose unregisters the dispatcher again.
 */
package AlraLin;

import RIS_View.IModuleContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CDlgBufDist extends JDialog
  {
  protected CDialogExtender DlgExt = null;

  protected JPanel    MainPanel = null;
  private   JLabel    lblDist   = null;
  private   JTextField txtDist   = null;
  private   JButton   OkButton     = null;
  private   JButton   CancelButton = null;
  private   KeyEventDispatcher KeyDispatcher = null;

  /**
   * Holds AllNumbers, PositiveOnly or PositiveAndZero; it decides which characters the field keeps
   * and which parsed values Close accepts.
   */
  private int Mode = 0;

  /**
   * Written by Close before the mode check, so it can change even when the close status stays 0.
   */
  public double BufDist = 0;

  public static final int AllNumbers        = 0;
  public static final int PositiveOnly      = 1;
  public static final int PositiveAndZero   = 2;

  public CDlgBufDist(IModuleContainer Container, String Title, int NumberMode)
    { super(Container.getToplevelFrame(), Title, true);

      try
        {
        Mode = NumberMode;
        // The extender owns the close status; it starts at 0 and only Close sets it to 1.
        DlgExt = new CDialogExtender(Container, this, "res_buf_cnf.gif");

        jbInit();
        }
      catch(Exception ex)
        {
        ex.printStackTrace();
        }
      }

  /*****************************************/
  void jbInit() throws Exception
  /*****************************************/
  {
  // CenterParent packs the dialog, so this size is replaced by the preferred size of the scaled
  // content.
  setSize(new Dimension(320, 200));

  lblDist = new JLabel("Radius [m]:");
  lblDist.setHorizontalAlignment(SwingConstants.RIGHT);
  lblDist.setForeground(Color.black);

  txtDist = new JTextField();
  txtDist.setPreferredSize(new Dimension(120, 20));

  OkButton = new JButton("OK");
  OkButton.setPreferredSize(new Dimension(90, 26));
  OkButton.addActionListener
  (
    new java.awt.event.ActionListener()
    {
    @Override
    public void actionPerformed(ActionEvent e)
      { Close(true); }
    }
  );

  CancelButton = new JButton("Abbruch");
  CancelButton.setPreferredSize(new Dimension(90, 26));
  CancelButton.addActionListener
  (
    new java.awt.event.ActionListener()
    {
    @Override
    public void actionPerformed(ActionEvent e)
      { Close(false); }
    }
  );

  MainPanel = new JPanel();
  MainPanel.setLayout(new GridBagLayout());
  this.getContentPane().add(MainPanel);

  MainPanel.add(lblDist,   new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(16, 0, 0, 5), 10, 0));
  MainPanel.add(txtDist,   new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 0, 0, 16), 10, 0));

  MainPanel.add(OkButton,      new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 16, 12, 0), 0, 0));
  MainPanel.add(CancelButton,  new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(16, 20, 12, 16), 0, 0));

  // Must follow the adds, since centering packs the dialog and needs the final components.
  DlgExt.CenterParent();

  /*** Global key handler: ENTER/ESC close the dialog, input in the edit field is checked ***/
  KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher
  (
    KeyDispatcher = new KeyEventDispatcher()
    {
    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
      { return OnKeyEvent(e); }
    }
  );
  }

  public int GetCloseStatus()
    { return DlgExt.CloseStatus; }

  /**
   * The comma form matches what the field filter keeps and what Close turns back into a dot, e.g.
   * "12.5" is shown as "12,5".
   */
  public void SetBufferDistance(String BufDist)  /*** Zahlenformatierung ist extern zu realisieren ***/
    { txtDist.setText(BufDist.replace('.', ','));
      txtDist.setCaretPosition(txtDist.getText().length()); /*** Caret an den Schluss ***/
      txtDist.moveCaretPosition(0);                       /*** und den ganzen Text selektieren ***/
    }

  /**
   * Returns false in every case, so each key event still reaches its normal target after being
   * looked at here.
   */
  boolean OnKeyEvent(KeyEvent e)
    {
    Component Focused;

    /*** Only handle keys while this dialog owns the focus ***/
    if ((Focused = getFocusOwner()) != null)
      {
      if (e.getID() == KeyEvent.KEY_PRESSED)
        {
          switch (e.getKeyCode())
          {
          case KeyEvent.VK_ENTER:
            // No code in this class disables OK, so ENTER acts like the OK button.
            if (OkButton.isEnabled())
              { Close(true); }

            break;
          case KeyEvent.VK_ESCAPE:
            Close(false);
            break;
          default:

          }
        }
      // Filtering runs on release, after the typed character is already in the field; AllNumbers
      // also keeps one minus sign, so "-1a,5" becomes "-1,5" with a beep.
      if (e.getID() == KeyEvent.KEY_RELEASED)
        {
        if (Focused == txtDist)
          {
          if (Mode == AllNumbers)
            { DlgExt.CheckDigitField((JTextField)e.getComponent(), "-,"); }
          else
            { DlgExt.CheckDigitField((JTextField)e.getComponent(), ","); }
          }
        }
      }

    return false;
    }

  /**
   * Commas become dots before parsing, e.g. "2,5" gives 2.5; text that does not parse leaves
   * Buffer as NaN, so nothing is stored and the status stays 0, yet the dialog still closes.
   */
  private void Close(boolean OK)
    { double Buffer = Double.NaN;

      if (OK)
        { try
          { Buffer = Double.parseDouble(txtDist.getText().replace(',', '.')); }
        catch (Throwable e)
          { ; }

        if (!Double.isNaN(Buffer))
          { BufDist = Buffer;

            // In PositiveOnly mode "0" stores 0 in BufDist but leaves the status at 0, while
            // PositiveAndZero accepts it.
            switch (Mode)
              { case AllNumbers:
                  DlgExt.CloseStatus = 1;
                  break;
                case PositiveOnly:
                  if (BufDist > 0)
                    { DlgExt.CloseStatus = 1; }
                  break;
                case PositiveAndZero:
                  if (BufDist >= 0)
                    { DlgExt.CloseStatus = 1; }
                  break;
                }
            }
         }

      dispose();
      }

  /**
   * Disposing by any way releases the global key handler.
   */
  @Override
  public void dispose()
    { KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(KeyDispatcher);
      super.dispose();
      }
  }
