package blackboard.platform.workctx.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.List;

/**
 * Interface for the loading for WorkContextInfo objects.
 * 
 */
public interface WorkContextInfoDbLoader
    extends LoadAllIdentifiableDbLoader<WorkContextInfo> {

  /**
   * Loader key for the persistence manager; it must match the registered loader type.
   */
  static final String TYPE = "WorkContextInfoDbLoader";

  /**
   * Loads a <code>WorkContextInfo</code> object by it's <code>ownerId</code> member variable
   * 
   * @param ownerId
   *          The owner Id for the <code>WorkContextInfo</code> to load.
   * @return the attached <code>WorkContextInfo</code> to an owner.
   * @throws PersistenceException
   */
  public WorkContextInfo loadByOwnerId(Id ownerId)
      throws PersistenceException;

  /**
   * Loads a <code>WorkContextInfo</code> object by it's <code>
   *      ownerId</code> member variable
   * 
   * @param ownerId
   *          - The owner Id for the <code>WorkContextInfo</code> to load.
   * @param connection
   *          - Connection object to use in the operation.
   * @return WorkContextInfo - the attached <code>WorkContextInfo</code> to an owner.
   * 
   * @throws PersistenceException
   */
  public WorkContextInfo loadByOwnerId(Id ownerId, Connection connection)
      throws PersistenceException;

  /**
   * Loads the work Context Info matching the search passed in.
   * 
   * @param search
   *          {@link WorkContextInfoSearch} search object to use in the search operation.
   * @return list of {@link WorkContextInfo} found based on the <code>search</code> passed in.
   * @throws KeyNotFoundException
   *           if data is not found from the given driving id.
   * @throws PersistenceException
   */
  public List<WorkContextInfo> loadBySearch(WorkContextInfoSearch search)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the work Context Info matching the search passed in. Using a supplied connection.
   * 
   * @param search
   *          {@link WorkContextInfoSearch} search object to use in the search operation.
   *          
   * @param connection
   *          - Connection object to use in the operation.
   *          
   * @return - list of {@link WorkContextInfo} found based on the <code>search</code> passed in.
   * @throws KeyNotFoundException
   *           if data is not found from the given driving id.
   * @throws PersistenceException
   */
  public List<WorkContextInfo> loadBySearch(WorkContextInfoSearch search, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Helper class method for getting an instance of this class.
   * 
   */
  public static final class Default {
    /**
     * Gets an instance of this class.
     * 
     * @return this instance.
     */
    public static WorkContextInfoDbLoader getInstance() throws PersistenceException {
      // The lookup runs on every call; callers needing many loads can keep the returned instance.
      final BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();
      // The cast fails if a different class is registered under TYPE.
      return (WorkContextInfoDbLoader) pm.getLoader(TYPE);
    }
  }

  /**
   * Loads the work context of the owner type with the batch uid.
   */
  public WorkContextInfo loadByTypeAndBatchUid(WorkContextInfo.Type type, String batchUid)
      throws KeyNotFoundException, PersistenceException;
}
