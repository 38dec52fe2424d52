package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

/**
 *  Contains loading methods that act on persisted LmsIntegration objects. 
 *
 */
public interface LmsIntegrationDbLoader extends Loader
{
  /**
   * Key under which the persistence manager registers the loader implementation; Default looks it
   * up by this key.
   */
  public static final String TYPE = "LmsIntegrationDbLoader";
  
  /**
   * Returns an LmsIntegration by its id.
   * 
   * @param id The Id object to query on.
   * @return An LmsIntegration object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public LmsIntegration getIntegrationById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns an LmsIntegration by its GLC ID.
   * 
   * @param glcId The string to query on.
   * @return An LmsIntegration object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public LmsIntegration getIntegrationByGlcId(String glcId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns an LmsIntegration by its datasourceId.
   * 
   * @param dataSourceId The datasourceId object to query on.
   * @return An LmsIntegration object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public LmsIntegration getIntegrationByDataSourceId(Id dataSourceId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns an LmsIntegration by its delegation priority
   * 
   * @param priority The delegation priority to query on.
   * @return An LmsIntegration object.
   * @throws KeyNotFoundException
   * @throws PersistenceException 
   */
  public LmsIntegration getIntegrationByDelegationPriority(int priority)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns the full list of LmsIntegrations.
   * 
   * @return A list of all LmsIntegration objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<LmsIntegration> getAllIntegrations() throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns an LmsIntegration by its tabId.
   * 
   * @param id The tabId Id object to query on.
   * @return An LmsIntegration object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public LmsIntegration getIntegrationByTabId(Id id) throws KeyNotFoundException, PersistenceException;
  
   /**
   * Returns a UserLmsIntegration by its userId.
   * 
   * @param userId The Id object to query on.
   * @return A UserLmsIntegration object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public UserLmsIntegration getMigrationUserVOByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load list of integrations a users can access.
   * 
   * @param userId
   * @param catchAll  True means to use catch all, sort in delegation order,
   *         ignore hidden flag.
   */
  List<LmsIntegration> loadByUserId(Id userId, boolean catchAll)
      throws KeyNotFoundException, PersistenceException;

  
  /**
   * Resolves the registered implementation on every call; the cast fails if the registration under
   * TYPE has another type.
   */
  final class Default
  {
    public static LmsIntegrationDbLoader getInstance() throws PersistenceException
    {
      return (LmsIntegrationDbLoader) PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager().getLoader(TYPE);
    }
  }
}
