/*
 * Declares saving and deleting portal roles, each with and without a caller's Connection. It also
 * provides a Default class that fetches the registered persister from the database persistence
 * manager by TYPE.
 */
package blackboard.persist.role;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface PortalRoleDbPersister extends Persister
{
  public static final String TYPE = "PortalRoleDbPersister";

  public void persist(PortalRole role) throws ValidationException, PersistenceException;
  public void persist(PortalRole role, Connection con) throws ValidationException, PersistenceException;
  /**
   * Delete is by Id only; there is no delete by role name or role id.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static PortalRoleDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if whatever is registered under TYPE does not implement
      // this interface.
      return (PortalRoleDbPersister)pm.getPersister(TYPE);
    }
  }
}
