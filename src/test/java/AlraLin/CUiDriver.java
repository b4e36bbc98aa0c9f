package AlraLin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Acts as a user on the windows of a modal call: it runs its steps on a second thread while the
 * test thread is blocked in the call, and disposes every window if a step fails.
 */
class CUiDriver extends Thread
{
  interface ISteps { void Run() throws Exception; }

  private final ISteps Steps;
  private volatile Throwable Failure = null;

  CUiDriver(ISteps Steps)
  {
    this.Steps = Steps;
    // Daemon, so a step stuck waiting does not keep the JVM alive after the tests.
    setDaemon(true);
    // Starts at once, so the steps are already waiting when the test enters the modal call.
    start();
  }

  @Override
  public void run()
  {
    try { Steps.Run(); }
    catch (Throwable ex)
    {
      Failure = ex;
      // Disposing every window ends the modal call, so the test thread can reach Finish and
      // rethrow.
      for (Window Open : Window.getWindows())
        Open.dispose();
    }
  }

  void Finish() throws Throwable
  {
    // Waits at most 30 s. A step still running then is not reported unless it has already failed.
    join(30000);
    if (Failure != null)
      throw Failure;
  }

  static <T extends Window> T WaitForWindow(Class<T> Type) throws Exception
  {
    return WaitForWindow(Type, Any -> true);
  }

  static <T extends Window> T WaitForWindow(Class<T> Type, Predicate<T> Test) throws Exception
  {
    // 200 tries of 50 ms, about 10 s.
    for (int Tries = 0; Tries < 200; Tries++)
    {
      for (Window Open : Window.getWindows())
        if (Type.isInstance(Open) && Open.isShowing() && Test.test(Type.cast(Open)))
          return Type.cast(Open);
      Thread.sleep(50);
    }
    throw new AssertionError("no " + Type.getSimpleName() + " shows");
  }

  /**
   * Waits until the condition holds.
   */
  static void WaitUntil(String What, BooleanSupplier Condition) throws Exception
  {
    // About 5 s. The condition is checked once more after the loop, so the last state decides.
    for (int Tries = 0; Tries < 100 && !Condition.getAsBoolean(); Tries++)
      Thread.sleep(50);
    if (!Condition.getAsBoolean())
      throw new AssertionError(What);
  }

  static <T extends Component> T Find(Container Root, Class<T> Type, Predicate<T> Test)
  {
    // Depth-first: a parent is tested before its children, and the first match wins.
    for (Component Child : Root.getComponents())
    {
      if (Type.isInstance(Child) && Test.test(Type.cast(Child)))
        return Type.cast(Child);
      if (Child instanceof Container)
      {
        T Found = Find((Container) Child, Type, Test);
        if (Found != null)
          return Found;
      }
    }
    return null;
  }

  static AbstractButton Button(Container Root, String Text)
  {
    return Find(Root, AbstractButton.class, Button -> Text.equals(Button.getText()));
  }

  static void OnEdt(Runnable Step) throws Exception
  {
    SwingUtilities.invokeAndWait(Step);
  }

  /**
   * Waits until the button is enabled, then clicks it.
   */
  static void Click(AbstractButton Button) throws Exception
  {
    WaitUntil(Button.getText() + " stays disabled", Button::isEnabled);
    OnEdt(Button::doClick);
  }

  /**
   * Clicks a button that opens a modal window, without waiting for the click to end.
   */
  static void Press(AbstractButton Button) throws Exception
  {
    WaitUntil(Button.getText() + " stays disabled", Button::isEnabled);
    SwingUtilities.invokeLater(Button::doClick);
  }

  /**
   * Types the text into the component once it holds the focus.
   */
  static void TypeInto(Component Field, String Text) throws Exception
  {
    OnEdt(Field::requestFocusInWindow);
    WaitUntil("no focus", Field::isFocusOwner);
    Type(Text);
  }

  /**
   * Types the text on the keyboard into the focused component.
   */
  static void Type(String Text) throws Exception
  {
    // Robot sends real key events, so they reach whichever component holds the focus. No modifier
    // is pressed, so each character types as its plain key.
    Robot Keys = new Robot();
    Keys.setAutoDelay(20);
    for (char Chr : Text.toCharArray())
    {
      int Code = KeyEvent.getExtendedKeyCodeForChar(Chr);
      Keys.keyPress(Code);
      Keys.keyRelease(Code);
    }
    // Waits until the events are processed, so the caller sees the typed text.
    Keys.waitForIdle();
  }
}
