package blackboard.platform.intl;

import java.util.concurrent.Callable;

/**
 * Represents a data structure for retrieving and storing BbResourceBundles.
 */
public interface BundleCache
{
  /**
   * Returns the BbResourceBundle keyed by locale and given bundle name or null
   * if there was a miss.
   *
   * @param locale
   *          the BbLocale to get the bundle for, cannot be null.
   * @param bundleName
   *          the bundle filename, cannot be null (without the cs_ leader, if one)
   * @return the BbResourceBundle or null if there was a miss.
   */
  public BbResourceBundle getBundleByLocale(BbLocale locale, String bundleName);

  /**
   * Returns the BbResourceBundle keyed by locale and given bundle name or null
   * if there was a miss. Additionally, if there was a miss, the given bundle
   * loader will be used to load the bundle and put it in the cache.
   *
   * @param locale
   *          the BbLocale to get the bundle for, cannot be null
   * @param bundleName
   *          the bundle filename, cannot be null (without the cs_ leader, if one)
   * @param bundleLoader
   *          a bundle loader
   * @return the BbResourceBundle keyed by locale and given bundle name or null
   *         if there was a miss and the bundle could not be loaded
   */
  public BbResourceBundle getBundleByLocale(BbLocale locale, String bundleName,
                                            Callable<BbResourceBundle> bundleLoader);

  /**
   * Adds the bundle to the cache, replacing the existing entry if need be.
   *
   * @param bundle
   *          the BbResourceBundle to add to the cache
   */
  public void putBundleInCache(BbResourceBundle bundle);

  /**
   * Flushes the bundle from the cache. Flushing a bundle that is not in the
   * cache has no effect.
   *
   * @param locale
   *          the locale whose bundle needs to be flushed
   * @param bundleName
   *          the bundle filename, cannot be null.
   */
  public void flushBundleByLocale(String locale, String bundleName);

  /**
   * Flushes all bundles from the cache.
   */
  public void flushAllBundles();


  /**
   * Returns the bundle cache; see BundleCacheFactory.
   */
  public static BundleCache getInstance()
  {
    return BundleCacheFactory.getInstance();
  }
}
