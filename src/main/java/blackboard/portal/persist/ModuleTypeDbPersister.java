/*
 * Declares the database persister for ModuleType records, saving with or without a caller-supplied
 * java.sql.Connection and deleting by Id; Default.getInstance fetches the implementation
 * registered under TYPE from the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleType;

import java.sql.Connection;

public interface ModuleTypeDbPersister extends Persister
{
  public static final String TYPE = "ModuleTypeDbPersister";

  public static final class Default
  {
    public static ModuleTypeDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleTypeDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(ModuleType target) throws ValidationException, PersistenceException;
  public void persist(ModuleType target, Connection con) throws ValidationException, PersistenceException;
  /**
   * Deleting has only the Connection form, so callers must supply one.
   */
  public void deleteById(Id id, Connection con) throws PersistenceException;
}
