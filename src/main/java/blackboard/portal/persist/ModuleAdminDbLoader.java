/*
 * Declares the queries for ModuleAdmin records, which link a module to a user. One can be fetched
 * by its own Id or by the module and user pair, and lists can be fetched per module or per user.
 * Default.getInstance obtains the loader registered under TYPE, and every query has a
 * Connection-taking overload.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleAdmin;

import java.sql.Connection;
import java.util.List;

public interface ModuleAdminDbLoader extends Loader
{
  public static final String TYPE = "ModuleAdminDbLoader";

  public static final class Default
  {
    public static ModuleAdminDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleAdminDbLoader) pm.getLoader(TYPE);
    }
  }

  public ModuleAdmin loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ModuleAdmin loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a list, since one module can have several ModuleAdmin records.
   */
  public List<ModuleAdmin> loadByModuleId(Id id) throws KeyNotFoundException, PersistenceException;
  public List<ModuleAdmin> loadByModuleId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a list, since one user can hold ModuleAdmin records for several modules.
   */
  public List<ModuleAdmin> loadByUserId(Id id) throws KeyNotFoundException, PersistenceException;
  public List<ModuleAdmin> loadByUserId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a single record for the pair, with the module Id first and the user Id second; a swap
   * still compiles.
   */
  public ModuleAdmin loadByModuleIdAndUserId(Id modId, Id userId) throws KeyNotFoundException, PersistenceException;
  public ModuleAdmin loadByModuleIdAndUserId(Id modId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
}
