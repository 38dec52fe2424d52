package blackboard.platform.servlet.processing.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.platform.log.LogServiceFactory;

import java.util.concurrent.Future;

import net.sf.ehcache.Element;

/**
 * Process-wide holder for task Futures, stored in the shared cache named by CACHE_NAME under keys
 * built from a prefix, the installation id and the task id.
 */
public class LongRunningTaskCache
{
  private static LongRunningTaskCache taskCache = null;
  private static String FUTURE_PREFIX = "futuretask:";
  private static String VIRTUAL_INSTALLATION = "vi:bbuid:";
  public static final String CACHE_NAME = "taskCache";
  private String VI_BBUID = "bb_bb60";

  /**
   * Default constructor, sets up caching
   */
  private LongRunningTaskCache()
  {
    // Registration failures are only logged, so later get, put and flush calls may run against a
    // cache that was never added.
    CacheEh cache = CacheEh.getInstance();
    try
    {
      CacheProperties cp = new CacheProperties(CACHE_NAME);
      cache.addCache(CACHE_NAME, cp.loadProperties());
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Problem instantiating LongRunningTask Cache", e);
    }
  }

  /**
   * Gets the currently running instance of the task cache
   *
   * @return the instance
   */
  public synchronized static LongRunningTaskCache getInstance()
  {
    // Lazy creation inside a synchronized method, so concurrent first callers all get the one
    // instance and the cache is registered once.
    if (taskCache == null)
    {
      taskCache = new LongRunningTaskCache();
    }
    return taskCache;
  }

  /**
   * Retrieves a task from the task cache
   *
   * @param id the task key
   * @return the cached Future, or null if none is cached under the key
   */
  public Future<?> getTaskById(final String id) throws Exception
  {
    Element el = null;
    try
    {
      // Key layout is "vi:bbuid:" + VI_BBUID + ":futuretask:" + id; with the default id and task
      // "42" that is "vi:bbuid:bb_bb60:futuretask:42". All three key builders must stay identical.
      el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, VIRTUAL_INSTALLATION + VI_BBUID + ":" + FUTURE_PREFIX + id);
    }
    catch (Exception e)
    {
      throw e;
    }
    if (el != null)
    {
      return (Future<?>) el.getObjectValue();
    }
    return null;
  }

  /**
   * Puts a new task in the cache
   *
   * @param id the task key
   * @param taskFuture the Future to cache
   */
  public void putTaskInCache(final String id, final Future<?> taskFuture)
  {
    // A failed put is logged and then dropped, so a caller may later find null for a task that is
    // still running.
    String cacheKey = VIRTUAL_INSTALLATION + VI_BBUID + ":" + FUTURE_PREFIX + id;
    try
    {
      CacheEh.getInstance().putEntryInCache(CACHE_NAME, cacheKey, taskFuture);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error putting task in cache", e);
    }
  }

  /**
   * Flushes a task from the cache
   *
   * @param id the task key
   */
  public void flushTaskByTaskId(final String id)
  {
    try
    {
      CacheEh.getInstance().flushEntry(CACHE_NAME, VIRTUAL_INSTALLATION + VI_BBUID + ":" + FUTURE_PREFIX + id);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error flushing task from cache", e);
    }
  }

  /**
   * @param vi_bbuid the vi_bbuid to set
   */
  public void setVIBbUID(final String vi_bbuid)
  {
    // Changes the key prefix for all later calls, so entries stored under the old value can no
    // longer be found or flushed.
    VI_BBUID = vi_bbuid;
  }
}
