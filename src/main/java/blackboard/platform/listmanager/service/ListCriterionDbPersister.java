package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for ListCriterion rows, including deletion by owning definition or by criterion id.
 */
public interface ListCriterionDbPersister
{
  /**
   * Registry key passed to getPersister; keep it in step with the persister registration.
   */
  final String TYPE = "ListCriterionDbPersister";

  /**
   * Utility for getting an instance of ListCriterionDbPersister
   */
  public static final class Default
  {
    public static ListCriterionDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Cast fails with a ClassCastException if the registration under TYPE is of another type.
      return (ListCriterionDbPersister)pm.getPersister(TYPE);
    }
  }
  
  /**
   * Persists a ListCriterion.  The set of values for a given ListDefintionId must be unique.
   * Sets the id of the ListCriterion if it is not already set. If the ListCriterion's id never been set,
   * then it's persisted as a creation, otherwise it's persisted as an update.
   * 
   * @param jc ListCriterion to persist.
   * 
   * @param c Connection to use for this database operation
   * 
   * @throws ValidationException ListCriterion is invalid
   * 
   * @throws PersistenceException error occurred during database synchronization
   */
  public void persist(ListCriterion jc, Connection c) throws ValidationException, PersistenceException;
  
  /**
   * Delete persisted ListCriterion that have the specified ListDefinitionId
   * 
   * @param listDefinitionId ListDefinitionId
   * 
   * @param c Connection to use for this database operation
   * 
   * @throws PersistenceException error occurred during database synchronization
   */
  public void deleteByListDefId(Id listDefinitionId, Connection c)  throws PersistenceException;
  
   /**
   * Delete a persisted ListCriterion that have the specified id, as well as it's CriterionValues
   * 
   * @param criterionId the Id of ListCriterion entity to delete.
   * @param c Connection to use for this database operation
   * 
   * @throws PersistenceException error occurred during database synchronization
   */
  public void deleteById(Id criterionId, Connection c) throws PersistenceException;

}
