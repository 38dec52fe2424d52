package blackboard.base;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of another iterator that pass a chain of ListFilters. With no filter
 * every element passes.
 */
public class FilteringIterator<T> implements Iterator<T>
{
  private final Iterator<T> _itr;
  private ListFilter _filter;
  private T _next;
  private boolean _hasNext = false;
  private boolean _lookedAhead = false;

  public FilteringIterator(Iterator<T> itr)
  {
    this(itr, null);
  }

  public FilteringIterator(Iterator<T> itr, ListFilter filter)
  {
    _itr = itr;
    _filter = filter;
  }

  /**
   * Adds a filter that every further element must pass as well.
   */
  public void addFilter(ListFilter filter)
  {
    if (_filter == null || _filter == ListFilter.NOOP)
      _filter = filter;
    else
      _filter.addFilter(filter);
  }

  @Override
  public boolean hasNext()
  {
    while (!_hasNext && _itr.hasNext())
    {
      T candidate = _itr.next();
      _lookedAhead = true;
      if (_filter == null || _filter.passesFilters(candidate))
      {
        _next = candidate;
        _hasNext = true;
      }
    }
    return _hasNext;
  }

  @Override
  public T next()
  {
    if (!hasNext())
      throw new NoSuchElementException();
    _hasNext = false;
    _lookedAhead = false;
    T result = _next;
    _next = null;
    return result;
  }

  /**
   * Removes the element last returned by next(); not allowed after hasNext() has looked ahead.
   */
  @Override
  public void remove()
  {
    if (_lookedAhead)
      throw new IllegalStateException("remove() after hasNext()");
    _itr.remove();
  }
}
