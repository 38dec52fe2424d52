package blackboard.platform.intl;

import blackboard.platform.BbServiceManager;

/**
 * Returns the BundleManager registered with the service manager.
 */
public class BundleManagerFactory
{
  public static BundleManager getInstance()
  {
    return (BundleManager) BbServiceManager.safeLookupService(BundleManager.class);
  }
}
