package blackboard.platform.intl;

import blackboard.persist.cache.CacheEhService;
import blackboard.platform.intl.impl.BundleCacheImpl;

import java.util.concurrent.Callable;

/**
 * Singleton cache factory for obtaining the proper cache data structure.
 */
public class BundleCacheFactory
{

  /**
   * The cache instance.
   */
  private static volatile BundleCache INSTANCE = null;

  /**
   * Returns the bundle cache, if any.
   *
   * @return the bundle cache proper or a no-op cache if the cache service is
   *         not initialized yet; this method never returns null
   */
  public static BundleCache getInstance()
  {
    // Double-checked locking. INSTANCE is volatile so threads that skip the lock still see the
    // fully built cache.
    if (null == INSTANCE)
    {
      // Until the cache service is up, each caller gets a fresh no-op cache that is never stored,
      // so the real cache is built on the first call after startup.
      if (!CacheEhService.Factory.getInstance().isInitialized())
      {
        return new NullBundleCache();
      }

      synchronized (BundleCacheFactory.class)
      {
        if (null == INSTANCE)
        {
          INSTANCE = new BundleCacheImpl();
        }
      }
    }

    return INSTANCE;
  }

  /**
   * No-op cache implementation
   */
  private static class NullBundleCache implements BundleCache
  {

    /**
     * {@inheritDoc}
     */
    @Override
    public BbResourceBundle getBundleByLocale(BbLocale locale, String bundle)
    {
      return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putBundleInCache(BbResourceBundle bundle)
    {
      //no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flushBundleByLocale(String locale, String bundleName)
    {
      //no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flushAllBundles()
    {
      //no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BbResourceBundle getBundleByLocale(BbLocale locale,
        String bundle, Callable<BbResourceBundle> bundleLoader)
    {
      // Never calls bundleLoader. Callers must load the bundle themselves when this returns null.
      return null;
    }

  }

}
