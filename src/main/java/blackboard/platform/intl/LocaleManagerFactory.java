package blackboard.platform.intl;

import blackboard.platform.BbServiceManager;

/**
 * Returns the LocaleManager registered with the service manager.
 */
public class LocaleManagerFactory
{
  public static LocaleManager getInstance()
  {
    return (LocaleManager) BbServiceManager.safeLookupService(LocaleManager.class);
  }
}
