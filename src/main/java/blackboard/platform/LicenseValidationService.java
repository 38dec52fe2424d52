/*
 * During service initialization, checks whether the content system component is licensed and
 * accordingly registers or removes its five web apps with the servlet container adapter. The
 * Blackboard directory comes from the configuration, and web app paths are resolved under its
 * webapps folder. Startup and shutdown do nothing.
 */
package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.servlet.ContainerAdapter;
import blackboard.platform.servlet.ContainerAdapterFactory;

import java.io.File;

/**
 * Verifies that the user's Blackboard instance has the necessary licenses in order to launch
 * various servlets and services.
 * 
 * @deprecated
 */
@Deprecated
public class LicenseValidationService implements CorePlatformService, SingletonService
{
  public void serviceInit(ConfigurationService config)
      throws InitializationException
  {
    try
    {
      LicenseManager licenseManager = LicenseManagerFactory.getInstance();
      File bbDir = config.getBlackboardDir();
      File webappsDir = new File(bbDir, "webapps");
      
      ContainerAdapter adapter = ContainerAdapterFactory.getContainerAdapter();
      // Both branches name the same five directory and context pairs, so a change to one list must
      // be mirrored in the other.
      if (licenseManager.isLicensed(LicenseManager.ENTERPRISE_CONTENTSYSTEM))
      {
        adapter.registerWebApp(new File(webappsDir, "bbcms"), "bbcms");
        adapter.registerWebApp(new File(webappsDir,
            "searchwidgets"), "searchwidgets");
        adapter.registerWebApp(new File(webappsDir,
            "xythosadmin"), "cmsadmin");
        adapter
            .registerWebApp(new File(webappsDir, "xythoswfs"), "cmsmain");
        adapter.registerWebApp(new File(webappsDir,
            "xythoswebdav"), "bbcswebdav");
      } else {
        // Un-register if necessary
        adapter.removeWebApp(new File(webappsDir, "bbcms"), "bbcms");
        adapter.removeWebApp(new File(webappsDir, "searchwidgets"), "searchwidgets");
        adapter.removeWebApp(new File(webappsDir, "xythosadmin"), "cmsadmin");
        adapter.removeWebApp(new File(webappsDir, "xythoswebdav"), "bbcswebdav");
        adapter.removeWebApp(new File(webappsDir, "xythoswfs"), "cmsmain");
      }
    }
    catch (Exception e)
    {
      // Any failure in license lookup or registration is wrapped so initialization fails as a
      // whole.
      throw new InitializationException(e);
    }
  }

  public void serviceStartup()
  {
  }

  public void serviceShutdown()
  {
  }

  public Class<?> getServiceInterface()
  {
    // Reports its own concrete class as the service interface.
    return this.getClass();
  }
}
