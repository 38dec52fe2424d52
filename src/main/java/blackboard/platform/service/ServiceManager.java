/*
 * Declares the single service manager of the process. One of the init overloads loads the services
 * configuration from system properties, a config file path, a root directory or given Properties,
 * optionally validating the release level. After that, lookupService returns a service by
 * interface class or name with checked exceptions, while safeLookupService throws only
 * RuntimeBbServiceException. getState and isServiceInitialized report progress, and shutdown ends
 * the services. Factory.getInstance hands out the ServiceManagerImpl created when Factory is
 * loaded.
 */
package blackboard.platform.service;

import blackboard.base.InitializationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.CorePlatformService;
import blackboard.platform.LicenseManager;
import blackboard.platform.RuntimeBbServiceException;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Creates, initialises, starts and shuts down the services named in the services configuration
 * file, and hands them out by their interface name.
 */
public interface ServiceManager
{
  public boolean isServiceInitialized(String serviceName);

  public BbServiceManager.State getState();

  public void initFromSystemProps() throws InitializationException;

  public void init(String serviceConfigFilePath) throws InitializationException;

  public void init(String serviceConfigFilePath, boolean validateReleaseLevel) throws InitializationException;

  public void init(String serviceConfigFilePath, Properties config) throws InitializationException;

  public void init(String serviceConfigFilePath, Properties config, boolean validateReleaseLevel)
      throws InitializationException;

  public void init(File blackboardRootDir, Properties config) throws InitializationException;

  public void init(File blackboardRootDir, Properties config, boolean validateReleaseLevel)
      throws InitializationException;

  /**
   * Throws checked BbServiceException or InitializationException; the safeLookupService forms
   * below report failure as RuntimeBbServiceException instead.
   */
  public CorePlatformService lookupService(Class<?> serviceInterface) throws BbServiceException, InitializationException;

  public CorePlatformService lookupService(String serviceInterfaceName) throws BbServiceException, InitializationException;

  public CorePlatformService safeLookupService(Class<?> serviceInterface) throws RuntimeBbServiceException;

  public CorePlatformService safeLookupService(String serviceName) throws RuntimeBbServiceException;

  public LicenseManager getLicenseManager();

  public void shutdown();

  public boolean isVerboseLoggingEnabled();

  public void logDiagnosticEvent(String messageTemplate, Object... args);

  public void logConfiguration(String message, List<String> configRows);

  /**
   * Holds the one service manager of the process.
   */
  public static final class Factory
  {
    /**
     * Created eagerly when Factory is initialised, so every getInstance call returns this same
     * object.
     */
    private static final ServiceManager INSTANCE = new ServiceManagerImpl();

    /**
     * The private constructor keeps Factory from being instantiated; it only serves INSTANCE.
     */
    private Factory()
    {
    }

    public static ServiceManager getInstance()
    {
      return INSTANCE;
    }
  }
}
