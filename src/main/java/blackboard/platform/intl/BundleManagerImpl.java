package blackboard.platform.intl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.BbServiceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.intl.resource.BbPropertyResourceBundle;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolDAO;
import blackboard.util.ExceptionUtil;
import blackboard.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implements BundleManager.
 */
public class BundleManagerImpl implements BundleManagerEx
{
  /**
   * Constants for COLLAB visual skin.
   */
  public static final Set<String> COLLAB_BUNDLES = new HashSet<>(Arrays.asList(new String[] {"CollabEntry",
      "Images", "ToolTipText", "UIText" }));

  /**
   * These bundles sit directly in the locale directory, not in a per-locale subdirectory.
   */
  private static final Set<String> LOCALE_INDEPENDENT_BUNDLES = new HashSet<>(
      Arrays.asList(new String[] { "locales" }));

  /**
   * Bundle files that may be loaded from the classpath when not readable on disk.
   */
  private static final Set<String> EMBEDDED_BUNDLES = new HashSet<>(Arrays.asList(new String[] {
      "institution_roles.properties", "course_roles.properties", "system_roles.properties",
      "cs_common.properties", "bundle_unittest.properties"}));

  /**
   * LocaleManager
   */
  private LocaleManager _localeMgr = null;

  /**
   * The default locale.
   */
  private final BbLocale _defaultLocale = new BbLocale();

  /**
   * Locale directory
   */
  private File _localeDir      = null;

  /**
   * Replaced by the configured value in serviceInit.
   */
  private boolean _enableCaching = true;

  private static final String ENABLE_CACHING = "blackboard.service.bundlemanager.param.enable-caching";
  private static final boolean DEFAULT_ENABLE_CACHING = true;

  private static final String RESOURCE_PREFIX_BASE = "/content/locale/";

  /**
   * Default constructor
   */
  public BundleManagerImpl()
  {
  }

  /**
   * Initializes the caching ability of the system.
   */
  @Override
  public void serviceInit(ConfigurationService config)
  {
    String strValue = config.getBbProperty(ENABLE_CACHING, String
        .valueOf(DEFAULT_ENABLE_CACHING));
    // Boolean.valueOf is true only for "true" in any case, so any other value, such as "yes" or
    // "1", turns caching off.
    _enableCaching = Boolean.valueOf(strValue.trim()).booleanValue();

    // Stays null until serviceInit runs, and every bundle path below is resolved against it.
    _localeDir = config.getLocaleDir();
  }

  /**
   * Bundle Startup
   * Does nothing.
   */
  @Override
  public void serviceStartup()
  {
  }

  /**
   * Bundle Shutdown
   * Does nothing.
   */
  @Override
  public void serviceShutdown()
  {
  }

  /**
   * Returns the <code>Class</code> object for the serviceInterface for this
   * service.
   *
   * @return the <code>Class</code> object defining the serviceInterface for
   *         this service.
   */
  @Override
  public Class<?> getServiceInterface()
  {
    return BundleManager.class;
  }

  /**
   * Returns a <code>BbResourceBundle</code> object for <code>strBundleName</code>,
   * with resources for the default locale.
   *
   * @param strBundleName
   *          the name of the bundle.
   * @return a <code>BbResourceBundle</code> for the given bundle name.
   * @throws MissingResourceException
   *           if a bundle with the given name could not be found.
   */
  @Override
  public BbResourceBundle getBundle(String strBundleName)
      throws MissingResourceException
  {
    // The cast selects the String overload. A null locale means the locale manager's current
    // locale.
    return getBundle(strBundleName, (String) null);
  }

  /**
   * Returns a <code>BbResourceBundle</code> for <code>pluginId</code>, with
   * resources for the default locale.
   *
   * @param pluginId
   *          the plug-in Id.
   * @return a <code>BbResourceBundle</code> for the given plug-in Id.
   * @throws MissingResourceException
   *           if a bundle with the given plug-in id could not be found.
   */
  @Override
  public BbResourceBundle getPluginBundle(Id pluginId)
      throws MissingResourceException
  {
    return getPluginBundle(pluginId, null);
  }

  /**
   * Returns a <code>BbResourceBundle</code> for <code>pluginId</code> and locale, with resources
   * for the locale with specific language, country and variant.
   *
   * @param pluginId the plug-in Id.
   * @param strLocale the locale string to identify the language, country and/or variant.
   * @return a <code>BbResourceBundle</code> for the given plug-in Id and locale.
   * @throws MissingResourceException if a bundle with the given plug-in id could not be found.
   */
  @Override
  public BbResourceBundle getPluginBundle(Id pluginId, String strLocale)
      throws MissingResourceException
  {
    // getLocale returns null while the locale manager is not ready. getBundle then uses the
    // default locale and skips the cache.
    BbLocale locale = getLocale(strLocale);
    return getBundle(null, locale, pluginId, null);
  }

  @Override
  public BbResourceBundle getProxyToolBundle(Id proxyToolId) throws MissingResourceException
  {
    BbLocale locale = getLocale((String) null);
    return getBundle(null, locale, null, proxyToolId);
  }

  @Override
  public BbResourceBundle getProxyToolBundle(Id proxyToolId, String strLocale) throws MissingResourceException
  {
    BbLocale locale = getLocale(strLocale);
    return getBundle(null, locale, null, proxyToolId);
  }

  /**
   * Returns a <code>BbResourceBundle</code> object for
   * <code>strBundleName</code>, with resources for the locale with specific
   * language, country and variant.
   *
   * @param strBundleName the name of the bundle.
   * @param strLocale the locale string to identify the language, country
   *          and/or variant.
   * @return a <code>BbResourceBundle</code> for the given bundle name.
   * @throws MissingResourceException if a bundle with the given name could not
   *           be found.
   */
  @Override
  public BbResourceBundle getBundle(String strBundleName, String strLocale)
      throws MissingResourceException
  {
    BbLocale locale = getLocale(strLocale);
    return getBundle(strBundleName, locale, null, null);
  }

  /**
   * Retrieves a bundle from the cache or loads it from the file system.
   * @param strBundleName bundle name
   * @param locale BbLocale
   * @param pluginId PlugIn ID
   * @param proxyToolId Proxy Tool ID
   * @return a <code>BbResourceBundle</code> object for
   * <code>strBundleName</code>, with resources for the locale with specific
   * language, country and variant.
   * @throws MissingResourceException if a bundle with the given name could not
   *           be found.
   */
  private BbResourceBundle getBundle(String strBundleName, BbLocale locale,
                                     Id pluginId, Id proxyToolId)
  throws MissingResourceException
  {
    // A plug-in id takes precedence over a proxy tool id. When either is set, the passed bundle
    // name is replaced.
    boolean cacheBundle = true;
    BbResourceBundle bundle = null;
    ProxyTool pt = null;

    if (pluginId != null)
    {
      strBundleName = getPluginBundleName(pluginId);
    }
    else if (proxyToolId != null)
    {
      try
      {
        pt = ProxyToolDAO.get().loadById(proxyToolId);
      }
      catch (KeyNotFoundException knfe)
      {
        // An unknown proxy tool is reported as a missing bundle rather than a lookup error.
        throw new MissingResourceException(knfe.getMessage(),
            (locale != null ? locale : _defaultLocale).getName(), strBundleName);
      }

      // No Bundle, auto-localization required because values are configuration data
      if (pt.getBundle() == null)
      {
        // Returns null instead of throwing, so callers of getProxyToolBundle must handle a null
        // result.
        return null;
      }

      // Proxy tool bundles are named and cached by the tool's own guid.
      strBundleName = pt.getOurGuid();
    }

    // setup the bundle's locale
    if (locale == null)
    {
      // Bundles loaded with this default locale are never read from or put in the cache.
      locale = _defaultLocale;
      cacheBundle = false;
    }

    // check caching
    if (_enableCaching && cacheBundle)
    {
      // Retrieve the bundle from cache.  Fall back to loading the bundle if any problems
      // occur when retrieving from the cache.
      bundle = getBundleFromCache(strBundleName, locale, pluginId, pt);
    }

    // Reached on a cache miss, with caching disabled, or with the no-op cache. A bundle loaded
    // here is not put in the cache by this method.
    if (null == bundle)
    {
      bundle = loadBundle(strBundleName, locale, pluginId, pt);
    }

    return bundle;
  }

  /**
   * Retrieves the bundle from the cache and when necessary load the content of
   * the bundle from the file system.
   * @param strBundleName bundle name
   * @param locale user locale
   * @param pluginId plugin id
   * @param pt proxy tool
   * @return the bundle
   */
  private BbResourceBundle getBundleFromCache(final String strBundleName, final BbLocale locale,
      final Id pluginId, final ProxyTool pt)
  {
    BbResourceBundle bundle;

    try
    {
      // retrieves the bundle from the cache
      bundle = BundleCacheFactory.getInstance().getBundleByLocale(locale, strBundleName,
          new Callable<BbResourceBundle>()
      {
        @Override
        public BbResourceBundle call() throws Exception
        {
          // Called by the cache only on a miss. Anything it throws surfaces through
          // getBundleByLocale into the catch below.
          return BundleManagerImpl.this.loadBundle(strBundleName, locale, pluginId, pt);
        }
      });
    }
    catch (Throwable t)
    {
      ExceptionUtil.checkForThreadDeath(t);

      // Fail over to the default bundle when problems occur when loading the bundle.
      bundle = getFallbackBundle(strBundleName);
      LogServiceFactory.getInstance()
                       .logWarning("Using fallback bundle.", t);

      // The fallback ignores the requested locale and plug-in or proxy tool, and reads
      // strBundleName from the default or en_US locale directory.
      if (bundle == null)
      {
        String msg = String.format("Unable to load bundle %s for locale %s",
            strBundleName, locale.getLocale());

        // do not log here, since the error has already been logged
        throw new MissingResourceException(msg, locale.getName(), strBundleName);
      }
      // return the fallback bundle but do not store the bundle in the cache since the retrieval process has failed
    }

    return bundle;
  }

  /**
   * Retrieves the message bundle file from the file system
   * @return the bundle fetched from the file system
   */
  private BbResourceBundle loadBundle(String strBundleName, BbLocale locale,
      Id pluginId, ProxyTool pt)
  {
    BbResourceBundle bundle;

    try
    {
      if (pluginId != null)
      {
        bundle = getPluginBundleFromFile(pluginId, locale);
        // getPluginBundleFromFile sets a name only when the plug-in file exists. Otherwise the
        // resolved plug-in bundle name is used.
        if (bundle.getBundleName() == null)
        {
          bundle.setBundleName(strBundleName);
        }
      }
      // proxy tools directly specify their locales
      else if (pt != null)
      {
        // A null result is thrown as a MissingResourceException. That is caught just below, so it
        // ends in the fallback bundle, not in the caller.
        bundle = getProxyToolBundle(pt, locale);
        if (bundle == null)
        {
          String msg = String.format("Unable to load proxy tool bundle %s for locale %s",
              strBundleName, locale.getLocale());
          throw new MissingResourceException(msg, locale.getName(), strBundleName);
        }
      }
      else
        // Loads the bundle from the file system
        bundle = getBundleFromFile(strBundleName, locale);
    }
    catch(Exception e)
    {
      // Fail over to the default bundle when problems occur when loading the bundle.
      bundle = getFallbackBundle(strBundleName);
      LogServiceFactory.getInstance()
                       .logWarning("Using fallback bundle.", e);
      if(bundle == null)
      {
        String msg = String.format("Unable to load bundle %s for locale %s",
            strBundleName, locale.getLocale());

        // do not log here, since the error has already been logged
        String localeName;
        // For the "locales" bundle, the exception carries the locale's persistent name instead of
        // its display name.
        if (strBundleName.equals("locales")) {
          localeName = locale.getPersistentName();
        } else {
          localeName = locale.getName();
        }
        throw new MissingResourceException(msg, localeName, strBundleName);
      }
    }
    return bundle;
  }

  /**
   * Gets the bundle name for the specified plugInId
   * @param pluginId
   * @return the bundle name for the plug-in id
   */
  private String getPluginBundleName(Id pluginId)
  {
    // Lookup failures become a MissingResourceException whose class-name argument is the plug-in
    // id and whose key is empty.
    try
    {
      PlugInManager pm = getPlugInManager();
      return pm.getBundleName(pluginId);
    }
    catch (BbServiceException e)
    {
      // Not logged, since the calling application may expect and handle this lookup failure.
      throw new MissingResourceException(e.getMessage(),
                                         pluginId.toExternalString(), "");
    }
  }

  /**
   * Gets a fallback bundle when the default one cannot be found.
   *
   * Uses the system default locale first, then falls back to en_US.
   *
   * @param strBundleName  the name of bundle to fetch
   * @return  a <code>BbResourceBundle</code>, or null if neither could be loaded
   */
  private BbResourceBundle getFallbackBundle(String strBundleName)
  throws MissingResourceException
  {
    // Tries the system default locale first and en_US second. If both throw, returns null rather
    // than propagating.
    try
    {
      return getBundleFromFile(strBundleName, LocaleManagerFactory.getInstance().getDefaultLocale());
    }
    catch (Exception exc)
    {
      try
      {
        LocaleManager mgr = LocaleManagerFactory.getInstance();

        // fall back to en_US as the default all-language bundle locale
        return getBundleFromFile(strBundleName, mgr.getLocale("en_US"));
      }
      catch (Exception exc2)
      {

        // do not log here since the error has already been logged

        return null;
      }
    }
  }

  /**
   * Gets the current Locale
   * @return the current locale
   */
  private BbLocale getLocale(String strLocale)
  {
    // the locale manager may not be initialized yet
    if (_localeMgr == null && BbServiceManager.isServiceInitialized(LocaleManager.class.getName()))
    {
      // The manager is fetched once and kept. If this fails, _localeMgr stays null and the next
      // call tries again.
      try
      {
        _localeMgr = LocaleManagerFactory.getInstance();
      }
      catch (Exception e)
      {
        // just in case error occurs we continue.
      }
    }

    // A null or empty locale string means the manager's current locale.
    if (null != strLocale && 0 != strLocale.length())
    {
      return (_localeMgr != null) ? _localeMgr.getLocale(strLocale) : null;
    }
    else
    {
      return (_localeMgr != null) ? _localeMgr.getLocale() : null;
    }
  }

  /**
   * Load and return the bundle for the supplied locale and bundle name.
   * @param bundleName the bundle name
   * @param locale Locale
   * @return The BbResourceBundle for the supplied locale
   * @throws IOException
   */
  private BbResourceBundle getBundleFromFile(String bundleName, BbLocale locale)
      throws IOException
  {
    // A missing or unreadable non-embedded file adds nothing and throws nothing, so a bundle with
    // no files is returned empty rather than triggering the fallback.
    BbPropertyResourceBundle resBundle = new BbPropertyResourceBundle();

    // load the base message bundle file
    File bundleFile = getBundleFile(bundleName, locale);
    // The base file and then its "cs_" counterpart are added to the same bundle in this order.
    // Both names resolve through getBundleFile, so for "common" the second is
    // "cs_common.properties".
    loadBundleFromFile(resBundle, bundleFile, locale);

    // load the base CS message bundle file
    File bundleFileCS = getCSBundleFile(bundleName, locale);
    loadBundleFromFile(resBundle, bundleFileCS, locale);

    // create a new BbResourceBundle
    BbResourceBundle bundle = new BbResourceBundle(resBundle, locale);

    // set the bundle name
    bundle.setBundleName(bundleName);

    return bundle;
  }

  private boolean isEmbeddedBundleFile(File file)
  {
    // Matches on the bare file name only, so the same name in any directory qualifies for the
    // classpath fallback.
    return EMBEDDED_BUNDLES.contains(file.getName());
  }

  /**
   * Returns the proxy tool bundle for the given proxy tool, or null if not
   * found or there was an error.
   *
   * @param pt
   *          the proxy tool
   * @param locale
   *          the BbLocale
   * @return the proxy tool bundle for the given proxy tool, or null if not
   *         found or there was an error
   */
  private BbResourceBundle getProxyToolBundle(ProxyTool pt, BbLocale locale)
  {
    try
    {
      BbPropertyResourceBundle resBundle = ProxyToolUtil.getInstance().getProxyToolBundle(pt, locale);
      if (resBundle == null)
        return null;

      BbResourceBundle bundle = new BbResourceBundle(resBundle, locale);
      bundle.setBundleName(pt.getOurGuid());

      return bundle;
    }
    catch (Exception e)
    {
      // Errors are logged here and reported as null. The caller turns null into a
      // MissingResourceException.
      LogServiceFactory.getInstance().logError("Failed to load bundle from Proxy Tool " + pt.getId(), e);
      return null;
    }

  }

  private BbResourceBundle getPluginBundleFromFile(Id pluginId, BbLocale locale)
      throws IOException, FileSystemException
  {
    try
    {
      PlugInManager pm = getPlugInManager();

      BbPropertyResourceBundle resBundle = new BbPropertyResourceBundle();

      // load the plugin's resource bundle
      File bundleFile = pm.getBundleFile(pluginId, locale);
      // bundleFile may be null or absent. loadBundleFromFile then adds nothing and the bundle
      // stays empty and unnamed.
      loadBundleFromFile(resBundle, bundleFile, locale);

      BbResourceBundle bundle = new BbResourceBundle(resBundle, locale);

      // set the bundle name
      if (bundleFile != null && bundleFile.exists())
      {
        bundle.setBundleName(pm.getBundleName(pluginId));
      }

      return bundle;
    }
    catch (BbServiceException e)
    {
      // Wrapped as a checked exception. loadBundle catches it and switches to the fallback bundle.
      throw new FileSystemException(e);
    }
  }

  private File getCSBundleFile(String bundleName, BbLocale locale)
  {
    return getBundleFile("cs_" + bundleName, locale);
  }

  /**
   * Gets the File object for the given bundle name and locale
   * @param bundleName
   * @param locale
   * @return the bundle File object for the given bundle name and locale
   */
  @Override
  public File getBundleFile(String bundleName, BbLocale locale)
  {
    String fileName = bundleName + ".properties";

    // Resolution order is the locale-independent set, then collab, then a plug-in override, then
    // the base directory. For example, "common" resolves to
    // <localeDir>/L/plugins/common.properties if it exists, otherwise
    // <localeDir>/L/messages/common.properties.
    if (LOCALE_INDEPENDENT_BUNDLES.contains(bundleName))
    {
      return new File(_localeDir, fileName);
    }

    if (COLLAB_BUNDLES.contains(bundleName))
    {
      return new File(getCollabBundleDir(locale), fileName);
    }

    // a plug-in bundle with the same name takes precedence over the base bundle
    File pluginBundle = new File(getPluginBundleDir(locale), fileName);
    // Only existence is checked. An existing but unreadable plug-in file still wins and then
    // contributes nothing.
    if (pluginBundle.exists())
    {
      return pluginBundle;
    }

    return new File(getBundleDir(locale), fileName);
  }


    /**
     * Loads the message bundle InputStream from the common classpath.
     *
     * @param fileName
     *          the bundle file to load InputStream using the common classpath
     * @param locale
     *          the locale to load the bundle InputStream for
     * @return the bundle InputStream loaded from the common classpath or null if
     *         an InputStream could not be found.
     */
    private InputStream loadBundleInputStreamFromCP(final String fileName, BbLocale locale)
    {
      final Class<?> baseClass = BundleManagerImpl.class;
      // For locale string L and file "cs_common.properties", this is
      // "/content/locale/L/messages/cs_common.properties" on the classpath.
      final String _fullPathBundle = RESOURCE_PREFIX_BASE + locale.getLocale() + "/messages" + "/" + fileName;

      URL resourceUrl = baseClass.getResource(_fullPathBundle);

      // Returns null when the resource is absent. The caller then adds nothing for this file.
      if(null == resourceUrl)
      {
        return null;
      }

      return baseClass.getResourceAsStream(_fullPathBundle);
    }

  /**
   * Loads the bundle file for the supplied locale into the resource bundle.
   * @param resBundle The BbResourceBundle object.
   * @param bundleFile The bundle File.
   * @param locale locale to load the message bundle for
   * @throws IOException IO Exception
   */
  private void loadBundleFromFile(final BbPropertyResourceBundle resBundle, final File bundleFile,
      final BbLocale locale) throws IOException
  {
    try
    {
      // Runs the reads with this class's permissions when a security manager restricts the calling
      // code.
      AccessController.doPrivileged(
        new PrivilegedExceptionAction<Object>()
      {
        @Override
        public Object run() throws IOException
        {
          InputStream iStream = null;

          try
          {
            // check for file existence
            if (bundleFile != null)
            {
              // Disk takes precedence. The classpath copy is used only when the file cannot be
              // read and its name is in EMBEDDED_BUNDLES.
              if (bundleFile.canRead())
              {
                // load from file system
                iStream = new FileInputStream(bundleFile);
              }
              else if (isEmbeddedBundleFile(bundleFile))
              {
                iStream = loadBundleInputStreamFromCP(bundleFile.getName(), locale);
              }
            }

            if (iStream != null)
            {
              resBundle.addBundle(iStream);
            }
          }
          finally
          {
            // Closes the stream even when addBundle throws. A null stream is also passed here when
            // nothing was opened.
            IOUtil.silentClose(iStream);
          }

          return null;
        }
      }
      );
    }
    catch (PrivilegedActionException e)
    {
      // run declares only IOException, so the wrapped exception is always one. Unchecked
      // exceptions pass through doPrivileged unwrapped.
      throw (IOException)e.getException();
    }
  }

  /**
   * Gets directory for the given locale
   * @param locale
   * @return the directory for the given locale
   */
  @Override
  public File getBundleDir(BbLocale locale)
  {
    // Layout is <localeDir>/<locale>/messages. The collab and plug-in directories below are
    // siblings under the same locale.
    return new File(_localeDir, locale.getLocale() + "/messages");
  }

  /**
   * Gets collaboration directory for the given locale
   * @param locale
   * @return the collaboration directory for the given locale
   */
  @Override
  public File getCollabBundleDir(BbLocale locale)
  {
    return new File(_localeDir, locale.getLocale() + "/collab/messages");
  }

  /**
   * Gets plug-in directory for the given locale
   * @param locale
   * @return the plug-in directory for the given locale.
   */
  @Override
  public File getPluginBundleDir(BbLocale locale)
  {
    return new File(_localeDir, locale.getLocale() + "/plugins");
  }

  /**
   * Flush the given bundle from the bundle cache.
   * @param strBundleName
   * @param strLocale
   * @throws MissingResourceException
   */
  @Override
  public void uncacheBundle(String strBundleName, String strLocale)
      throws MissingResourceException
  {
    // always remove from cache
    BundleCacheFactory.getInstance().flushBundleByLocale(strLocale, strBundleName);
  }

  /**
   * Flush the given plug-in bundle from the cache
   * @param pluginId
   * @param strLocale
   * @throws MissingResourceException
   */
  @Override
  public void uncachePluginBundle(Id pluginId, String strLocale)
      throws MissingResourceException
  {
    // If the plug-in name cannot be resolved, this throws before anything is flushed.
    String bundleName = getPluginBundleName(pluginId);
    uncacheBundle(bundleName, strLocale);
  }


  /**
   * Gets the PlugInManager
   * @return the PlugInManager
   * @throws BbServiceException
   */
  private PlugInManager getPlugInManager() throws BbServiceException
  {
    try
    {
      return PlugInManagerFactory.getInstance();
    }
    catch (Exception e)
    {
      // Any failure to obtain the manager is reported as a BbServiceException, which the callers
      // above translate.
      throw new BbServiceException(e);
    }
  }
}
