/*
 * Declares the database loader for ModuleGroup records, which is also a CachingLoader. A single
 * group is found by Id, by a user's institution role, by portal role Id, or as the everyone group,
 * while loadByModuleId and loadAll return lists. Most lookups come in pairs, one of which takes a
 * caller-supplied java.sql.Connection; loadById has only that form. Default.getInstance fetches
 * the implementation registered under TYPE from the platform's database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleGroup;

import java.sql.Connection;
import java.util.List;

public interface ModuleGroupDbLoader extends Loader, CachingLoader
{
  /**
   * Key under which the implementation is registered with the persistence manager;
   * Default.getInstance depends on this exact string.
   */
  public static final String TYPE = "ModuleGroupDbLoader";

  public static final class Default
  {
    public static ModuleGroupDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleGroupDbLoader) pm.getLoader(TYPE);
    }
  }

  /**
   * Unlike the other lookups, this has no overload without a Connection, so the caller must supply
   * one.
   */
  public ModuleGroup loadById(Id id_Arg, Connection con_Arg) throws KeyNotFoundException, PersistenceException;
  public ModuleGroup loadByInstRole(User.InstRole instRole_Arg) throws KeyNotFoundException, PersistenceException;
  public ModuleGroup loadByInstRole(User.InstRole instRole_Arg, Connection con_Arg) throws KeyNotFoundException, PersistenceException;
  public ModuleGroup loadByPortalRoleId(Id roleId_Arg) throws KeyNotFoundException, PersistenceException;
  public ModuleGroup loadByPortalRoleId(Id roleId_Arg, Connection con_Arg) throws KeyNotFoundException, PersistenceException;
  public List<ModuleGroup> loadByModuleId(Id id_Arg) throws KeyNotFoundException, PersistenceException;
  public List<ModuleGroup> loadByModuleId(Id id_Arg, Connection con_Arg) throws KeyNotFoundException, PersistenceException;
  public List<ModuleGroup> loadAll() throws KeyNotFoundException, PersistenceException;
  public List<ModuleGroup> loadAll(Connection con_Arg) throws KeyNotFoundException, PersistenceException;
  public ModuleGroup loadEveryoneModuleGroup() throws KeyNotFoundException, PersistenceException;
  public ModuleGroup loadEveryoneModuleGroup(Connection con_Arg) throws KeyNotFoundException, PersistenceException;
}
