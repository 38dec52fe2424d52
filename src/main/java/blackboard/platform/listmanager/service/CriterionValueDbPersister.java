package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for CriterionValue rows. It is looked up by TYPE and does not extend Persister, so
 * only the methods declared here are part of its contract.
 */
public interface CriterionValueDbPersister
{
  /**
   * Registry key passed to getPersister; renaming it breaks lookup unless the registration changes
   * to match.
   */
  final String TYPE = "CriterionValueDbPersister";

  /**
   * Utility for getting an instance of CriterionValueDbPersister
   */
  public static final class Default
  {
    public static CriterionValueDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Cast of the registered persister; a wrong registration fails here with a
      // ClassCastException rather than at the first call.
      return (CriterionValueDbPersister)pm.getPersister(TYPE);
    }
  }
  
  /**
   * Persists a CriterionValue.  The set of values for a given ListDefintionId must be unique.
   * Sets the id of the CriterionValue if it is not already set. If the CriterionValue's id never been set,
   * then it's persisted as a creation, otherwise it's persisted as an update.
   * 
   * @param cv CriterionValue to persist.
   * 
   * @param con Connection to use for this database operation
   * 
   * @throws ValidationException CriterionValue is invalid
   * 
   * @throws PersistenceException error occurred during database synchronization
   */
  public void persist(CriterionValue cv, Connection con) throws ValidationException, PersistenceException;
  
  /**
   * Delete persisted CriterionValue that have the specified listCriterionId 
   * (any criterion values, regardless of value, for a criterionId)
   * 
   * @param criterionId ListCriterionId
   * 
   * @param con Connection to use for this database operation
   * 
   * @throws PersistenceException error occurred during database synchronization
   */
  public void deleteByCriteriaId(Id criterionId, Connection con) throws PersistenceException;
}
