package blackboard.util.filter;

import blackboard.base.ListFilter;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Filters lists through the ListFilters that plug-ins register as extensions of an extension
 * point.
 */
public class ItemFilterManager
{
  /**
   * Returns the items that every ListFilter registered for the extension point lets pass, in
   * their order; the list itself if no filter is registered.
   */
  public static <T> List<T> filterItems(String extensionPointId, List<T> items)
  {
    Collection<ListFilter> filters = ExtensionRegistryFactory.getInstance().getExtensions(extensionPointId);
    if (filters == null || filters.isEmpty())
      return items;

    List<T> result = new ArrayList<T>();
    for (T item : items)
    {
      boolean passes = true;
      for (ListFilter filter : filters)
      {
        if (!filter.passesFilters(item))
        {
          passes = false;
          break;
        }
      }
      if (passes)
        result.add(item);
    }
    return result;
  }
}
