/*
 * Drives CBlender's modal dialogs with CUiDriver while the test thread waits in the call that
 * shows them. The layer dialog lists only some layers, moves one into the selection and must leave
 * no timer running or key dispatcher registered. The import dialog shows the lower corner of the
 * chosen file and swaps it on demand. The export dialog needs a description before a file can be
 * chosen and asks before overwriting. The buffer distance dialog filters what is typed, and the
 * description dialog shows its text.
 */
package AlraLin;

import static org.junit.Assert.*;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.Test;

import RIS_View.CLayerInfo;
import RIS_View.CStringBox;
import RIS_View.CTableView;
import RIS_View.CViewer;

public class CDialogTest
{
  private final CViewer  Viewer  = new CViewer(25832);
  private final CBlender Blender = new CBlender(Viewer);

  /**
   * Several JDialogs may show at once, so the one wanted is told apart by the kind of component it
   * holds, such as an option pane or a file chooser.
   */
  private static JDialog WaitForChild(Class<? extends java.awt.Component> Holding) throws Exception
  {
    return CUiDriver.WaitForWindow(JDialog.class, Dlg -> CUiDriver.Find(Dlg, Holding, Any -> true) != null);
  }

  private static void Answer(String ButtonKey) throws Exception
  {
    JDialog Question = WaitForChild(JOptionPane.class);
    // The button label is looked up through the UIManager key, so it matches the yes or no text of
    // the current look and feel.
    CUiDriver.Click(CUiDriver.Button(Question, UIManager.getString(ButtonKey)));
  }

  private static String Row(CTableView Table, int Row)
  {
    return Table.getValueAt(Row, 0) + "|" + Table.getValueAt(Row, 1) + "|" + Table.getValueAt(Row, 2);
  }

  /**
   * Keeps the key dispatchers that are added and not removed again.
   */
  private static class CCountingFocusManager extends DefaultKeyboardFocusManager
  {
    final Set<KeyEventDispatcher> Added = ConcurrentHashMap.newKeySet();

    @Override
    public void addKeyEventDispatcher(KeyEventDispatcher Dispatcher)
    {
      // After the dialogs close, an empty set means each dispatcher the code added was removed
      // again.
      Added.add(Dispatcher);
      super.addKeyEventDispatcher(Dispatcher);
    }

    @Override
    public void removeKeyEventDispatcher(KeyEventDispatcher Dispatcher)
    {
      Added.remove(Dispatcher);
      super.removeKeyEventDispatcher(Dispatcher);
    }
  }

  @Test
  public void LayerSetListsSelectableLayersAndMovesThemDown() throws Throwable
  {
    // Six layers are set up, but the upper table must end up with only Brunnen and Wege. Acker is
    // preselected and goes to the lower table; Intern, Schrift and Orthofoto are not listed.
    Viewer.AddLayer(new CLayerInfo("Kataster", "brunnen", "Brunnen", CBlender.TypePoint, true));
    Viewer.AddLayer(new CLayerInfo("Kataster", "weg", "Wege", CBlender.TypeLine, false));
    Viewer.AddLayer(new CLayerInfo("Kataster", "acker", "Acker", CBlender.TypeArea, false));
    Viewer.AddLayer(new CLayerInfo("Kataster", "intern", "Intern", CBlender.TypeArea | 2, true));
    Viewer.AddLayer(new CLayerInfo("Kataster", "schrift", "Schrift", 0, true));
    Viewer.AddLayer(new CLayerInfo("Luftbild", "ortho", "Orthofoto", CBlender.TypeArea, true));
    Viewer.SetGeoServiceProperty("Luftbild", "InfoWms", "ja");
    Hashtable Sel = new Hashtable();
    // Keys have the form service:layer.
    Sel.put("Kataster:acker", "");
    CCountingFocusManager Keys = new CCountingFocusManager();
    // Installed globally before the dialog opens, so every dispatcher registration it makes is
    // counted.
    KeyboardFocusManager.setCurrentKeyboardFocusManager(Keys);

    CUiDriver User = new CUiDriver(() ->
    {
      CDlgLayerSet Dlg = CUiDriver.WaitForWindow(CDlgLayerSet.class);
      CTableView Upper = CUiDriver.Find(Dlg, CTableView.class, Any -> true);
      CTableView Lower = CUiDriver.Find(Dlg, CTableView.class, Table -> Table != Upper);
      assertEquals(3, Upper.getColumnCount());
      String Headers = "";
      for (int Col = 0; Col < 3; Col++)
        Headers += Upper.getColumnModel().getColumn(Col).getHeaderValue() + "|";
      assertEquals("Selektierbare Themen|Eingeblendet|Typ|", Headers);
      assertEquals(2, Upper.getRowCount());
      assertEquals("Brunnen|true|Punkt", Row(Upper, 0));
      assertEquals("Wege|false|Linie", Row(Upper, 1));
      assertEquals(1, Lower.getRowCount());
      assertEquals("Acker|false|Fl\u00e4che", Row(Lower, 0));

      AbstractButton Ok = CUiDriver.Button(Dlg, "OK");
      // The message is what fails: OK must stay disabled while the selection equals the one passed
      // in.
      CUiDriver.WaitUntil("OK is enabled for the original selection", () -> !Ok.isEnabled());
      CUiDriver.OnEdt(() -> Upper.setRowSelectionInterval(1, 1));
      // The button is found by its tooltip, and clicking it moves the selected row, Wege, from the
      // upper to the lower table.
      CUiDriver.Click(CUiDriver.Find(Dlg, AbstractButton.class, Button -> Button.getToolTipText() != null &&
                                     Button.getToolTipText().startsWith("Auswählbare")));
      assertEquals(1, Upper.getRowCount());
      assertEquals(2, Lower.getRowCount());
      CUiDriver.Click(Ok);
    });
    // Blocks until the driver closes the dialog, then returns it so its close status and selection
    // can be read.
    CDlgLayerSet Dlg = Blender.OnSelLayers(Viewer, Sel, false, "Themen", true);
    User.Finish();
    assertEquals(1, Dlg.GetCloseStatus());
    assertEquals(Set.of("Kataster:acker", "Kataster:weg"), Dlg.GetSelectedLayers().keySet());

    User = new CUiDriver(() ->
    {
      CDlgLayerSet Visible = CUiDriver.WaitForWindow(CDlgLayerSet.class);
      CTableView Upper = CUiDriver.Find(Visible, CTableView.class, Any -> true);
      assertEquals(1, Upper.getRowCount());
      assertEquals("Brunnen|true|Punkt", Row(Upper, 0));
      CUiDriver.Click(CUiDriver.Button(Visible, "Abbruch"));
    });
    // With these arguments only Brunnen is listed, and Abbruch gives close status 0.
    Dlg = Blender.OnSelLayers(Viewer, Sel, true, "Themen", false);
    User.Finish();
    assertEquals(0, Dlg.GetCloseStatus());

    // The private timer is read by reflection; after closing it must be stopped, just as the
    // dispatcher set must be empty.
    Field ControlsTimer = CDlgLayerSet.class.getDeclaredField("ControlsTimer");
    ControlsTimer.setAccessible(true);
    assertFalse(((Timer) ControlsTimer.get(Dlg)).isRunning());
    assertEquals(Set.of(), Keys.Added);
  }

  @Test
  public void ImportFileShowsTheLowerCornerAndFlipsIt() throws Throwable
  {
    Path Folder = Files.createTempDirectory("import");
    File Xml = Folder.resolve("lage.xml").toFile();
    Files.writeString(Xml.toPath(), "<?xml version=\"1.0\"?>\n<gml:FeatureCollection><gml:boundedBy><gml:Envelope>" +
                      "<gml:lowerCorner>3500.5 5400.25</gml:lowerCorner></gml:Envelope></gml:boundedBy>");
    // Formatted with the default locale, the same way the expected field text is built.
    DecimalFormat Format = new DecimalFormat("#0.000");
    CStringBox Flip = new CStringBox();
    // Holds the checkbox state as text, with "false" going in.
    Flip.Text = "false";

    CUiDriver User = new CUiDriver(() ->
    {
      JDialog Dlg = CUiDriver.WaitForWindow(CDlgImportFile.class);
      JFileChooser Chooser = CUiDriver.Find(Dlg, JFileChooser.class, Any -> true);
      CUiDriver.OnEdt(() -> { Chooser.setCurrentDirectory(Folder.toFile()); Chooser.setSelectedFile(Xml); });
      // The two read-only fields hold the corner, X found first.
      JTextField X = CUiDriver.Find(Dlg, JTextField.class, Field -> !Field.isEditable());
      JTextField Y = CUiDriver.Find(Dlg, JTextField.class, Field -> !Field.isEditable() && Field != X);
      // The corner is shown only after the selected file has been read, so the test waits for it.
      CUiDriver.WaitUntil("no corner shown", () -> X.getText().length() > 0);
      assertEquals(Format.format(3500.5), X.getText());
      assertEquals(Format.format(5400.25), Y.getText());
      CUiDriver.Click(CUiDriver.Find(Dlg, JCheckBox.class, Any -> true));
      assertEquals(Format.format(5400.25), X.getText());
      assertEquals(Format.format(3500.5), Y.getText());
      CUiDriver.Click(CUiDriver.Button(Dlg, "Öffnen"));
    });
    // Returns the canonical path of the chosen file and writes the checkbox state into Flip.
    assertEquals(Xml.getCanonicalPath(), Blender.GetFileName(Viewer, null, Flip));
    User.Finish();
    assertEquals("true", Flip.Text);

    User = new CUiDriver(() ->
    {
      JDialog Dlg = CUiDriver.WaitForWindow(CDlgImportFile.class);
      CUiDriver.Click(CUiDriver.Button(Dlg, "Abbruch"));
    });
    // Cancelling returns null even when a path is passed in.
    assertNull(Blender.GetFileName(Viewer, Xml.getPath(), Flip));
    User.Finish();
  }

  @Test
  public void ExportGeoAsksForADescriptionAndBeforeOverwriting() throws Throwable
  {
    File Folder = Files.createTempDirectory("export").toFile();
    CDlgExportGeo Dlg = new CDlgExportGeo(Viewer, "Export", "", true, null);
    CUiDriver User = new CUiDriver(() ->
    {
      CUiDriver.WaitForWindow(CDlgExportGeo.class);
      AbstractButton Choose = CUiDriver.Button(Dlg, "..."), Ok = CUiDriver.Button(Dlg, "OK");
      // The chooser button stays disabled until a description is typed.
      assertFalse(Choose.isEnabled());
      CUiDriver.TypeInto(CUiDriver.Find(Dlg, JTextArea.class, Any -> true), "acker");
      // Press rather than Click, because the chooser is modal and a synchronous click would block
      // the driver until it closed.
      CUiDriver.Press(Choose);
      JDialog Choosing = WaitForChild(JFileChooser.class);
      // Escape is typed only once the chooser has the focus, and it must close the chooser but not
      // the export dialog.
      CUiDriver.WaitUntil("the chooser has no focus", Choosing::isFocused);
      CUiDriver.Type("\u001b");
      CUiDriver.WaitUntil("the chooser stays open", () -> !Choosing.isShowing());
      assertTrue(Dlg.isShowing());
      CUiDriver.Press(Choose);
      JFileChooser Chooser = CUiDriver.Find(WaitForChild(JFileChooser.class), JFileChooser.class, Any -> true);
      CUiDriver.OnEdt(() ->
      {
        Chooser.setCurrentDirectory(Folder);
        // Given without extension, the name must come back ending in plan.xml.
        Chooser.setSelectedFile(new File(Folder, "plan"));
        Chooser.approveSelection();
      });
      CUiDriver.WaitUntil("OK stays disabled", Ok::isEnabled);
      assertTrue(Dlg.FileName.endsWith(File.separator + "plan.xml"));
      // Creating the file makes the next OK ask before overwriting.
      assertTrue(new File(Dlg.FileName).createNewFile());

      CUiDriver.Press(Ok);
      Answer("OptionPane.noButtonText");
      // Waits for the event queue to finish the No answer before the dialog is checked.
      CUiDriver.OnEdt(() -> {});
      assertTrue(Dlg.isShowing());
      assertEquals(0, Dlg.GetCloseStatus());
      CUiDriver.Press(Ok);
      Answer("OptionPane.yesButtonText");
    });
    Dlg.setVisible(true);
    User.Finish();
    assertEquals(1, Dlg.GetCloseStatus());
    assertEquals("acker", Dlg.Description);
  }

  @Test
  public void BufDistTakesANumberWithCommaAndDropsLetters() throws Throwable
  {
    // Typing "1a2,5" drops the letter and reads the comma as the decimal sign, giving 12.5.
    CDlgBufDist Dlg = new CDlgBufDist(Viewer, "Pufferabstand", CDlgBufDist.AllNumbers);
    CUiDriver User = new CUiDriver(() ->
    {
      CUiDriver.WaitForWindow(CDlgBufDist.class);
      JTextField Field = CUiDriver.Find(Dlg, JTextField.class, Any -> true);
      CUiDriver.TypeInto(Field, "1a2,5");
      assertEquals("12,5", Field.getText());
      CUiDriver.Click(CUiDriver.Button(Dlg, "OK"));
    });
    Dlg.setVisible(true);
    User.Finish();
    assertEquals(1, Dlg.GetCloseStatus());
    assertEquals(12.5, Dlg.BufDist, 0);

    CDlgBufDist Positive = new CDlgBufDist(Viewer, "Pufferabstand", CDlgBufDist.PositiveOnly);
    User = new CUiDriver(() ->
    {
      CUiDriver.WaitForWindow(CDlgBufDist.class);
      // With PositiveOnly, entering 0 and pressing OK must leave close status 0.
      CUiDriver.TypeInto(CUiDriver.Find(Positive, JTextField.class, Any -> true), "0");
      CUiDriver.Click(CUiDriver.Button(Positive, "OK"));
    });
    Positive.setVisible(true);
    User.Finish();
    assertEquals(0, Positive.GetCloseStatus());
  }

  @Test
  public void DescriptionShowsTheTextAndClosesWithOk() throws Throwable
  {
    CDlgDescription Dlg = new CDlgDescription(Viewer, "Beschreibung");
    // The text is set and the dialog shown on the EDT; the test continues once setVisible has
    // returned there.
    CUiDriver.OnEdt(() -> { Dlg.SetDescription("Flur 3, Acker"); Dlg.setVisible(true); });
    assertEquals("Flur 3, Acker", CUiDriver.Find(Dlg, JTextArea.class, Any -> true).getText());
    CUiDriver.Click(CUiDriver.Button(Dlg, "OK"));
    assertEquals(1, Dlg.GetCloseStatus());
    // OK disposes the dialog, so it is no longer displayable.
    assertFalse(Dlg.isDisplayable());
  }
}
