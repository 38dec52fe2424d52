package blackboard.portal.servlet;

import blackboard.platform.LicenseManagerFactory;

/**
 * This is a class that provides simplified access to the portal
 * configuration.
 */
public class PortalConfig
{
  /**
   * @return true if dynamic portal functionality is licensed
   */
  public static boolean isDynamicPortal()
  {
    return LicenseManagerFactory.getInstance().isLicensed("enterprise.portal");
  }
}
