/*
 * Declares the database persister for ModuleModuleGroup records: saving one, and deleting by
 * record Id, by module and group Id pair, or by module Id. Each operation has an overload taking a
 * caller-supplied java.sql.Connection. Default.getInstance fetches the implementation registered
 * under TYPE from the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleModuleGroup;

import java.sql.Connection;

public interface ModuleModuleGroupDbPersister extends Persister
{
  public static final String TYPE = "ModuleModuleGroupDbPersister";

  public static final class Default
  {
    public static ModuleModuleGroupDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleModuleGroupDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(ModuleModuleGroup target) throws ValidationException, PersistenceException;
  public void persist(ModuleModuleGroup target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws PersistenceException;
  public void deleteById(Id id, Connection con) throws PersistenceException;
  public void deleteByModuleIdAndModuleGroupId(Id modId, Id mgId) throws PersistenceException;
  public void deleteByModuleIdAndModuleGroupId(Id modId, Id mgId, Connection con) throws PersistenceException;
  /**
   * Takes a module Id, not a record Id as deleteById does; none of the deletes here declare
   * KeyNotFoundException.
   */
  public void deleteByModuleId(Id id) throws PersistenceException;
  public void deleteByModuleId(Id id, Connection con) throws PersistenceException;
}
