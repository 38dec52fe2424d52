/*
 * Caches, per virtual installation, the locales loaded from the database, and answers locale
 * lookups for whichever installation the current context names. serviceInit reads the standalone
 * settings, then fills the cache through refreshCachedInfo, which calls initVICache for each
 * installation; reInit repeats that fill. Each installation's inner map keys every locale by its
 * code and also stores the default one under a reserved key, and lookups, listings and
 * promoteToDefault all use that shared map. Most lookups fall back to a built-in default when no
 * context or map is found; getLocale(String) throws instead.
 */
package blackboard.platform.intl;

import blackboard.base.GenericFieldComparator;
import blackboard.base.InitializationException;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceException;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.intl.impl.BbLocaleDbPersisterImpl;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementing Locale Manager Interface.
 *
 */
public class LocaleManagerImpl implements LocaleManager
{

  /**
   * Keyed by installation BbUid; each inner map holds locale code to BbLocale plus the default
   * under STR_DEFAULT_LOCALE_KEY. Writers also synchronize on this map so an installation's inner
   * map is swapped or edited by one thread at a time.
   */
  private Map<String, Map<String, BbLocale>> _hmVItoLocale = new ConcurrentHashMap<String, Map<String, BbLocale>>();

  private ContextManager _ctxMgr = null;
  /**
   * Fallback returned whenever no installation map or default entry is found; in standalone mode
   * it is the only locale that is set up.
   */
  private BbLocale _defBbLocale = new BbLocale();

  boolean _bStandalone = false;
  String _strStandAloneLocale = "en_US";

  /**
   * Reserved inner-map key, so the default locale appears twice in each map: under its own code
   * and under this key.
   */
  private static final String STR_DEFAULT_LOCALE_KEY = "system_default";
  /**
   * Prefix that marks English variants in getIsLocaleDisableable.
   */
  private static final String STR_ENGLISH_DERIVATIVE = "en_";

  /**
   * Init the service.
   *
   * @param config     config service
   * @exception InitializationException on failure
   * @exception BbServiceException on failure
   */
  public void serviceInit(ConfigurationService config)
      throws InitializationException, BbServiceException
  {
    _ctxMgr = ContextManagerFactory.getInstance();

    // Standalone mode defaults to off ("N"); when on, refreshCachedInfo skips the database
    // entirely.
    _bStandalone = DbUtil.ynToBoolean(
        config.getBbProperty(
            "blackboard.service.localemanager.standalone",
            "N"));
    _strStandAloneLocale = config.getBbProperty(
        "blackboard.service.localemanager.standalone.locale",
        "en_US");
    // Must follow the property reads above, since refreshCachedInfo branches on _bStandalone.
    refreshCachedInfo();
  }

  /**
   * Shutdown the service.
   */
  public void serviceShutdown()
  {
    // no-op
  }

  /**
   * Startup the service.
   */
  public void serviceStartup()
  {
    // no-op
  }

  /**
   * Get the interface class.
   *
   * @return class of LocaleManager
   */
  public Class<?> getServiceInterface()
  {
    return LocaleManager.class;
  }

  /**
   * Get the locale being used in current context.
   *
   * @return an available locale.
   * @exception RuntimeBbServiceException on failure
   */
  public BbLocale getLocale() throws RuntimeBbServiceException
  {
    VirtualInstallation vi = null;
    Context ctx = null;
    try
    {
      ctx = _ctxMgr.getContext();
      vi = ctx.getVirtualInstallation();
      // An installation with no cached map (for example in standalone mode) is answered with the
      // default locale.
      Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());
      if (viLocaleMap == null)
      {
        return getDefaultLocale();
      }
      else
      {
        BbLocale locale = LocalizationUtil.negotiateLocale("");
        return locale;
      }
    }
    catch (UnsetContextException usc)
    {
      // Code that runs outside a request context has no installation, so it gets the default
      // locale instead of an error.
      return getDefaultLocale();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logDebug("getLocale()", e);
      return getDefaultLocale();
    }
  }

  /**
   * Get the default locale.
   *
   * @return default locale.
   * @exception RuntimeBbServiceException on failure
   */
  public BbLocale getDefaultLocale() throws RuntimeBbServiceException
  {
    // Starts from the built-in fallback so that a failure in the try block still returns a usable
    // locale.
    BbLocale locale = _defBbLocale;
    VirtualInstallation vi = null;
    Context ctx = null;
    try
    {
      ctx = _ctxMgr.getContext();
      vi = ctx.getVirtualInstallation();
      Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());
      if (viLocaleMap != null)
      {
        locale = viLocaleMap.get(STR_DEFAULT_LOCALE_KEY);
      }

      // Covers an inner map with no default entry, and a null stored by promoteToDefault for an
      // unknown code.
      if (locale == null)
      {
        locale = _defBbLocale;
      }
    }
    catch (Exception e)
    {
    }

    return locale;
  }

  /**
   * Get the locale by its string.
   *
   * @param strLocale locale in string format
   * @return the locale in BbLocale
   * @exception BbLocaleNotFoundException when the specified-string locale not
   *            found
   */
  public BbLocale getLocale(String strLocale) throws BbLocaleNotFoundException
  {
    // Unlike the no-argument lookups, a missing context or an unknown code raises
    // BbLocaleNotFoundException rather than falling back.
    BbLocale locale = null;
    VirtualInstallation vi = null;
    Context ctx = null;
    try
    {
      ctx = _ctxMgr.getContext();
      vi = ctx.getVirtualInstallation();
      Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());
      if (viLocaleMap != null)
      {
        locale = viLocaleMap.get(strLocale);
      }
    }
    catch (Exception e)
    {
      throw new BbLocaleNotFoundException("Unable to load locale " + strLocale);
    }

    if (locale != null)
    {
      return locale;
    }
    else
    {
      throw new BbLocaleNotFoundException("Unable to load locale " + strLocale);
    }
  }

  /**
   * Get all installed locales.
   *
   * @return a list of installed locales
   */
  public List<BbLocale> getAll()
  {
    List<BbLocale> list = new ArrayList<BbLocale>();

    VirtualInstallation vi = null;
    Context ctx = null;
    try
    {
      ctx = _ctxMgr.getContext();
      vi = ctx.getVirtualInstallation();
      Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());

      if (viLocaleMap == null)
      {
        return list;
      }
      Iterator<BbLocale> iterList = viLocaleMap.values().iterator();
      while (iterList.hasNext())
      {
        BbLocale obj = iterList.next();
        // The default locale sits in the map under two keys, so without this check it would be
        // listed twice.
        if (!list.contains(obj))
        {
          list.add(obj);
        }
      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logDebug("getAll", e);
    }

    // Sorts by the value of getName; a failed lookup still reaches this point and returns an empty
    // sorted list.
    GenericFieldComparator<BbLocale> comparator = new GenericFieldComparator<BbLocale>(true, "getName",
        BbLocale.class);

    Collections.sort(list, comparator);

    return list;
  }

  /**
   * Get all the available locales.
   *
   * @return a list of available locales
   */
  public List<BbLocale> getActiveLocales()
  {
    List<BbLocale> list = new ArrayList<BbLocale>();

    VirtualInstallation vi = null;
    Context ctx = null;
    try
    {
      ctx = _ctxMgr.getContext();
      vi = ctx.getVirtualInstallation();
      Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());

      if (viLocaleMap == null)
      {
        return list;
      }
      Iterator<BbLocale> iterList = viLocaleMap.values().iterator();
      while (iterList.hasNext())
      {
        BbLocale obj = iterList.next();
        // Same walk as getAll, but it also drops locales marked unavailable, including those that
        // initVICache disabled for licensing.
        if (!list.contains(obj) && obj.getIsAvailable())
        {
          list.add(obj);
        }
      }

    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logDebug("getActiveLocales", e);
    }
    GenericFieldComparator<BbLocale> comparator = new GenericFieldComparator<BbLocale>(true, "getName",
        BbLocale.class);

    Collections.sort(list, comparator);

    return list;
  }

  /**
   * Refresh the cached information.
   *
   * @exception PersistenceException on failure
   */
  public void reInit() throws PersistenceException
  {
    try
    {
      refreshCachedInfo();
    }
    catch (InitializationException e)
    {
      // Wrapped so that callers of reInit see a persistence failure.
      throw new PersistenceException("LocaleManager.reInit()", e);
    }
  }

  /**
   * Change the locale to the default locale.
   *
   * @param locale locale in BbLocale
   */
  public void promoteToDefault(BbLocale locale)
  {
    VirtualInstallation vi = null;
    Context ctx = null;
    try
    {
      ctx = _ctxMgr.getContext();
      vi = ctx.getVirtualInstallation();
      synchronized (_hmVItoLocale)
      {
        Map<String, BbLocale> viLocaleMap = _hmVItoLocale.get(vi.getBbUid());
        if (viLocaleMap != null)
        {
          // The locale is looked up by code in the cache, so the cached instance becomes the
          // default, not the argument. An unknown code stores null, which getDefaultLocale then
          // replaces with the fallback.
          BbLocale tmp = viLocaleMap.get(locale.getLocale());
          // Only the reserved key changes; the earlier default keeps its own entry and nothing is
          // written to the database.
          viLocaleMap.put(STR_DEFAULT_LOCALE_KEY, tmp);
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Refresh the cached information.
   *
   * @exception InitializationException on failure
   */
  public void refreshCachedInfo() throws InitializationException
  {
    if (_bStandalone)
    {
      // Standalone mode only changes the fallback's code; no installation maps are built, so every
      // lookup resolves to this one locale.
      _defBbLocale.setLocale(_strStandAloneLocale);
      return;
    }

    try
    {
      VirtualInstallationManager vmgr = VirtualInstallationManagerFactory.getInstance();
      List<VirtualInstallation> viList = vmgr.getAllVirtualInstallations();

      Iterator<VirtualInstallation> it = viList.iterator();
      while (it.hasNext())
      {
        VirtualInstallation vi = (VirtualInstallation)it.next();
        // A failure on one installation stops the loop, and installations after it keep their
        // previous maps.
        initVICache(vi);
      }
    }
    catch (Exception e)
    {
      throw new InitializationException(
          "LocaleManager.refreshCachedInfo()",
          e);
    }
  }

  /**
   * @param vi virtual installation
   * @throws Exception any exception
   */
  private void initVICache(VirtualInstallation vi) throws Exception
  {
    BbPersistenceManager bbpm = BbPersistenceManager.getInstance(vi);
    BbLocaleDbLoader localeLoader = (BbLocaleDbLoader)bbpm.getLoader(
        "BbLocaleDbLoader");
    BbLocaleDbPersister localePersister = (BbLocaleDbPersister)bbpm.getPersister(
        "BbLocaleDbPersister");

    // Stays false if the license check throws, which puts the single-locale limit in force.
    boolean bIsLicensed = false;

    try
    {
      bIsLicensed = LicenseManagerFactory.getInstance().isLicensed(
          "enterprise.learning");
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("initVICache()", exc);
    }

    List<?> locales = localeLoader.loadAll(vi);
    Iterator<?> iterator = locales.iterator();
    BbLocale locale;
    synchronized (_hmVItoLocale)
    {
      // Counts available, non-default locales seen so far; past the first one, an unlicensed setup
      // disables the rest.
      int localeCount = 0;
      Map<String, BbLocale> hMap = new HashMap<String, BbLocale>(locales.size());

      while (iterator.hasNext())
      {
        localeCount++;
        locale = (BbLocale)iterator.next();
        // Default and unavailable locales take back the increment, so they never count toward the
        // limit. E.g. unlicensed with en_US (default), fr_FR and de_DE available: counts go 0, 1,
        // 2, so fr_FR stays and de_DE is disabled and persisted.
        if (locale.getIsDefault() || !locale.getIsAvailable())
        {
          localeCount--;
        }
        else if ((localeCount > 1) && !bIsLicensed )
        {
          locale.setIsAvailable(false);
          ((BbLocaleDbPersisterImpl)localePersister).persistNoNotify(locale);
          LogServiceFactory.getInstance().logWarning(
              "Disabling " + locale.getName() + " due to license limitation.");
        }
        // Every locale is cached, including unavailable and just-disabled ones; only
        // getActiveLocales filters them.
        hMap.put(locale.getLocale(), locale);
        if (locale.getIsDefault())
        {
          hMap.put(STR_DEFAULT_LOCALE_KEY, locale);
        }
      }
      // The new map is published only after it is filled. When the installation has no locales,
      // nothing is put and the old map stays.
      if (!hMap.isEmpty())
      {
        _hmVItoLocale.put(vi.getBbUid(), hMap);
      }
    }
  }

  /**
   * @throws Exception any exception
   * @return the master locale for this VI
   */
  public blackboard.platform.intl.BbLocale getMasterLocale() throws Exception
  {
    BbLocale master = getDefaultLocale();

    // An editable default does not count as the master, so the code falls back to the en_US entry,
    // and getLocale throws if that code is not cached.
    if (master.getIsEditable())
    {
      // an editable default locale is not the master; fall back to en_US
      master = getLocale("en_US");
    }
    return master;
  }

  /**
   * @param loc locale to check
   * @return true if the locale is disableable
   */
  public boolean getIsLocaleDisableable(BbLocale loc)
  {
    boolean bIsMultiLocaleLicensed = LicenseManagerFactory.getInstance().
        isLicensed("enterprise.learning");
    // With the multi-locale license, any locale can be disabled.
    if (bIsMultiLocaleLicensed)
    {
      return true;
    }

    // Includes loc itself when it is active, so the count below compares it against the other
    // English variants.
    List<BbLocale> activeLocales = getActiveLocales();

    String strName = loc.getLocale();

    // Non-English locales can always be disabled, because the loop below only protects the last
    // English variant.
    boolean isEnglishVariant = strName.startsWith(STR_ENGLISH_DERIVATIVE);
    if (!isEnglishVariant)
    {
      return true;
    }

    // we have an English variant. Must have more than 1 of these to be disableable

    int engLocales = 0;
    for (BbLocale aLocale : activeLocales)
    {
      String myLoc = aLocale.getLocale();
      if (myLoc.startsWith(STR_ENGLISH_DERIVATIVE))
      {
        engLocales++;
        // Returns as soon as a second active English variant is found. E.g. active en_US and en_GB
        // give true; en_US alone gives false, so the last English locale cannot be turned off.
        if (engLocales > 1)
        {
          return true;
        }
      }
    }
    return false;
  }
}
