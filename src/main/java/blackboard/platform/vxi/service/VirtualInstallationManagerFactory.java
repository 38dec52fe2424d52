/*
 * Returns the VirtualInstallationManager registered with the service manager, looked up by that
 * class.
 */
package blackboard.platform.vxi.service;

import blackboard.platform.BbServiceManager;

public class VirtualInstallationManagerFactory
{
  public static final VirtualInstallationManager getInstance()
  {
    return (VirtualInstallationManager)BbServiceManager.safeLookupService(VirtualInstallationManager.class);
  }
}
