/*
 * Declares the database loader for ModuleType records, which is also a CachingLoader. Types load
 * singly by external reference string or by Id, and as lists, either all types or those for one
 * plugin Id. Default.getInstance fetches the implementation registered under TYPE from the
 * database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleType;

import java.sql.Connection;
import java.util.List;

public interface ModuleTypeDbLoader extends Loader, CachingLoader
{
  public static final String TYPE = "ModuleTypeDbLoader";

  public static final class Default
  {
    public static ModuleTypeDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleTypeDbLoader) pm.getLoader(TYPE);
    }
  }

  /**
   * Keyed by a String reference rather than an Id.
   */
  public ModuleType loadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException;
  public ModuleType loadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException;
  public ModuleType loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ModuleType loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<ModuleType> loadAll() throws KeyNotFoundException, PersistenceException;
  public List<ModuleType> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Only this lookup requires a Connection and, unlike the others, declares no
   * KeyNotFoundException.
   */
  public List<ModuleType> loadByPluginId(Id pluginId, Connection con) throws PersistenceException;
}
