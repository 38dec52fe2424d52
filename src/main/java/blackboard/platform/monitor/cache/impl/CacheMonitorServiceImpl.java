/*
 * Looks up a monitor for a named cache of the shared ehcache CacheManager, first among the
 * registered monitors and otherwise by building a new one for that cache.
 */
package blackboard.platform.monitor.cache.impl;

import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.cache.CacheMonitorService;
import blackboard.platform.monitor.impl.AbstractMonitorService;
import blackboard.platform.monitor.impl.MonitorUtil;

import java.util.Arrays;
import java.util.List;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

/**
 * Provides monitors for the caches of the shared cache manager; a cache's monitor is made the
 * first time it is asked for.
 *
 */
public class CacheMonitorServiceImpl extends AbstractMonitorService<CacheMonitor> implements CacheMonitorService
{

  public List<String> getCacheNames()
  {
    // Fixed-size list of the names the cache manager holds at the time of the call.
    return Arrays.asList(CacheManager.getInstance().getCacheNames());
  }

  public synchronized CacheMonitor getMonitor(String cacheName)
      throws IllegalArgumentException
  {
    // Linear search by cache name; a later call finds a new monitor here only if initMonitor
    // registered it.
    for (CacheMonitor monitor : getRegisteredMonitors())
    {
      if (monitor.getCacheName().equals(cacheName))
      {
        return monitor;
      }
    }
    // A null name skips the lookup and, like an unknown name, ends in IllegalArgumentException.
    Ehcache cache = cacheName == null ? null : CacheManager.getInstance().getEhcache(cacheName);
    if (cache == null)
    {
      throw new IllegalArgumentException("No cache monitor defined for \"" + cacheName + "\" cache!");
    }
    CacheMonitor monitor = new CacheMonitorImpl(cache);
    MonitorUtil.initMonitor(monitor, this);
    return monitor;
  }
}
