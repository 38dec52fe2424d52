package blackboard.platform.persistence;

import blackboard.platform.BbServiceManager;

/**
 * PersistenceServiceFactory is a class which is responsible for providing a PersistenceService
 * Instance to clients.
 */
public class PersistenceServiceFactory
{
  /**
   * Returns the PersistenceService instance for this VM.
   * 
  * @return PersistenceService instance
   */
  public static final PersistenceService getInstance()
  {
    // Every call goes through the service manager lookup, so there is one instance per VM as
    // registered there.
    return ((PersistenceService) BbServiceManager.safeLookupService(PersistenceService.class));
  }

}
