package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;

/**
 * A service that the service manager creates, initialises, starts and shuts down.
 */
public interface CorePlatformService
{
  /**
   * Returns the interface under which the service is looked up.
   */
  public Class<?> getServiceInterface();

  /**
   * Initialises the service from the configuration. A service that needs no initialisation
   * leaves this as it is.
   */
  public default void serviceInit(ConfigurationService config) throws InitializationException, BbServiceException
  {
  }

  public void serviceStartup() throws BbServiceException;

  public void serviceShutdown() throws BbServiceException;
}
