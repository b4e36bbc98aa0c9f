package RIS_View;

/**
 * Stand-in for the host viewer's type RIS_View.QueryRecordCounter: counts the records of one query
 * over several services. It is incomplete once the count passes Limit (where Limit is 0 or more)
 * or once a service marked its answer as cut off.
 */
public class QueryRecordCounter
{
  public int Limit = -1;
  public int Count = 0;
  private boolean Incomplete = false;

  public QueryRecordCounter(int Limit)
  {
    this.Limit = Limit;
  }

  public void AddValue(int Value)
  {
    Count += Value;
    if (Limit >= 0 && Count > Limit)
      Incomplete = true;
  }

  public void SetIncomplete()
  {
    Incomplete = true;
  }

  public boolean IsIncomplete()
  {
    return Incomplete;
  }
}
