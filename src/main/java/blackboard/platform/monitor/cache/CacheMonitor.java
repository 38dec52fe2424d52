package blackboard.platform.monitor.cache;

import blackboard.platform.monitor.Monitor;

/**
 * Monitors one cache and reports its statistics.
 *
 */
public interface CacheMonitor extends Monitor<CacheElementListener>
{

  public String getCacheName();

  /**
   * Number of elements held in memory.
   */
  public long getNumElementsInMemory();

  /**
   * Number of elements in the cache, in memory and on disk.
   */
  public long getSize();

  public long getNumHits();

  public long getNumMisses();

}
