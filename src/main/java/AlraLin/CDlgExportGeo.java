/*
 * Modal dialog that collects a description text and a target XML file path for an export. The file
 * button opens a save chooser that loops until it gets an existing, writable folder and a valid
 * name, then fills the read-only path field and enables OK. When an empty description is not
 * allowed, a global key dispatcher keeps the file button disabled while the description is empty.
 * OK asks before overwriting an existing file, copies the text into Description and sets the close
 * status to 1; Cancel and ESC close with status 0.
 */
package AlraLin;

import RIS_View.IModuleContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class CDlgExportGeo extends JDialog
  {
  protected CDialogExtender DlgExt        = null;
  protected JPanel    MainPanel     = null;
  private   JTextArea TextDesc      = null;
  private   JTextField textFileName = null;
  private   JLabel    lblDesc       = null;
  private   JLabel    lblPath       = null;
  private   JButton   FcButton      = null;
  private   JButton   OkButton      = null;
  private   JButton   CancelButton  = null;
  private   KeyEventDispatcher KeyDispatcher = null;

  private JScrollPane     DescPane  = null;

  /**
   * Set from DescNotEmpty; when true, choosing a file requires a non-empty description.
   */
  private boolean NoEmptyDesc = false;
  public  String  Description = "";
  /**
   * Starts as the path given to the constructor; GetFileName rewrites it, and Close tests it for
   * an existing file.
   */
  public  String  FileName  = "";

  public CDlgExportGeo(IModuleContainer Container, String Title, String Description, boolean DescNotEmpty, String Filepath)
    { super(Container.getToplevelFrame(), Title, true);

      NoEmptyDesc = DescNotEmpty;
      // Null arguments keep the empty defaults, so the later length checks never see null.
      if (Description != null) { this.Description = Description; }
      if (Filepath != null) { FileName = Filepath; }

      try
      { DlgExt = new CDialogExtender(Container, this, "res_mod.gif");

        jbInit();
      }
      catch(Throwable ex)
        { ex.printStackTrace(); }
    }

  /*****************************************/
  void jbInit() throws Exception
  /*****************************************/
  {
  // Replaced by the packed size when CenterParent runs.
  setSize(new Dimension(540, 325));

  TextDesc = new JTextArea(Description);

  TextDesc.setBackground(Color.white);
  TextDesc.setLineWrap(true);
  TextDesc.setWrapStyleWord(true);

  DescPane = new JScrollPane(TextDesc);
  DescPane.setPreferredSize (new Dimension(500, 132));
  DescPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

  lblDesc = new JLabel("Beschreibung");
  lblDesc.setBorder(BorderFactory.createEtchedBorder());
  lblDesc.setVerticalAlignment(SwingConstants.TOP);
  lblDesc.setForeground(Color.black);
  // The etched label serves as a frame: the scroll pane shares its grid cell and sits inside it
  // through the 28-pixel top inset, below the label's caption.
  lblDesc.setPreferredSize(new Dimension(511, 160));

  lblPath    = new JLabel("Dateiname");
  lblPath.setBorder(BorderFactory.createEtchedBorder());
  lblPath.setVerticalAlignment(SwingConstants.TOP);
  lblPath.setForeground(Color.black);
  lblPath.setPreferredSize(new Dimension(511, 55));

  textFileName = new JTextField();
  textFileName.setPreferredSize(new Dimension(440, 25));
  textFileName.setBackground(Color.white);
  textFileName.setEditable(false);

  FcButton = new JButton("...");
  FcButton.setPreferredSize(new Dimension(50, 25));
  // With NoEmptyDesc and an empty initial description the button starts disabled until the key
  // handler sees text.
  FcButton.setEnabled(!NoEmptyDesc || (Description.length() != 0));
  // The chooser's result sets OK, so a cancelled or failed choice disables OK again even after an
  // earlier success.
  FcButton.addActionListener
  (
    new java.awt.event.ActionListener()
    {
    @Override
     public void actionPerformed(ActionEvent e)
       { OkButton.setEnabled(GetFileName());}
    }
  );

  OkButton = new JButton("OK");
  OkButton.setPreferredSize(new Dimension (90, 26));
  // OK stays off until a file has been chosen.
  OkButton.setEnabled(false);
  OkButton.addActionListener
  (
    new java.awt.event.ActionListener()
    {
    @Override
     public void actionPerformed(ActionEvent e)
      { Close(true);  }
    }
  );

  CancelButton = new JButton("Abbruch");
  CancelButton.setPreferredSize (new Dimension(90, 26));
  CancelButton.addActionListener
  (
    new java.awt.event.ActionListener()
    {
    @Override
    public void actionPerformed(ActionEvent e)
      { Close(false);  }
    }
  );

  MainPanel = new JPanel();
  MainPanel.setLayout(new GridBagLayout());
  this.getContentPane().add(MainPanel);

  MainPanel.add(lblDesc,    new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0 , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10,  8, 10), 0, 0));
  MainPanel.add(DescPane,   new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0 , GridBagConstraints.WEST,    GridBagConstraints.NONE, new Insets(28, 15, 10,  0), 0, 0));

  MainPanel.add(lblPath,      new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0 , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 8, 10,  8, 10), 0, 0));
  // Field and button share one cell as well; the button anchors left and the field right, both 32
  // pixels down to clear the caption.
  MainPanel.add(textFileName, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0 , GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(32, 15,  8, 16), 0, 0));
  MainPanel.add(FcButton,     new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0 , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(32, 15,  8, 16), 0, 0));


  MainPanel.add(OkButton,     new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0 , GridBagConstraints.CENTER,  GridBagConstraints.NONE, new Insets(6, 150, 10, 16), 0, 0));
  MainPanel.add(CancelButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0 , GridBagConstraints.CENTER,  GridBagConstraints.NONE, new Insets(6,  20, 10, 16), 0, 0));

  DlgExt.CenterParent();

  /*** Select the whole description once the dialog is shown ***/
  SwingUtilities.invokeLater
  (
    new Runnable()
    {
    @Override
    public void run()
      { TextDesc.setCaretPosition(TextDesc.getDocument().getLength());
        TextDesc.selectAll();}
    }
  );

  /*** Global key handler: ESC closes the dialog, the file button depends on the description ***/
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

  /**
   * Returns true only after a valid path has been put into FileName and the path field; cancelling
   * the chooser returns false.
   */
  private boolean GetFileName()
    { Frame     Parent  = DlgExt.Container.getToplevelFrame();
      JFileChooser Chooser = new JFileChooser();

      Chooser.setMultiSelectionEnabled(false);
      Chooser.setFileFilter(new XmlFilter());

      // A previous path preselects that file and opens the chooser in its folder.
      if (FileName.length() > 0)
        { File XmlFile = new File(FileName);

          Chooser.setSelectedFile(XmlFile);
          Chooser.setCurrentDirectory(XmlFile);
          }

      // Each rejected choice sets Retry and shows the chooser again; only a valid approved choice
      // or a cancel leaves the loop.
      for (boolean Retry = true; Retry; )
        { String Name   = "";

          Retry = false;

          try
          { if (Chooser.showSaveDialog(Parent) == JFileChooser.APPROVE_OPTION)
              { File XmlFolder;
                File XmlFile = Chooser.getSelectedFile();
                String PathName;

                XmlFolder = XmlFile.getParentFile();
                // Set to the folder before the checks, so a rejected choice followed by cancel
                // leaves the folder path here.
                FileName = XmlFolder.getAbsolutePath();
                Name = XmlFile.getName();
                PathName = XmlFile.getCanonicalPath();

                // Name is already set, so the notice in the catch can show it; the catch
                // recognises this case by the message text.
                if ((Name.indexOf('\"') >= 0) || (Name.indexOf('<') >= 0) || (Name.indexOf('>') >= 0))
                  { throw new IOException("The filename, directory name, or volume label syntax is incorrect"); }

               // The compare ignores case: "plan" becomes ".../plan.xml", while "Plan.XML" stays
               // as it is.
               if (!Name.toLowerCase().endsWith(XmlFilter.Ext))
                  { PathName = PathName + XmlFilter.Ext;
                    XmlFile = new File(PathName);
                    }

               // A folder that exists but cannot be written gets its own notice; a missing folder
               // falls through to the isDirectory check.
               if (!XmlFolder.canWrite() && XmlFolder.exists())
                  { JOptionPane.showConfirmDialog
                             (Parent, "Das angegebene Verzeichnis " + XmlFolder.getPath() + " ist nicht beschreibbar.\r\n" +
                                      "Wählen Sie ein Verzeichnis, in dem Sie Schreibrechte besitzen.", "Hinweis", JOptionPane.DEFAULT_OPTION,
                              JOptionPane.INFORMATION_MESSAGE);

                   Retry = true;
                   }
                 else
                   if (!XmlFolder.isDirectory())
                     { JOptionPane.showConfirmDialog
                                (Parent, "Das angegebene Verzeichnis " + XmlFolder.getPath() + " existiert nicht.\r\n" +
                                         "Mit der Funktion 'Neuen Ordner erstellen' können Sie neue Verzeichnisse anlegen.",
                                  "Hinweis", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

                       Retry = true;
                       }
                     else
                       { textFileName.setText(FileName = PathName);
                         return true;
                         }
               }
            }
          catch(Throwable ex)
            {
             // The phrase must lie past position 0 of the message, which holds for the message
             // thrown above; other errors are printed. Either way the chooser is shown again.
             if (ex.getMessage().indexOf(" label syntax is incorrect") > 0)
              { JOptionPane.showConfirmDialog
                         (Parent, "Der Dateiname " + Name + " enthält ungültige Zeichen.\r\n" +
                                   "Wählen Sie einen Namen ohne die Zeichen < | > : \" ", "Hinweis", JOptionPane.DEFAULT_OPTION,
                          JOptionPane.INFORMATION_MESSAGE);
                }
             else
               { ex.printStackTrace(); }

             Retry = true;
             }
          }

      return false;
      }

  public int GetCloseStatus()
    { return DlgExt.CloseStatus; }

  boolean OnKeyEvent(KeyEvent e)
    {
    // ESC is handled only while this dialog has the focus, so ESC in its file chooser or notice
    // boxes closes just those.
    if ((e.getID() == KeyEvent.KEY_PRESSED) && (e.getKeyCode() == KeyEvent.VK_ESCAPE) && isFocused())
      { Close(false); }

    // Runs on every key release while the dispatcher is registered and updates only the file
    // button; OK keeps the state the last file choice gave it.
    if ((e.getID() == KeyEvent.KEY_RELEASED) && NoEmptyDesc)
      { FcButton.setEnabled(TextDesc.getText().length() > 0); }

    return false;
    }

  private void Close(boolean OK)
    {
      if (OK)
        { File XmlFile = new File(FileName);

          // Existence is tested when closing, not when the file was chosen.
          if (XmlFile.exists())
            { Frame Parent = DlgExt.Container.getToplevelFrame();
              int   Result = JOptionPane.showConfirmDialog
                             (Parent, "Die Datei existiert bereits. Soll Sie überschrieben werden?", "Bestätigung zum Überschreiben",
                              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

              // Only an explicit No keeps the dialog open; Yes or closing the question box goes on
              // to accept.
              if (Result == JOptionPane.NO_OPTION)
                { return; }
              }

          // The text is copied only on accept, so Cancel leaves Description as passed in.
          Description = TextDesc.getText();

          DlgExt.CloseStatus = 1;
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

    /**
     * Inner filter whose Ext is also used by GetFileName to append the extension.
     */
    class XmlFilter extends FileFilter
      { static final String Ext = ".xml";

        /*****************************************/
        public boolean accept(File f)
        /*****************************************/
        {
        // Directories must pass so the user can move through folders in the chooser.
        if (f.isDirectory())
          { return true; }
        else
          { String LowerName = f.getName().toLowerCase();

            // Compared in lowercase, so "A.XML" is listed too.
            if (LowerName.endsWith(Ext))
              { return true; }
            }

        return false;
        }

        /*****************************************/
        public String getDescription()
        /*****************************************/
        { return "Xml-Datei"; }
        }

  }
