/*
 * Non-modal, resizable window that shows a read-only, word-wrapped text next to an info icon.
 * SetDescription fills the text after construction. A key dispatcher on the global focus manager
 * handles ENTER and ESC and is removed again in dispose. OK and ENTER set the close status to 1,
 * while ESC and the window's close box leave it at 0.
 */
package AlraLin;

import RIS_View.IModuleContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CDlgDescription extends JDialog
  {
  protected CDialogExtender DlgExt  = null;
  protected JPanel    MainPanel = null;
  private   JButton   OkButton  = null;
  private   JLabel    lblIcon    = null;
  private   KeyEventDispatcher KeyDispatcher = null;

  private   JScrollPane TextPane    = null;
  private   JTextArea   TextView    = null;

  public CDlgDescription(IModuleContainer Container, String Title)
    { super(Container.getToplevelFrame(), Title, false);

      try
        {
        // The extender turns resizing off, which is why jbInit, running after it, turns it back
        // on.
        DlgExt = new CDialogExtender(Container, this, "res_mod.gif");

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
  setSize(new Dimension(400, 200));
  // The minimum size keeps icon, text and button visible when the user shrinks the window.
  setMinimumSize(new Dimension (280, 160));
  setResizable(true);

  lblIcon = new JLabel();
  ImageIcon icon = null;

  // If loading the icon fails the error is printed and the label stays without an image; the
  // layout still works.
  try
    { icon = new ImageIcon(getClass().getResource("res_info.gif")); }
  catch (Throwable ex)
    { ex.printStackTrace(); }

  if (icon != null)
    { lblIcon.setIcon(icon); }

  TextView = new JTextArea();
  TextView.setWrapStyleWord(true);
  TextView.setLineWrap(true);
  TextView.setEditable(false);

  TextPane = new JScrollPane(TextView);
  TextPane.setPreferredSize(new Dimension(200, 80));

  OkButton = new JButton("OK");

  OkButton.setPreferredSize(new Dimension(90, 26));
  OkButton.setMinimumSize(new Dimension(90, 26));

  MainPanel = new JPanel();
  MainPanel.setLayout(new GridBagLayout());
  this.getContentPane().add(MainPanel, BorderLayout.CENTER);

  MainPanel.add(lblIcon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(20, 10,  10, 5), 0, 0));
  // Only the scroll pane carries weight and fills both ways, so resizing grows the text while the
  // icon and button keep their size.
  MainPanel.add(TextPane,    new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0 , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10,  5,  0, 10), 0, 0));
  // Spanning both columns centres the button under icon and text together.
  MainPanel.add(OkButton,   new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0 , GridBagConstraints.CENTER,  GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

  DlgExt.CenterParent();

  /*** Global key handler: ENTER/ESC close the dialog ***/
  KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher
  (
    KeyDispatcher = new KeyEventDispatcher()
    {
    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
      { return OnKeyEvent(e); }
    }
  );

  OkButton.addActionListener
  (
    new java.awt.event.ActionListener()
    {
    @Override
    public void actionPerformed (ActionEvent e)
      { Close(true); }
    }
  );
  }

  /**
   * A null argument keeps the current text; revalidate lays the window out again after the change,
   * but nothing packs it, so the window size stays.
   */
  public void SetDescription(String Description)
    { if (Description != null)
        { TextView.setText(Description);
        }

      getRootPane().revalidate();
    }

  public int GetCloseStatus()
    { return DlgExt.CloseStatus; }

  /**
   * Keys count only while this window holds the focus; the method always returns false, so events
   * continue to their target.
   */
  boolean OnKeyEvent(KeyEvent e)
    {
    Component Focused;

    if ((Focused = getFocusOwner()) != null)
      {
      if (e.getID() == KeyEvent.KEY_PRESSED)
        {
          switch (e.getKeyCode())
          {
          case KeyEvent.VK_ENTER:
            if (OkButton.isEnabled())
              { Close(true); }

            break;
          case KeyEvent.VK_ESCAPE:
            Close(false);
            break;
          default:

          }
        }
      }

    return false;
    }

  /**
   * Without OK the status keeps its current value, which starts at 0.
   */
  private void Close(boolean ok)
    { if (ok)
        { DlgExt.CloseStatus = 1;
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
