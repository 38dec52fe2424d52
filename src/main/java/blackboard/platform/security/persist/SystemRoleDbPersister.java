/*
 * Declares the write side for system roles: saving a SystemRole and deleting one by id, each
 * either alone or on a Connection the caller supplies. The nested Default class fetches the
 * implementation registered under TYPE from the database persistence manager.
 */
package blackboard.platform.security.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.SystemRole;

import java.sql.Connection;

public interface SystemRoleDbPersister extends Persister
{
  /**
   * Default.getInstance passes this key to getPersister, so the lookup only works for an
   * implementation registered under exactly this string.
   */
  public static final String TYPE = "SystemRoleDbPersister";

  public void persist(SystemRole target)
    throws ValidationException, PersistenceException;

  public void persist(SystemRole target, Connection con)
    throws ValidationException, PersistenceException;

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static SystemRoleDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if the persister registered under TYPE does not
      // implement this interface.
      return (SystemRoleDbPersister)pm.getPersister(TYPE);
    }
  }
}
