/*
 * Declares the queries for portal Module records and how to obtain the implementation, which
 * Default.getInstance fetches from the database persistence manager under TYPE. Modules can be
 * fetched one at a time by Id or external reference, in plain or heavy form. They can be listed by
 * plugin, user, layout or module type, or as all, all manageable, all enabled, or all that a user
 * may add. A list of Ids can also be fetched as a map. The interface also extends CachingLoader.
 * Most queries have a Connection overload, but several listed below do not.
 */
package blackboard.portal.persist;

import blackboard.base.BbList;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Module;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public interface ModuleDbLoader extends Loader, CachingLoader
{
  public static final String TYPE = "ModuleDbLoader";

  public static final class Default
  {
    public static ModuleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleDbLoader) pm.getLoader(TYPE);
    }
  }

  /**
   * The single-module lookups return one Module; the list queries further down return List, or
   * BbList for loadAll.
   */
  public Module loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Module loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public Module loadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException;
  public Module loadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException;
  public Module heavyLoadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Module heavyLoadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Only a form without a Connection exists. It narrows the heavy load by a list of portal roles.
   */
  public Module heavyLoadByIdAndPortalRoles(Id id, List<PortalRole> portalRoles) throws KeyNotFoundException, PersistenceException;
  /**
   * Only a form without a Connection exists. It takes a user Id in place of a role list.
   */
  public Module heavyLoadByIdAndUser(Id id, Id userId) throws KeyNotFoundException, PersistenceException;
  /**
   * loadAll returns BbList<Module>, while the other list queries return List<Module>.
   */
  public BbList<Module> loadAll() throws KeyNotFoundException, PersistenceException;
  public BbList<Module> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Module> loadAllManageable() throws KeyNotFoundException, PersistenceException;
  public List<Module> loadAllManageable(Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Only the Connection-taking form exists, so callers must supply a connection.
   */
  public List<Module> loadHeavyByPluginId(Id pluginId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * loadAllForUser and heavyLoadAllForUser have no Connection overload.
   */
  public List<Module> loadAllForUser(Id userId) throws KeyNotFoundException, PersistenceException;
  public List<Module> heavyLoadAllForUser(Id userId) throws KeyNotFoundException, PersistenceException;
  public List<Module> loadAllEnabled() throws KeyNotFoundException, PersistenceException;
  public List<Module> loadAllEnabled(Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Module> loadAllAddableForUser(Id userId) throws KeyNotFoundException, PersistenceException;
  public List<Module> loadAllAddableForUser(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Module> loadAllUserAddableByLayoutId(Id layoutId) throws KeyNotFoundException, PersistenceException;
  public List<Module> loadAllUserAddableByLayoutId(Id layoutId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The Connection overload of heavyLoadAll appears further down, after heavyLoadByListIds.
   */
  public List<Module> heavyLoadAll() throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a Map keyed by String rather than by Id, so lookups into the result use String keys.
   */
  public Map<String, Module> heavyLoadByListIds(List<Id> moduleIdList) throws KeyNotFoundException, PersistenceException;
  public Map<String, Module> heavyLoadByListIds(List<Id> moduleIdList, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Module> heavyLoadAll(Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Both this and loadDefaultUnselectedByLayoutId take a layout Id; the choice between them is
   * made only by method name.
   */
  public List<Module> loadUnselectedByLayoutId(Id layoutId) throws KeyNotFoundException, PersistenceException;
  public List<Module> loadUnselectedByLayoutId(Id layoutId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Module> loadDefaultUnselectedByLayoutId(Id layoutId) throws KeyNotFoundException, PersistenceException;
  public List<Module> loadDefaultUnselectedByLayoutId(Id layoutId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The module type is passed as a plain String, so a misspelled type still compiles.
   */
  public List<Module> heavyLoadByModuleType(String mt) throws KeyNotFoundException, PersistenceException;
  public List<Module> heavyLoadByModuleType(String mt, Connection con) throws KeyNotFoundException, PersistenceException;
}
