/*
 * Declares the database persister for availability rules: saving a rule and deleting one by id,
 * each with or without a connection supplied by the caller. Default.getInstance asks the database
 * persistence manager for the persister registered under the TYPE name and casts it to this
 * interface.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Stores and deletes AvailabilityRule objects in the database.
 */
public abstract interface AvailabilityRuleDbPersister extends Persister
{
  public static final String TYPE = "AvailabilityRuleDbPersister";

  public abstract void persist(AvailabilityRule target)
    throws ValidationException, PersistenceException;

  public abstract void persist(AvailabilityRule target, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the persister up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static AvailabilityRuleDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The string equals TYPE. The cast throws ClassCastException if whatever is registered under
      // that name does not implement this interface.
      return (AvailabilityRuleDbPersister)pm.getPersister("AvailabilityRuleDbPersister");
    }
  }
}

