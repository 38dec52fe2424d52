package blackboard.base;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of data objects, optionally typed with the class of its elements, that can be walked
 * through a ListFilter.
 */
public class BbList<T> extends ArrayList<T>
{
  private static final long serialVersionUID = 1L;

  private Class<?> _listType;

  public BbList()
  {
    super();
  }

  /**
   * An empty list of elements of the given class.
   */
  public BbList(Class<?> listType)
  {
    super();
    _listType = listType;
  }

  /**
   * A list holding the elements of the given collection.
   */
  public BbList(Collection<? extends T> c)
  {
    super(c);
  }

  /**
   * Returns the class of the elements given at construction, or null.
   */
  public Class<?> getListType()
  {
    return _listType;
  }

  /**
   * Returns an iterator over the elements that pass the filter.
   */
  public Iterator<T> getFilteringIterator(ListFilter filter)
  {
    return new Iterator<T>(super.iterator(), filter);
  }

  /**
   * Returns an iterator over all elements, to which filters can be added.
   */
  public Iterator<T> getFilteringIterator()
  {
    return new Iterator<T>(super.iterator(), null);
  }

  /**
   * The iterator of a BbList.
   */
  public static class Iterator<T> extends FilteringIterator<T>
  {
    protected Iterator(java.util.Iterator<T> itr, ListFilter filter)
    {
      super(itr, filter);
    }
  }
}
