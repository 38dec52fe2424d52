/*
 * Declares the database loader for ModuleModuleGroup records, which pair a module with a module
 * group. Records load by their own Id, as a list by module Id, or singly by module and group Id.
 * Default.getInstance fetches the implementation registered under TYPE from the database
 * persistence manager.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleModuleGroup;

import java.sql.Connection;
import java.util.List;

public interface ModuleModuleGroupDbLoader extends Loader
{
  public static final String TYPE = "ModuleModuleGroupDbLoader";

  public static final class Default
  {
    public static ModuleModuleGroupDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleModuleGroupDbLoader) pm.getLoader(TYPE);
    }
  }

  public ModuleModuleGroup loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ModuleModuleGroup loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<ModuleModuleGroup> loadByModuleId(Id id) throws KeyNotFoundException, PersistenceException;
  public List<ModuleModuleGroup> loadByModuleId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * This is the only lookup with no overload taking a Connection; the module Id comes first.
   */
  public ModuleModuleGroup loadByModuleIdAndModuleGroupId(Id moduleId, Id moduleGroupId) throws KeyNotFoundException, PersistenceException;
}
