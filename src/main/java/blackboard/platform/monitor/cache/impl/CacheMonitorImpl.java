package blackboard.platform.monitor.cache.impl;

import blackboard.platform.monitor.MonitorEvent;
import blackboard.platform.monitor.cache.CacheElementListener;
import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.impl.AbstractMonitor;

import net.sf.ehcache.Ehcache;

/**
 * Cache monitor that reads the statistics of an ehcache cache.
 *
 */
public class CacheMonitorImpl
extends AbstractMonitor<MonitorEvent<CacheMonitor>, CacheElementListener>
    implements CacheMonitor
{
  private final Ehcache _cache;

  public CacheMonitorImpl(Ehcache cache)
  {
    _cache = cache;
  }

  public String getCacheName()
  {
    return _cache.getName();
  }

  public long getNumElementsInMemory()
  {
    return _cache.getMemoryStoreSize();
  }

  public long getSize()
  {
    return _cache.getSize();
  }

  public long getNumHits()
  {
    return _cache.getStatistics().getCacheHits();
  }

  public long getNumMisses()
  {
    return _cache.getStatistics().getCacheMisses();
  }

  @Override
  public String getThreadPrefix()
  {
    return super.getThreadPrefix() + " (" + getCacheName() + ")";
  }

  /**
   * A cache element listener declares no callback of its own, so no event is passed on.
   */
  @Override
  public void fireEvent(MonitorEvent<CacheMonitor> e, CacheElementListener l)
  {
  }
}
