package blackboard.util.singleton;

import blackboard.persist.cache.CacheEhService;

/**
 * A factory for obtaining the current {@link Singleton} implementation based on the
 * caching technology in place for this system.
 */
public class SingletonFactory
{
  /**
   * Return the implementation of singleton based upon whether the
   * singleton cache is persistent.
   *
   * @param lockKey the cache key or lock file name of the singleton.
   * @return the reference to the singleton service.
   */
  public static final Singleton getInstance(final String lockKey)
  {
    // A persistent cache is shared by all servers that use it. Otherwise a lock file in the shared
    // content directory is used instead.
    if (CacheEhService.Factory.getInstance().getCache().isPersistent(EhCacheSingleton.CACHE_NAME))
      return new EhCacheSingleton(lockKey);
    else
      return new NativeFileSingleton(lockKey);
  }
}
