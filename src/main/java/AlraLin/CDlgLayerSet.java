package AlraLin;

import RIS_View.CLayerInfo;
import RIS_View.CTableView;
import RIS_View.IModuleContainer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Modal dialog that moves layers between two tables: the upper table holds the selectable layers,
 * the lower one the selected layers. The result is read back with GetSelectedLayers() and
 * GetCloseStatus() after the dialog is closed.
 */
public class CDlgLayerSet extends JDialog
{
   protected CDialogExtender   DlgExt         = null;     // Ein DialogExtenderObjekt

   protected JPanel            MainPanel      = null;     // MainPanel

   private   JScrollPane       SelectablePane = null;     // ScrollPane für selektierbare Layer
   private   JScrollPane       SelectedPane   = null;     // ScrollPane für selektierte Layer
   private   JPanel            SelectablePanel= null;     // Panel für selektierbare Layer
   private   JPanel            SelectedPanel  = null;     // Panel für selektierte Layer
   private   CTableView        SelectableTable= null;     // Tabelle für selektierbare Layer
   private   CTableView        SelectedTable  = null;     // Tabelle für selektierte Layer

   private   JButton           UpButton       = null;     // Button zum Abwählen der selektierten Layer
   private   JButton           DnButton       = null;     // Button zum Auswählen der selektierbaren Layer

   private   JButton           OkButton       = null;     // OK-Button
   private   JButton           CancelButton   = null;     // Abbruch-Button

   private   Timer             ControlsTimer  = null;     // Timer für die UI-Aktualisierung
   private   KeyEventDispatcher KeyDispatcher = null;     // ESC-Behandlung, beim Schließen entfernt
   /**
    * Keys have the form MapService + ':' + Name, the same form GetSelectedLayers() builds. May be
    * null, and then OK is never disabled.
    */
   private   Hashtable         OrgSel         = null;     // ursprüngliche Selektion
   /**
    * When true, OK is disabled while the selected table still holds exactly the original
    * selection.
    */
   private   boolean           OkTest         = true;     // Test auf unterschied zwischen alter und neuer Auswahl
   /**
    * Model column count per table, while only columns 0 to 2 get a header. The transfer methods
    * copy this many columns per row.
    */
   public    static final int  Columns        = 4;        // Anzahl der Spalten pro Tabelle

   // Konstruktor des Dialoges CDlgLayerSet (CDialog mit einem GridBagLayout und einem Icon)
   public CDlgLayerSet(IModuleContainer Container, String Title, Hashtable OrgSelected, boolean TestOK)
   {
     // Modal: the constructor's caller blocks in setVisible(true) until Close() disposes the
     // dialog.
     super(Container.getToplevelFrame(),Title,true);
     // Any exception during setup is only printed, so the dialog can open only partly built.
     try
     {
       DlgExt  = new CDialogExtender(Container,this,"res_mod.gif");
       OkTest  = TestOK;
       OrgSel  = OrgSelected;
       jbInit();
     }
     catch(Exception ex) { ex.printStackTrace(); }
   }

   // Initialisierung der GUI-Oberfläche
   void jbInit() throws Exception
   {
     this.setSize(new Dimension(580,500));

     SelectablePanel = new JPanel(new GridBagLayout());                                            // Panel für selektierbare Layer
     SelectablePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

     SelectedPanel = new JPanel(new GridBagLayout());                                              // Panel für selektierte Layer
     SelectedPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

     SelectableTable = new CTableView(0,Columns)                                                             // Tabelle für selektierbare Layer
      {
        public Component prepareRenderer(TableCellRenderer renderer, int row, int col)               // Spalten disablen
        {
          Component Comp = super.prepareRenderer(renderer, row, col);
          // Column 1 ("Eingeblendet") is drawn disabled, so it reads as information and not as an
          // input.
          if(col == 1)
            Comp.setEnabled(false);
          return(Comp);
        }
      };
     SelectableTable.getTableHeader().setReorderingAllowed(false);
     SelectableTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
     SelectablePane = new JScrollPane(SelectableTable);                                                // Tabellen scrollbar machen
     // The height allows for 16 rows of 16 px plus 7 px, i.e. 263 px.
     SelectablePane.setPreferredSize(new Dimension(518,16*16+7));

     SelectedTable = new CTableView(0,Columns)                                                               // Tabelle für selektierte Layer
     {
       public Component prepareRenderer(TableCellRenderer renderer, int row, int col)             // Spalten disablen
       {
         Component Comp = super.prepareRenderer(renderer, row, col);
         if(col == 1)
           Comp.setEnabled(false);
         return(Comp);
       }
     };
     SelectedTable.getTableHeader().setReorderingAllowed(false);
     SelectedTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
     SelectedPane = new JScrollPane(SelectedTable);                                                    // Tabellen scrollbar machen
     // The height allows for 6 rows of 16 px plus 7 px, i.e. 103 px.
     SelectedPane.setPreferredSize(new Dimension(518,6*16+7));

     // Hoch/runter-Button
     UpButton = new JButton("",new ImageIcon(CAlraLin.class.getResource("res_up.gif")));
     UpButton.setPreferredSize(new Dimension(30,26));
     UpButton.setToolTipText("Ausgewählte Themen von Unten abwählen");
     UpButton.addActionListener(new ActionListener()
     {
       public void actionPerformed(ActionEvent e) { OnTransSelected(); }
     });

     DnButton = new JButton("",new ImageIcon(CAlraLin.class.getResource("res_dn.gif")));
     DnButton.setPreferredSize(new Dimension(30,26));
     DnButton.setToolTipText("Auswählbare Themen von Oben auswählen");
     DnButton.addActionListener(new ActionListener()
     {
       public void actionPerformed(ActionEvent e) { OnTransSelectable(); }
     });

     // OK- und Abbruch-Button
     OkButton = new JButton("OK");
     OkButton.setPreferredSize(new Dimension(90,26));
     OkButton.addActionListener(new ActionListener()
     {
       public void actionPerformed(ActionEvent e) { Close(true); }
     });

     CancelButton = new JButton("Abbruch");
     CancelButton.setPreferredSize(new Dimension(90,26));
     CancelButton.addActionListener(new ActionListener()
     {
       public void actionPerformed(ActionEvent e) { Close(false); }
     });

     // Bauen der Panels für die Tabellen
     SelectablePanel.add(SelectablePane, new GridBagConstraints(0,0,1,1,0.0,0.0
            ,GridBagConstraints.NORTH,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

     SelectedPanel.add(SelectedPane, new GridBagConstraints(0,1,1,1,0.0,0.0
            ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

     // MainPanel
     MainPanel = new JPanel();
     MainPanel.setLayout(new GridBagLayout());
     this.getContentPane().add(MainPanel);

     MainPanel.add(SelectablePanel,new GridBagConstraints(0,0,10,10,0.0,0.0
          ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

     // The left inset of 220 moves the arrow buttons near the middle of the dialog. The two
     // buttons sit in grid row 11, between the two table panels.
     MainPanel.add(DnButton, new GridBagConstraints(5,11,1,1,0.0,0.0
            ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(16,220,16,0),0,0));

     MainPanel.add(UpButton, new GridBagConstraints(6,11,1,1,0.0,0.0
            ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(16,16,16,0),0,0));

     MainPanel.add(SelectedPanel,new GridBagConstraints(0,12,10,10,0.0,0.0
          ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

     MainPanel.add(OkButton,new GridBagConstraints(5,22,1,1,0.0,0.0
          ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(16,160,10,0),0,0));

     MainPanel.add(CancelButton,new GridBagConstraints(6,22,1,1,0.0,0.0
          ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(16,20,10,0),0,0));

     // Runs after all components are added, so the layout is in place when the dialog is centred.
     DlgExt.CenterParent();

     // Initialisierung der Tabellen
     InitSelectableHeader();
     // The header is set before sorting, so that SetSortedColumn works on the columns the header
     // has just set up.
     SelectableTable.SetSortedColumn(0,SortOrder.ASCENDING);

     InitSelectedHeader();
     SelectedTable.SetSortedColumn(0,SortOrder.ASCENDING);

     // Keylistener: ESC schließt den Dialog ohne Übernahme
     KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
     KeyDispatcher = new KeyEventDispatcher()
     {
       public boolean dispatchKeyEvent(KeyEvent e)
       {
         // Reacts only while this dialog owns the focus, so ESC in other windows is ignored.
         // Returning false lets the key event carry on to its normal target.
         if(CDlgLayerSet.this.getFocusOwner() != null)
           if(e.getID() == KeyEvent.KEY_PRESSED)
             if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
               Close(false);
         return(false);
       }
     });

     // Timer für die UI-Aktualisierung
     ControlsTimer = new Timer(120,null);
     ControlsTimer.setCoalesce(true);
     ControlsTimer.addActionListener(new ActionListener()
     {
       public void actionPerformed(ActionEvent e) { UpdateControlsUI(); }
     });
     ControlsTimer.start();
   }

   // Methode zum hinzufügen von selektierbaren Themen (Liste)
   public void AddSelectableData(Object[][] Selectable)
   {
     try
     {
       SelectableTable.AddData(Selectable);
       // The selection is cleared after adding rows, so the arrow buttons start out disabled.
       SelectableTable.clearSelection();
       InitSelectableHeader();
     }
     catch(Throwable ex) { ex.printStackTrace(); }
   }

   // Methode zum hinzufügen von selektierten Themen (Liste)
   public void AddSelectedData(Object[][] Selected)
   {
     try
     {
       SelectedTable.AddData(Selected);
       SelectedTable.clearSelection();
       InitSelectedHeader();
     }
     catch(Throwable ex) { ex.printStackTrace(); }
   }

   // Spalteninitialisierung der Tabelle für selektierbare Themen --------------------------------------
   public void InitSelectableHeader()
   {
     // Base widths are scaled for the display: 340, 100 and 60, which add up to 500 before
     // scaling.
     int ColW0 = DlgExt.UIScaler.ScaleInt(340);
     int ColW1 = DlgExt.UIScaler.ScaleInt(100);
     int ColW2 = DlgExt.UIScaler.ScaleInt(60);

     // Falls die Tabelle nicht breit genug ist, dann Spalte verbreitern
     int MaxWidth = SelectableTable.GetMaxViewWidth(SelectableTable.getRowCount());
     // Only column 0 grows. Example: with scaled widths of 340, 100 and 60 and a MaxWidth of 560,
     // column 0 becomes 400.
     if(ColW0+ColW1+ColW2 < MaxWidth)
       ColW0 = MaxWidth-ColW1-ColW2;

     // Once the model holds all Columns columns, view column 0 is removed before the headers are
     // set. Which column this hides depends on CTableView.
     if(SelectableTable.getColumnCount() >= Columns)
       SelectableTable.RemoveColumn(0);

     SelectableTable.SetColumnInfo(0,"Selektierbare Themen",ColW0);
     SelectableTable.SetColumnInfo(1,"Eingeblendet",        ColW1);
     SelectableTable.SetColumnInfo(2,"Typ",                 ColW2);
   }
   // Ende Spalteninitialisierung der Tabelle für selektierbare Themen ---------------------------------

   // Spalteninitialisierung der Tabelle für selektierte Themen ----------------------------------------
   public void InitSelectedHeader()
   {
     int ColW0 = DlgExt.UIScaler.ScaleInt(340);
     int ColW1 = DlgExt.UIScaler.ScaleInt(100);
     int ColW2 = DlgExt.UIScaler.ScaleInt(60);

     // Falls die Tabelle nicht breit genug ist, dann Spalte verbreitern
     int MaxWidth = SelectedTable.GetMaxViewWidth(SelectedTable.getRowCount());
     if(ColW0+ColW1+ColW2 < MaxWidth)
       ColW0 = MaxWidth-ColW1-ColW2;

     if(SelectedTable.getColumnCount() >= Columns)
       SelectedTable.RemoveColumn(0);

     SelectedTable.SetColumnInfo(0,"Selektierte Themen",ColW0);
     SelectedTable.SetColumnInfo(1,"Eingeblendet",      ColW1);
     SelectedTable.SetColumnInfo(2,"Typ",               ColW2);
   }

   // Methode zum übertragen der selektierbaren Daten in die Tabelle für selektierte Layer --------------
   private void OnTransSelectable()
   {
     try
     {
       // Selected indices are view indices, which differ from model indices once the table is
       // sorted. Each one is converted before the model is read.
       int[] Selection = SelectableTable.getSelectedRows();
       if(Selection.length > 0)
       {
         Object [][] Rows = new Object[Selection.length][];
         TableModel Model = SelectableTable.getModel();
         for(int idx = 0; idx < Selection.length; idx++)
         {
           int row = SelectableTable.convertRowIndexToModel(Selection[idx]);
           Object[] Row = new Object[Columns];      // Columns Einträge pro Row
           for(int col = 0; col < Columns; col++)
             Row[col] = Model.getValueAt(row,col);
           Rows[idx] = Row;
         }

         // The rows are copied out before removal, because removing them first would make the
         // model indices stale. RemoveRows receives the view indices.
         SelectableTable.RemoveRows(Selection);
         InitSelectableHeader();
         // AddSelectedData re-sorts nothing on its own, but it clears the selection and recomputes
         // the target table's column widths.
         AddSelectedData(Rows);
       }
     }
     catch(Throwable ex) { ex.printStackTrace(); }
   }
   // Ende Methode zum übertragen der selektierbaren Daten in die Tabelle für selektierte Layer

   // Methode zum übertragen der selektierten Daten in die Tabelle für selektierbare Layer --------------
   private void OnTransSelected()
   {
     try
     {
       int[] Selection = SelectedTable.getSelectedRows();
       if(Selection.length > 0)
       {
         Object [][] Rows = new Object[Selection.length][];
         TableModel Model = SelectedTable.getModel();
         for(int idx = 0; idx < Selection.length; idx++)
         {
           int row = SelectedTable.convertRowIndexToModel(Selection[idx]);
           Object[] Row = new Object[Columns];      // Columns Einträge pro Row
           for(int col = 0; col < Columns; col++)
             Row[col] = Model.getValueAt(row,col);
           Rows[idx] = Row;
         }

         // The rows are copied out before removal, because removing them first would make the
         // model indices stale.
         SelectedTable.RemoveRows(Selection);
         InitSelectedHeader();
         AddSelectableData(Rows);
       }
     }
     catch(Throwable ex) { ex.printStackTrace(); }
   }
   // Ende Methode zum übertragen der selektierten Daten in die Tabelle für selektierbare Layer

   // Methode zum aktualisieren der Dialogsteuerelemente ------------------------------------------------
   private void UpdateControlsUI()
   {
     boolean okEnabled   = true;
     boolean upEnabled   = (SelectedTable.getSelectedRows().length > 0);
     boolean dnEnabled   = (SelectableTable.getSelectedRows().length > 0);

     // OK is disabled only when OkTest is true and every selected row's key is found in OrgSel
     // with an equal count, meaning nothing has changed. Duplicate keys in the table can still
     // satisfy the count check.
     if(OrgSel != null)
       if(OrgSel.size() == SelectedTable.getRowCount())
       {
         TableModel Model = SelectedTable.getModel();
         int len = Model.getRowCount();
         int row = 0;
         for(;row < len; row++)
         {
           // Column 0 of the model must hold a CLayerInfo; otherwise the cast throws on every
           // timer tick.
           CLayerInfo Info = (CLayerInfo)Model.getValueAt(row,0);
           if(OrgSel.get(Info.MapService+':'+Info.Name) == null)
             break;
         }
         if(OkTest && row == len)
           okEnabled = false;
       }

     UpButton.setEnabled(upEnabled);
     DnButton.setEnabled(dnEnabled);
     OkButton.setEnabled(okEnabled);
   }
   // Ende Methode zum aktualisieren der Dialogsteuerelemente

   // öffentliche Methode zum ermitteln der selektierten Layer -----------------------------------------
   public Hashtable GetSelectedLayers()
   {
     // Layers with the same MapService:Name key collapse to the last one seen.
     Hashtable SelRes = new Hashtable();
     TableModel Model = SelectedTable.getModel();
     int len = Model.getRowCount();
     for(int row = 0; row < len; row++)
     {
       CLayerInfo Layer = (CLayerInfo)Model.getValueAt(row,0);
       SelRes.put(Layer.MapService+':'+Layer.Name,Layer);
     }
     return(SelRes);
   }
   // Ende öffentliche Methode zum ermitteln der selektierten Layer

   // öffentliche Methode zum Test ob der Dialog mit OK beendet wurde ---------------------
   public int GetCloseStatus() { return(DlgExt.CloseStatus); }

   // Interne Methode zum schließen des Dialoges --------------------------------------------------------
   private void Close(boolean OK)
   {
     // CloseStatus is set only on OK. Cancel and ESC leave it unchanged.
     if(OK)
       DlgExt.CloseStatus = 1;
     this.dispose();
   }

   // Disposing by any way (OK, Abbruch, ESC, window frame) releases the key handler and the timer.
   @Override
   public void dispose()
   {
     KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(KeyDispatcher);
     ControlsTimer.stop();
     super.dispose();
   }
}
