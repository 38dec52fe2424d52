/*
 * Iterates integers from a start value up to and including a maximum, adding a fixed step after
 * each value returned.
 */
package blackboard.util;

import java.util.Iterator;

public class RangeIterator implements Iterator<Integer>
{
  private int _max;

  private int _step;

  private int _current;

  public RangeIterator(int start, int max)
  {
    this(start, max, 1);
  }

  public RangeIterator(int start, int max, int step)
  {
    _max = max;
    _step = step;
    _current = start;
  }

  public boolean hasNext()
  {
    // The bound is inclusive: start 0, max 4 and step 2 yield 0, 2 and 4.
    return _current <= _max;
  }

  public Integer next()
  {
    int result = _current;
    _current += _step;
    return result;
  }

  public void remove()
  {
    throw new UnsupportedOperationException("Remove isn't supported.");
  }
}
