package blackboard.base;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A Comparator whose subclasses compare in ascending order; the direction is applied here.
 */
public abstract class BaseComparator<T> implements Comparator<T>, Serializable
{
  private static final long serialVersionUID = 1L;

  private final boolean _ascending;

  protected BaseComparator(boolean ascending)
  {
    _ascending = ascending;
  }

  /**
   * Compares the two objects in ascending order.
   */
  protected abstract int doCompare(T o1, T o2) throws ClassCastException, IllegalArgumentException;

  @Override
  public int compare(T o1, T o2)
  {
    int result = doCompare(o1, o2);
    return _ascending ? result : -result;
  }
}
