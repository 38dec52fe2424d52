package blackboard.platform.config;

import blackboard.platform.BbServiceManager;

/**
 * Returns the ConfigurationService registered with the service manager.
 */
public class ConfigurationServiceFactory
{
  public static ConfigurationService getInstance()
  {
    return (ConfigurationService) BbServiceManager.safeLookupService(ConfigurationService.class);
  }
}
