package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Interface that describes methods to load a Ldm instance.
 *
 */
public interface ListDefinitionMappingDbLoader extends IdentifiableDbLoader<ListDefinitionMapping>
{
  /**
   * Registry key for the list definition mapping loader.
   */
  final String TYPE = "ListDefinitionMappingDbLoader";

  /**
   * Utility for getting an instance of ListDefinitionMappingDbLoader
   */
  public static final class Default
  {
    /**
     * Looks the loader up through the database persistence manager on each call.
     */
    public static ListDefinitionMappingDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Cast assumes the registered loader implements this interface.
      return (ListDefinitionMappingDbLoader)pm.getLoader(TYPE);
    }
  }

  /**
   * Loads all Ldm entries for an adaptive release
   * 
   *
   * @param adId	the id of the adaptive release to load
   * @return			all Ldm entries for this adaptive release
   * @throws KeyNotFoundException	id doesn't map to a persisted object.
   * @throws PersistenceException	problem loading the object.
   */
  public List<ListDefinitionMapping> loadByDeploymentId(Id adId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all Ldm entries for an adaptive release
   * 
   *
   * @param adId	the id of the adaptive release to load
   * @param con optional external database connection, applied to all calls
   * @return			all Ldm entries for this adaptive release
   * @throws KeyNotFoundException	id doesn't map to a persisted object.
   * @throws PersistenceException	problem loading the object.
   */
  public List<ListDefinitionMapping> loadByDeploymentId(Id adId, Connection con) 
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Determines if the given list definition is associated with a non-published delivery release or if it is 
   * associated with a deployment that has passed its start date.
   * 
   * 
   * @param ldId	the id of a list definition to check
   * @return boolean value, true if the list Definition is associated with unstarted delivery release, false otherwise
   * @throws PersistenceException	problem loading the object.
   */
  public boolean hasUnstartedDeployments(Id ldId)
    throws PersistenceException;

}
