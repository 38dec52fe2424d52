/*
 * Declares the writes for ModuleAdmin records: persist one, delete one by Id, or delete the record
 * for a given module and user. Default.getInstance fetches the persister registered under TYPE,
 * and each operation has a Connection-taking overload.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleAdmin;

import java.sql.Connection;

public interface ModuleAdminDbPersister extends Persister
{
  public static final String TYPE = "ModuleAdminDbPersister";

  public static final class Default
  {
    public static ModuleAdminDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleAdminDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(ModuleAdmin target) throws ValidationException, PersistenceException;
  public void persist(ModuleAdmin target, Connection con) throws ValidationException, PersistenceException;
  /**
   * The deletes declare only PersistenceException, not KeyNotFoundException.
   */
  public void deleteById(Id id) throws PersistenceException;
  public void deleteById(Id id, Connection con) throws PersistenceException;
  /**
   * The module Id comes before the user Id; both are Id, so the compiler will not flag them if
   * swapped.
   */
  public void deleteByModuleIdAndUserId(Id modId, Id userId) throws PersistenceException;
  public void deleteByModuleIdAndUserId(Id modId, Id userId, Connection con) throws PersistenceException;
}
