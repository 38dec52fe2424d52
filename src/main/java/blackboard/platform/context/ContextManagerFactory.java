package blackboard.platform.context;

import blackboard.platform.BbServiceManager;

/**
 * A factory to provide the context manager.
 *
 * @see ContextManager
 */
public class ContextManagerFactory
{

  /**
   * return the context manager implementation
   * @return the context manager
   */

  public static final ContextManager getInstance()
  {
  	// Returns the registered singleton ContextManager from the service manager.
  	return (ContextManager)BbServiceManager.safeLookupService(ContextManager.class);
  }

}
