package blackboard.platform.query;

/**
 * The position of the next parameter to bind in a <code>PreparedStatement</code>, shared by every
 * part of a query so that values land on their placeholders in order.
 */
public class BindIndex
{
  private int _index;

  public BindIndex()
  {
    this(1);
  }

  public BindIndex(int index)
  {
    _index = index;
  }

  public int getIndex()
  {
    return _index;
  }

  public void setIndex(int index)
  {
    _index = index;
  }

  public void increment()
  {
    increment(1);
  }

  public void increment(int count)
  {
    _index += count;
  }
}
