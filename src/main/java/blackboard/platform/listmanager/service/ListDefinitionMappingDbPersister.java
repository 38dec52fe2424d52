package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Interface that describes methods to persist a LDM instance.
 *
 */
public interface ListDefinitionMappingDbPersister extends IdentifiableDbPersister<ListDefinitionMapping>
{
  /**
   * Registry key for the list definition mapping persister.
   */
  final String TYPE = "ListDefinitionMappingDbPersister";

  /**
   * Utility for getting an instance of ListDefinitionMappingDbPersister
   */
  public static final class Default
  {
    /**
     * Looks the persister up on each call.
     */
    public static ListDefinitionMappingDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Cast fails with a ClassCastException if a different type is registered under TYPE.
      return (ListDefinitionMappingDbPersister)pm.getPersister(TYPE);
    }
  }

  /**
   * Deletes all Ldm entries for an adaptive release
   * 
   *
   * @param adId			the id of the adaptive release to load
   * @throws KeyNotFoundException	id doesn't map to a persisted object.
   * @throws PersistenceException	problem loading the object.
   */
  public void deleteByDeploymentId(Id adId, Connection con)
    throws KeyNotFoundException, PersistenceException;


  /**
   * Deletes the Ldm entry for the given list and adaptive release.
   *
   * @param listId	the id of the list
   * @param adId	the id of the adaptive release
   * @param con	optional external database connection
   * @throws KeyNotFoundException	id doesn't map to a persisted object.
   * @throws PersistenceException	problem deleting the Ldm
   */
  public void delete(Id listId, Id adId, Connection con)
    throws KeyNotFoundException, PersistenceException;
}
