package blackboard.util;

import blackboard.base.ListFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to produce new Lists that exclude values from an existing List that don't pass
 * some defined condition (ListFilter). How those elements are stored in the list is unchanged. If
 * the data source changes after the Filtered List is created, the resulting list will reflect
 * the changes the next time it is applied.
 *
 */
public class FilteredList<E>
{

  private final List<E> _data;
  private final ListFilter _filter;

  public FilteredList(List<E> data, ListFilter filter)
  {
    // The list is kept by reference; apply reads its current contents each time.
    _data = data;
    _filter = filter;
  }

  public FilteredList(List<E> data)
  {
    // The default filter passes every element until more filters are added through addFilter.
    this(data, new ListFilter()
    {
      @Override
      protected boolean passesFilter(Object listElement)
      {
        return true;
      }
    });
  }
 
  public List<E> apply()
  {
    List<E> result = new ArrayList<E>();
    // A null source list yields an empty result.
    if (null == _data)
    {
      return result;
    }
    for (E item : _data)
    {
      if (_filter.passesFilters(item))
      {
        result.add(item);
      }
    }
    return result;
  }

  public void addFilter(ListFilter filter)
  {
    // This changes the filter object given to the constructor, and so affects anyone else holding
    // it.
    _filter.addFilter(filter);
  }
}
