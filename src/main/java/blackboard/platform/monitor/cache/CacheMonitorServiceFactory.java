package blackboard.platform.monitor.cache;

import blackboard.platform.monitor.cache.impl.CacheMonitorServiceImpl;

/**
 * Hands out the one cache monitor service.
 *
 */
public class CacheMonitorServiceFactory
{
  private static final CacheMonitorService _instance = new CacheMonitorServiceImpl();

  public static CacheMonitorService getInstance()
  {
    return _instance;
  }
}
