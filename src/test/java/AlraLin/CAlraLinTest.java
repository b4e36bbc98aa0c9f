/*
 * Checks the module object as the viewer sees it. Constructing it prints a load message, sets its
 * ID and viewer, and builds a hidden menu. UrlStream turns a file URI into a byte stream, or into
 * null once the file is gone. MessageBox blocks in a modal dialog that CUiDriver answers from its
 * own thread.
 */
package AlraLin;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.junit.Test;

import RIS_View.CViewer;

public class CAlraLinTest
{
  @Test
  public void ModuleLoadsInTheViewer()
  {
    CViewer Viewer = new CViewer(25832);
    // Keep the real stream so the finally block can restore it even if the constructor throws;
    // otherwise later tests would print into the buffer.
    PrintStream Out = System.out;
    ByteArrayOutputStream Printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(Printed, true));
    CAlraLin Module;
    try { Module = new CAlraLin(Viewer); }
    finally { System.setOut(Out); }

    assertTrue(Printed.toString().contains("Blender Modul Version 2.3 geladen."));
    assertEquals("AlraLin", Module.getModuleID());
    assertSame(Viewer, Module.GetMod());
    JMenu Menu = Module.getMenu();
    assertEquals("Blend", Menu.getText());
    assertFalse(Menu.isVisible());
  }

  @Test
  public void UrlStreamReadsAFileAndGivesNullForAMissingOne() throws Exception
  {
    CAlraLin Module = new CAlraLin(new CViewer(25832));
    Path File = Files.createTempFile("alralin", ".txt");
    // The bytes 1, 2 and 3 are not text, so the comparison shows the stream returns the raw bytes
    // unchanged.
    Files.write(File, new byte[] {1, 2, 3, 'x'});
    try (InputStream In = Module.UrlStream(File.toUri().toString()))
    {
      assertArrayEquals(new byte[] {1, 2, 3, 'x'}, In.readAllBytes());
    }
    Files.delete(File);
    // The same URI is asked for again after the delete, and the result must be null instead of an
    // exception.
    assertNull(Module.UrlStream(File.toUri().toString()));
  }

  @Test
  public void MessageBoxShowsOverTheViewerWindow() throws Throwable
  {
    CViewer Viewer = new CViewer(25832);
    CAlraLin Module = new CAlraLin(Viewer);
    CUiDriver User = new CUiDriver(() ->
    {
      JDialog Box = CUiDriver.WaitForWindow(JDialog.class);
      JOptionPane Pane = CUiDriver.Find(Box, JOptionPane.class, Any -> true);
      assertEquals("Die Fläche ist leer.", Pane.getMessage());
      assertEquals("GeometrieBox", Box.getTitle());
      assertSame(Viewer.getToplevelFrame(), Box.getOwner());
      CUiDriver.Click(CUiDriver.Button(Box, "OK"));
    });
    assertEquals(-1, Module.MessageBox("Die Fläche ist leer."));
    // Finish rethrows any assertion that failed on the driver thread.
    User.Finish();
  }
}
