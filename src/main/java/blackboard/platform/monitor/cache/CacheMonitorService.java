package blackboard.platform.monitor.cache;

import blackboard.platform.monitor.MonitorService;

import java.util.List;

/**
 * A service that provides a monitor for each cache.
 *
 */
public interface CacheMonitorService extends MonitorService<CacheMonitor>
{

  /**
   * Returns the names of the caches that can be monitored.
   *
   * @return A list of cache names - never null.
   */
  public List<String> getCacheNames();

  /**
   * Returns the monitor of the given cache.
   *
   * @throws IllegalArgumentException If there is no such cache.
   */
  public CacheMonitor getMonitor(String cacheName)
      throws IllegalArgumentException;

}
