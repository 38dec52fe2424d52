package blackboard.platform.reporting.service.impl;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  Maintains an instance of each pluggable report provider, indexed by the provider key.
 */
public class ReportProviderServiceImpl implements ReportProviderService
{

  /**
   * Writes happen only inside the synchronized getProviderInstance; getProvider reads under the
   * same lock and falls back to that method on a miss.
   */
  private HashMap<String, PluggableReportProvider> _providers = new HashMap<String, PluggableReportProvider>();

  private static final String RP_EXT_POINT_ID = "blackboard.platform.pluggableReportProvider";

  /**
   * Sets ReportProviderService interface as the interface associated with this
   * service.
   * @see blackboard.platform.BbService#getServiceInterface()
   */
  public Class<?> getServiceInterface()
  {
    return ReportProviderService.class;
  }

  /**
   * Null method.
   * @param config {@link ConfigurationService}
   */
  public void serviceInit(ConfigurationService config)
  {
  }

  /**
   * Null method.
   */
  public void serviceStartup()
  {
  }

  /**
   * Shutdown each provider instance
   */
  public synchronized void serviceShutdown()
  {
    // A provider that fails to shut down is logged and skipped, so the others still get shut down
    // before the map is cleared.
    for (String key : _providers.keySet())
    {
      PluggableReportProvider pr = _providers.get(key);
      try
      {
        pr.shutdown();
      }
      catch (ReportingException re)
      {
        String msg = "Failed to shutdown reporting provider \"%s\".";
        LogServiceFactory.getInstance().logError(String.format(msg, key), re);
      }
    }
    _providers.clear();
  }

  /**
   * Get the report provider specified by the given key
   * @param providerKey engine specific identifier (corresponds to ext point entry)
   * @return {@link ReportProvider}
   * @throws ReportingException
   */
  public synchronized ReportProvider getProvider(String providerKey) throws ReportingException
  {
    // Cached lookup under the instance lock; the synchronized method checks the map again so that
    // init and startup run only once per key.
    PluggableReportProvider provider = _providers.get(providerKey);
    if (provider == null)
    {
      provider = getProviderInstance(providerKey);
    }
    return provider;
  }

  /**
   * Synchronized method to get a unique report provider based on key
   * @param key unique string representing a reporting engine
   * @return {@link PluggableReportProvider}
   * @throws ReportingException
   */
  private synchronized PluggableReportProvider getProviderInstance(String key) throws ReportingException
  {
    PluggableReportProvider provider = _providers.get(key);
    if (provider == null)
    {
      try
      {
        // Get the first registered report provider with the specified key
        Collection<PluggableReportProvider> providers = ExtensionRegistryFactory.getInstance().
            getExtensions(RP_EXT_POINT_ID);

        // Keys are matched ignoring case, but the cache is keyed by the exact string requested, so
        // "X" and "x" can each trigger a separate init.
        for (PluggableReportProvider rp : providers)
        {
          if (rp.getProviderKey().equalsIgnoreCase(key))
          {
            provider = rp;
            break;
          }
        }
        
        if (provider != null) 
        {
          // The provider is cached only after init and startup both succeed; if either throws, it
          // is wrapped and the next call tries again.
          provider.init();
          provider.startup();
          _providers.put(key, provider);
        }
      }
      catch (Exception e)
      {
        throw new ReportingException(e);
      }
    }

    // An unknown key is not cached, so every request for it searches the registry again.
    if (provider == null)
    {
      // throw exception to indicate that no report engine was loaded for the specified type
      String msg = "Unsupported engine specified: \"%s\"";
      throw new ReportingException(String.format(msg, key));
    }

    return provider;
  }
}
