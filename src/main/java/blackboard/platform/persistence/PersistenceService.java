package blackboard.platform.persistence;

import blackboard.persist.BbPersistenceManager;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

/**
 * Interface for the persistence service.
 */
public interface PersistenceService extends CorePlatformService, SingletonService
{

  /**
   * Returns the database persistence manager
   *
   * @return The <code>BbPersistenceManager</code> instance associated with
   *         the database container.
   */
  public BbPersistenceManager getDbPersistenceManager();

  /**
   * Returns the XML persistence manager.
   *
   * @return The <code>BbPersistenceManager</code> instance associated with
   *         the XML container.
   */
  public BbPersistenceManager getXmlPersistenceManager();

}
