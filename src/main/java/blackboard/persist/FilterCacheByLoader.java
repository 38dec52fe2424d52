/*
 * Passes only cache keys whose loader name has been registered, letting a cache be filtered to
 * entries from chosen loaders; any other object is rejected.
 */
package blackboard.persist;

import blackboard.base.ListFilter;

import java.util.ArrayList;
import java.util.Collection;

public class FilterCacheByLoader extends ListFilter
  {

  public FilterCacheByLoader()
    {
    super();
    }

  public FilterCacheByLoader(String loaderName)
    {
    this();
    registerLoader(loaderName);
    }

  public void registerLoader(String loaderName)
    {
    _loaderNames.add(loaderName);
    }

  @Override
  public boolean passesFilter(Object obj)
    {
    // we expect to see only objects of type blackboard.persist.CacheKey
    if(obj instanceof CacheKey)
      {
      CacheKey ck = (CacheKey) obj;
      // Matching is by equals against every registered name, so duplicates are harmless.
      return _loaderNames.contains(ck.getLoaderName());
      }
    return false;
    }

  public Collection<String> getLoaderNames()
    {
    // Returns the live list, so names added through it also take effect.
    return _loaderNames;
    }

  Collection<String> _loaderNames = new ArrayList<String>();

  }
