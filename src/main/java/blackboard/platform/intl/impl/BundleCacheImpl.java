/*
 * Stores loaded bundles in a named region of the cache from CacheEhService, keyed by locale string
 * and bundle name. The constructor creates the region if it is absent, so later get, put and flush
 * calls find it. The loading lookup returns a cached bundle if there is one; otherwise it calls
 * the supplied loader and caches a non-null result.
 */
package blackboard.platform.intl.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.cache.CacheEhService;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleCache;

import java.util.concurrent.Callable;

/**
 * Keeps the loaded bundles in the "bundleCache" cache, keyed by locale and bundle name.
 */
public class BundleCacheImpl implements BundleCache
{
  private static final String CACHE_NAME = "bundleCache";

  public BundleCacheImpl()
  {
    CacheEh cache = getCache();
    if (!cache.exists(CACHE_NAME))
      cache.addCache(CACHE_NAME);
  }

  /**
   * The cache is fetched from the service on each call rather than held in a field.
   */
  private CacheEh getCache()
  {
    return CacheEhService.Factory.getInstance().getCache();
  }

  private static String getKey(String locale, String bundleName)
  {
    // Example: locale en_US and bundle name common give the key en_US:common.
    return locale + ":" + bundleName;
  }

  @Override
  public BbResourceBundle getBundleByLocale(BbLocale locale, String bundleName)
  {
    return (BbResourceBundle) getCache().get(CACHE_NAME, getKey(locale.getLocale(), bundleName));
  }

  /**
   * Returns the cached bundle; on a miss loads it with the loader and caches it.
   */
  @Override
  public BbResourceBundle getBundleByLocale(BbLocale locale, String bundleName,
                                            Callable<BbResourceBundle> bundleLoader)
  {
    BbResourceBundle bundle = getBundleByLocale(locale, bundleName);
    if (bundle == null)
    {
      try
      {
        // Runtime exceptions from the loader pass through unchanged. Checked ones are wrapped in
        // RuntimeException, since the method declares none.
        bundle = bundleLoader.call();
      }
      catch (RuntimeException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
      // A null result is returned but not cached, so the next call runs the loader again.
      if (bundle != null)
        getCache().put(CACHE_NAME, getKey(locale.getLocale(), bundleName), bundle);
    }
    return bundle;
  }

  @Override
  public void putBundleInCache(BbResourceBundle bundle)
  {
    // The key is built from the bundle's own locale and bundle name. getBundleName stays null
    // until setBundleName runs, so the name must be set for a later lookup by that name to find
    // the bundle.
    getCache().put(CACHE_NAME, getKey(bundle.getLocale().getLocale(), bundle.getBundleName()), bundle);
  }

  @Override
  public void flushBundleByLocale(String locale, String bundleName)
  {
    getCache().flush(CACHE_NAME, getKey(locale, bundleName));
  }

  @Override
  public void flushAllBundles()
  {
    try
    {
      getCache().flushAll(CACHE_NAME);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
}
