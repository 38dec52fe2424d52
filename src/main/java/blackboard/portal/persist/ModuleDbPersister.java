/*
 * Declares the database persister for portal Module records: saving a module and deleting one by
 * Id, each with an overload that takes a caller-supplied java.sql.Connection. Callers get the
 * implementation through Default.getInstance, which asks the platform's database persistence
 * manager for the persister registered under TYPE.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Module;

import java.sql.Connection;

public interface ModuleDbPersister extends Persister
{
  public static final String TYPE = "ModuleDbPersister";

  public static final class Default
  {
    public static ModuleDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if whatever is registered under TYPE does not implement
      // this interface.
      return (ModuleDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(Module module_Arg) throws ValidationException, PersistenceException;
  public void persist(Module module_Arg, Connection conn_Arg) throws ValidationException, PersistenceException;
  public void deleteById(Id id_Arg) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id_Arg, Connection conn_Arg) throws KeyNotFoundException, PersistenceException;
}
