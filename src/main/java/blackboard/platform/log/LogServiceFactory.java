package blackboard.platform.log;

import blackboard.platform.BbServiceManager;
import blackboard.platform.log.impl.LogServiceProxy;

/**
 * Entry point for obtaining the logging service from code that may run before the service manager
 * has started it.
 */
public class LogServiceFactory {

  /**
   * Returns the initialized log service, or a proxy while the service is not yet initialized.
   */
  public static final LogService getInstance()
  {
    // The check happens on each call. A caller that keeps the returned proxy does not switch to
    // the real service later; call again after initialization to get it.
    return ( BbServiceManager.isServiceInitialized( LogService.class.getName() ) ) ?
      (LogService)BbServiceManager.safeLookupService( LogService.class ) :
        new LogServiceProxy();
  }

}
