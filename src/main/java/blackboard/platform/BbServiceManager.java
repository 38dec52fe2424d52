package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.ContextManager;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceService;
import blackboard.platform.service.ServiceManager;
import blackboard.platform.session.BbSessionManagerService;

import java.util.Properties;

/**
 * Static access to the service manager of the process: starts and stops the services and hands
 * them out.
 */
public class BbServiceManager
{
  /**
   * The states the service framework goes through.
   */
  public enum State
  {
    INITIALIZING, STARTING, AVAILABLE, STOPPING
  }

  private BbServiceManager()
  {
  }

  private static ServiceManager getServiceManager()
  {
    return ServiceManager.Factory.getInstance();
  }

  /**
   * Starts the services from the file named by the system property bbservices_config.
   */
  public static void initFromSystemProps() throws InitializationException
  {
    getServiceManager().initFromSystemProps();
  }

  public static void init(String serviceConfigFilePath) throws InitializationException
  {
    getServiceManager().init(serviceConfigFilePath);
  }

  public static void init(String serviceConfigFilePath, Properties config, boolean validateReleaseLevel)
      throws InitializationException
  {
    getServiceManager().init(serviceConfigFilePath, config, validateReleaseLevel);
  }

  public static void shutdown()
  {
    getServiceManager().shutdown();
  }

  /**
   * True once the service of the given interface name is registered.
   */
  public static boolean isServiceInitialized(String serviceName)
  {
    return getServiceManager().isServiceInitialized(serviceName);
  }

  /**
   * Returns the service of the given interface; starts the services first if they are not.
   */
  public static CorePlatformService lookupService(Class<?> serviceInterface)
      throws BbServiceException, InitializationException
  {
    return getServiceManager().lookupService(serviceInterface);
  }

  /**
   * Like lookupService, but reports a failure as an unchecked RuntimeBbServiceException.
   */
  public static CorePlatformService safeLookupService(Class<?> serviceInterface) throws RuntimeBbServiceException
  {
    return getServiceManager().safeLookupService(serviceInterface);
  }

  public static LicenseManager getLicenseManager()
  {
    return getServiceManager().getLicenseManager();
  }

  /**
   * Returns the log service, or a stand-in that logs to the console until it is registered.
   */
  public static LogService getLogService()
  {
    return LogServiceFactory.getInstance();
  }

  public static PersistenceService getPersistenceService()
  {
    return (PersistenceService) safeLookupService(PersistenceService.class);
  }

  public static ContextManager getContextManager()
  {
    return (ContextManager) safeLookupService(ContextManager.class);
  }

  public static BbSessionManagerService getSessionManagerService()
  {
    return (BbSessionManagerService) safeLookupService(BbSessionManagerService.class);
  }

  public static BundleManager getBundleManager()
  {
    return (BundleManager) safeLookupService(BundleManager.class);
  }

  public static ConfigurationService getConfigurationService()
  {
    return (ConfigurationService) safeLookupService(ConfigurationService.class);
  }
}
