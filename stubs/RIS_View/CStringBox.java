package RIS_View;

/**
 * Stand-in for the host viewer's type RIS_View.CStringBox: a text passed in and out of a call.
 */
public class CStringBox
{
  public String Text = "";
}
