/*
 * Declares the persister that saves and deletes Entitlement records. Both operations exist only in
 * the form that takes a Connection. Default.getInstance returns the implementation registered
 * under TYPE in the database persistence manager.
 */
package blackboard.platform.security.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.Entitlement;

import java.sql.Connection;

public interface EntitlementDbPersister extends Persister
{
  public static final String TYPE = "EntitlementDbPersister";

  /**
   * There is no overload without a Connection, so callers have to supply one.
   */
  public void persist(Entitlement target, Connection con)
    throws ValidationException, PersistenceException;

  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static EntitlementDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (EntitlementDbPersister)pm.getPersister(TYPE);
    }
  }
}
