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
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

import javax.accessibility.AccessibleContext;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.text.JTextComponent;

/**
* Class implements the dialog to import an xml-file.
*
 */
public class CDlgImportFile extends JDialog
{
// Class variables ----------------------------------------------------------
	protected CDialogExtender DlgExt = null;	// JDialog-Extender
	protected JPanel MainPanel = null;			// Main-Panel to hold all elements
	private JFileChooser Chooser = null;		// file-chooser
	private JButton btnOK = null;				// button to import file
	private JButton btnCancel = null;			// button to close dialog
	private JLabel lblX = null;					// label x-pos
	private JLabel lblY = null;					// label y-pos
	private JTextField txtXPos = null;			// x-pos of import-file
	private JTextField txtYPos = null;			// y-pos of import-file
	private JCheckBox CheckFlipAxis = null;		// check-box to flip x,y-pos
	/**
	 * Positions are shown with exactly three decimals, e.g. 3500.5 is shown as "3500.500".
	 */
	private DecimalFormat FormatD3 = new DecimalFormat("#0.000");
	private JTextComponent NameEdit = null;		// file-name edit component
	private Timer ViewSync = null;				// timer to synchronize view
	private KeyEventDispatcher KeyDispatcher = null;	// key handler, removed at dispose
	private File SyncFile = null;				// file to synchronize view to
	private String SelFile = "";				// selected file

//== Constructors ============================================================
	/**
	* Constructor of Import-File dialog.
	*
	* @param Container module-container of the dialog
	* @param Title title of dialog
	* @param PrevFile path-name of previous selected file
	* @param FlipState axis-flip
	*/
	public CDlgImportFile(IModuleContainer Container,
						String Title, String PrevFile, boolean FlipState)
	{
		super(Container.getToplevelFrame(), Title, true);	// modal-dialog!
		try
		{
			DlgExt = new CDialogExtender(Container, this, "res_import.gif");
			jbInit();
			CheckFlipAxis.setSelected(FlipState);	// set axis-flip state
									// File Chooser
			if (PrevFile!=null && PrevFile.length()>0)
			{
				File ActFile = new File(PrevFile);
				if (ActFile.exists() && ActFile.isFile())
				{
					// Deferred until the dialog is built and shown, so the chooser can select and
					// scroll to the previous file.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{	// set actual file to be visible
						Chooser.setSelectedFile(ActFile);
						}
					});
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	* Create the dialog elements.
	*/
	void jbInit() throws Exception
	{
		this.setSize(new Dimension(520, 420));
		lblX = new JLabel("X =");
		lblX.setHorizontalAlignment(SwingConstants.RIGHT);
		lblX.setForeground(Color.black);
		lblY = new JLabel("Y =");
		lblY.setHorizontalAlignment(SwingConstants.RIGHT);
		lblY.setForeground(Color.black);
		txtXPos = new JTextField();
		txtXPos.setEditable(false);
		txtXPos.setPreferredSize(new Dimension(100, 20));
		txtYPos = new JTextField();
		txtYPos.setEditable(false);
		txtYPos.setPreferredSize(new Dimension(100, 20));
		CheckFlipAxis = new JCheckBox();
		CheckFlipAxis.setText("Koordinatenachsen vertauschen");
		btnOK = new JButton("Öffnen");
		btnOK.setEnabled(false);
		btnOK.setPreferredSize(new Dimension(88, 25));
		btnCancel = new JButton("Abbruch");
		btnCancel.setPreferredSize(new Dimension(88, 25));
							// File Chooser
		GetNameEdit(Chooser = new JFileChooser());
		Chooser.setFileFilter(new XmlFilter());
		Chooser.setMultiSelectionEnabled(false);
		Chooser.setControlButtonsAreShown(false);
		Chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		
		MainPanel = new JPanel();
		MainPanel.setLayout(new GridBagLayout());
		MainPanel.add(Chooser, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
			GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
		MainPanel.add(CheckFlipAxis, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(0, 65, 0, 0), 0, 0));
		MainPanel.add(lblX, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(3, 10, 0, 10), 0, 0));
		MainPanel.add(txtXPos, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(1, 34, 0, 7), 0, 0));
		MainPanel.add(lblY, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(7, 10, 0, 10), 0, 0));
		MainPanel.add(txtYPos, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(5, 34, 0, 7), 0, 0));
		MainPanel.add(btnOK, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(15, 68, 10, 10), 0, 0));
		MainPanel.add(btnCancel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(15, 0, 10, 4), 0, 0));
		this.getContentPane().add(MainPanel);	// add panel to content-pane
		DlgExt.CenterParent();	// center dialog relative to parent frame
		
		// Registered globally until dispose; it sees key events of all windows, and OnKeyEvent
		// lets them pass by always returning false.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().
			addKeyEventDispatcher(KeyDispatcher = new KeyEventDispatcher()
		{
			public boolean dispatchKeyEvent(KeyEvent e)
			{	// key-event manager
			return OnKeyEvent(e);
			}
		});
		Chooser.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{	// file-chooser property changes
			String Action = evt.getPropertyName();
					// Selection changed?
			if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(Action) &&
				NameEdit == null)	// no direct access to file-name text field
			{	// No event fired if entered by keyboard!
				OnNameChanged();
			}
					// directory or filter changed??
			if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(Action) ||
				JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(Action))
			{
				OnNameChanged();
			}
			}
		});
		CheckFlipAxis.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{	// flip-axis checked
			String Text = txtXPos.getText();
			txtXPos.setText(txtYPos.getText());
			txtYPos.setText(Text);
			}
		});
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	// button OK pressed
				// update file-name of actually selected file
			OnUpdateFileName(GetFileNameUI());
			// An empty SelFile means no existing file was found, so the dialog stays open.
			if (SelFile.length() > 0)
			{	// close dialog if file name set
				Close(true);	// close dialog and return OK
			}
			}
		});
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	// button cancel pressed
			Close(false);
			}
		});
		// When NameEdit was found, every edit of the name field updates the selection and re-tests
		// the file.
		if (NameEdit != null)
		{
			DocumentListener NameListener = new DocumentListener()
			{	// direct access to name edit of file-chooser
				public void changedUpdate(DocumentEvent docEvent){OnNameChanged();}
				public void insertUpdate(DocumentEvent docEvent){OnNameChanged();}
				public void removeUpdate(DocumentEvent docEvent){OnNameChanged();}
			};
			NameEdit.getDocument().addDocumentListener(NameListener);
		}
		
		ViewSync = new Timer(20, null);		// 20msec
		ViewSync.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			// Stopped first so the timer fires exactly once per start; the next OnUpdateFileName
			// restarts it for a new file.
			ViewSync.stop();	// single time to ensure file visible
							// visibility of file not done at selection
							// time due to time request of file-chooser
			Chooser.ensureFileIsVisible(SyncFile);
			SyncFile = null;	// file synchronized
			}
		});
	}
	
//== Class methods ===========================================================
	/**
	* Get selected file name.
	* @return path-name of selected file, on failure: <c>empty string</c>
	*/
	public String GetSelectedFileName() {return SelFile;}
	
	/**
	* Get state of flip axis.
	* @return <c>true</c> if flip axis selected, otherwise: <c>false</c>
	*/
	public boolean GetFlipState()
	{
		return CheckFlipAxis.isSelected();
	}
	
	/**
	* Get close status.
	* @return <c>1</c> on okay (import pressed), otherwise the
	*		unchanged status of the dialog-extender
	*/
	public int GetCloseStatus() {return DlgExt.CloseStatus;}
	
	/**
	* Get file-name edit of file-chooser.
	* @param Chooser actual file-chooser
	*/
	private void GetNameEdit(JFileChooser Chooser)
	{
		try
		{
			AccessibleContext ChooserContext = Chooser.getAccessibleContext();
			// Reaches the file-name text field by fixed child positions; if the chooser layout
			// differs, a cast or index fails, the Throwable is caught and NameEdit stays null, so
			// selection falls back to the chooser property events.
			JPanel Pane = (JPanel)ChooserContext.getAccessibleChild(3);
			JPanel FilePanel = (JPanel)Pane.getComponent(0);
			NameEdit = (JTextComponent)FilePanel.getComponent(1);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	* Get actual selected file-name.
	* If NameEdit not available tries to get name by user-interface (may not be reliable).
	*
	* @return actual file name, on error: <c>null</c>
	*/
	private String GetFileNameUI()
	{
		try
		{
			if (NameEdit != null)
			{	// name directly available
				return NameEdit.getText();
			}
			FileChooserUI ChooserUI = Chooser.getUI();
			if (!(ChooserUI instanceof BasicFileChooserUI))
			{	// not the basic file-chooser ui ??
				return null;
			}
			return((BasicFileChooserUI)ChooserUI).getFileName();
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	* Synchronize view to actual selected file.
	* @param FileName actual file name may be empty
	*/
	private void OnUpdateFileName(String FileName)
	{
		try
		{
			if (FileName == null)
			{	// failure to get actual file name!
				return;
			}
			// Cleared before any check so a failed lookup leaves no stale file name; a null name
			// returns first and keeps the previous one.
			SelFile = "";	// no actually selected file
			// A current directory whose path starts with "::{" is a shell folder, not a real one;
			// SelFile stays empty so OK cannot close the dialog and the test disables the OK
			// button.
			if (Chooser.getCurrentDirectory().getPath().startsWith("::{"))
			{	// retrieving canonical path to My Computer may hang up application!
				return;
			}
			if (FileName.length() > 0)
			{
			// no correction made if file not based on typed in name only
				if (FileName.charAt(FileName.length()-1)!='.' &&
					!(FileName.toLowerCase()).endsWith(XmlFilter.Ext))
				{			// always xml-file extension!
					FileName = FileName + XmlFilter.Ext;
				}
				// The name is always resolved against the current directory, so an absolute path
				// typed in the field is joined to it as well.
				File ActFile = new File(Chooser.getCurrentDirectory().getCanonicalPath()+
					File.separatorChar+FileName);
				if (ActFile.exists() && ActFile.isFile())
				{	// file does exist and is a valid file
					SelFile = ActFile.getCanonicalPath();
										// do even if not necessary
										// selected file may be in
										// different directory
					SyncFile = ActFile;	// activate file synchronize
										// (not done directly due to timer-thread
										// implementation of file-chooser)
					ViewSync.start();
				}
			}
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	* Test if selected import-file exists and if it is readable.
	* If file does exist <code>txtXPos</code> and <code>txtYPos</code>
	* are set.
	*/
	private void TestImportFile()
	{
	File ImpFile = null;		// import-file
	FileInputStream InStream = null;	// input-stream
	String Point = "";
	String XPos = "";
	String YPos = "";
	
		try
		{
			btnOK.setEnabled(false);
			txtXPos.setText(XPos);
			txtYPos.setText(YPos);
										// get file
			if ((ImpFile=new File(SelFile))!=null && ImpFile.exists() && ImpFile.isFile())
			{	// check only first part of xml-file (max 2kB)
				// Only the first 2048 bytes are read, so the corner tag must appear within them; a
				// longer file is never read past that.
				int Length = (int)ImpFile.length();
				if (Length > 2048)
				{
					Length = 2048;
				}
				double vala = Double.NaN;	// default: both positions invalid
				double valb = Double.NaN;
				// OK is enabled for any existing file, even one without a readable corner, so the
				// positions are only shown, not required.
				btnOK.setEnabled(true);
										// Read max 2kB of import file
				if ((InStream=new FileInputStream(ImpFile))!=null)
				{
					byte InBytes[];
					
					if ((InBytes=new byte[Length])!=null)
					{
						InStream.read(InBytes, 0, Length);
						String Search = new String(InBytes);
						int idx1, idx2;
						// Requires the tag after position 0, so a file starting directly with it
						// is not read; the end index is the next "</gml:" after the opening tag.
						if ((idx1=Search.indexOf("<gml:lowerCorner>")) > 0 &&
							(idx2=Search.indexOf("</gml:", idx1)) > idx1)
						{		// String found
							// 17 is the length of "<gml:lowerCorner>", so Point holds only the
							// text between the tags, e.g. "3500.5 5400.25".
							Point = Search.substring(idx1 + 17, idx2);
							try
							{
								IModuleContainer Mod = DlgExt.Container;
								// Fields 0 and 1 of the space separated text; if either is missing
								// or not a number the exception is ignored and both positions stay
								// empty.
								vala= Double.parseDouble(Mod.getTag(0, Point, ' '));
								valb= Double.parseDouble(Mod.getTag(1, Point, ' '));
							}
							catch (Throwable e)
							{
							}
						}
					}
					InStream.close();
				}
				if (!Double.isNaN(vala) && !Double.isNaN(valb))
				{	// string found in file
					// Flip swaps which parsed value goes to X; the item listener swaps the shown
					// fields too, so toggling later stays consistent.
					if (CheckFlipAxis.isSelected())
					{
						txtXPos.setText(FormatD3.format(valb));
						txtYPos.setText(FormatD3.format(vala));
					}
					else
					{
						txtXPos.setText(FormatD3.format(vala));
						txtYPos.setText(FormatD3.format(valb));
					}
				}
			}
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	void OnNameChanged()
	{
		OnUpdateFileName(GetFileNameUI());
		TestImportFile();	// open import-file
	}

	/**
	* Event-dispatcher.
	*
	* Handles the following key-pressed events:<li></li>
	* &nbsp;&nbsp;<c>ENTER</c>: close dialog with OK if import enabled<li></li>
	* &nbsp;&nbsp;<c>ESC</c>: close dialog<li></li>
	* 
	* @param e actual generated key-event
	*
	* @return always <c>false</c>, event is dispatched to the
	* normal event handling
	*/
	boolean OnKeyEvent(KeyEvent e)
	{
	Component Focused;
	
		if ((Focused=getFocusOwner()) == null)
		{	// No focused component
			return false;
		}
		// Enter and Escape inside the tree's cell editor (a file being renamed) belong to that
		// editor and must not close the dialog.
		if (Focused instanceof JTextField && Focused.getName()!=null &&
			Focused.getName().compareTo("Tree.cellEditor") == 0)
		{	// text-field of tree-edit
			return false;
		}
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{	// only key pressed events
			switch (e.getKeyCode())
			{
			case KeyEvent.VK_ENTER:
				// Enter closes with OK only when the last test found an existing file; unlike the
				// OK button it does not re-read the name field first.
				if (btnOK.isEnabled())
				{
					Close(true);
				}
				break;
			
			case KeyEvent.VK_ESCAPE:
				Close(false);
				break;
			
			default:
				break;
			}
		}
		return false;
	}

	/**
	* Close dialog.
	*
	* @param ok <c>true</c> to set status to ok, <c>false</c> for cancel
	*/
	private void Close(boolean ok)
	{
		if (ok)
		{
			// Cancel leaves CloseStatus unchanged; only OK sets it to 1.
			DlgExt.CloseStatus = 1;
		}
		dispose();
	}

	/**
	* Dispose dialog by any way and release the global key handler.
	*/
	@Override
	public void dispose()
	{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(KeyDispatcher);
		super.dispose();
	}

			/******************************************************
			*                   inner classes                     *
			*******************************************************/
	/**
	* Class implements filter functions for xml-file.
	*/
	class XmlFilter extends FileFilter
	{
	// Class variables ------------------------------------------------------
	static final String Ext = ".xml";

	//== Class methods =====================================================
		/**
		* Filter for xml-file.
		*/
		public boolean accept(File f)
		{
			// Directories are always accepted so the user can still navigate into them.
			if (f.isDirectory())
			{
				return true;
			}
			if (f.getName().toLowerCase().endsWith(Ext))
			{
				return true;
			}
			return false;
		}

		/**
		* Get description for file.
		*/
		public String getDescription()
		{
			return "Xml-Datei";
		}
	}	// end of xml-filter class
}	// end of import-file dialog
