/*
 * Declares the database loader for ModuleLayout records, keyed by layout and module Ids. Lookups
 * go by layout Id (a list), by a layout and module Id pair (one record), or by tab Id and a list
 * of portal roles for the default entries. Each has an overload taking a caller-supplied
 * java.sql.Connection. Default.getInstance fetches the implementation registered under TYPE from
 * the platform's database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleLayout;

import java.sql.Connection;
import java.util.List;

public interface ModuleLayoutDbLoader extends Loader
{
  public static final String TYPE = "ModuleLayoutDbLoader";

  public static final class Default
  {
    public static ModuleLayoutDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Fetched with getLoader rather than getPersister because this type is a Loader.
      return (ModuleLayoutDbLoader) pm.getLoader(TYPE);
    }
  }

  public List<ModuleLayout> loadByLayoutId(Id id) throws KeyNotFoundException, PersistenceException;
  public List<ModuleLayout> loadByLayoutId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public ModuleLayout loadByLayoutIdAndModuleId(Id layoutId, Id moduleId) throws KeyNotFoundException, PersistenceException;
  public ModuleLayout loadByLayoutIdAndModuleId(Id layoutId, Id moduleId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<ModuleLayout> loadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles) throws KeyNotFoundException, PersistenceException;
  public List<ModuleLayout> loadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles, Connection con) throws KeyNotFoundException, PersistenceException;
}
