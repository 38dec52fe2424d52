/*
 * Declares the queries for Layout records. Default.getInstance obtains the implementation
 * registered under TYPE. A layout can be fetched by its Id, by a user and tab together, as the
 * default for a tab, or as that default narrowed by portal roles or by a user's roles. A tab's
 * layouts can also be listed by layout family Id. Most lookups come in a plain and a heavy form,
 * and almost every one also has an overload that takes a caller-supplied Connection.
 */
package blackboard.portal.persist;

import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Layout;

import java.sql.Connection;
import java.util.List;

public interface LayoutDbLoader extends Loader
{
  public static final String TYPE = "LayoutDbLoader";

  public static final class Default
  {
    public static LayoutDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutDbLoader) pm.getLoader(TYPE);
    }
  }

  public Layout loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Layout loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * This is the only query here that returns a list, since one family can hold several layouts.
   */
  public List<Layout> loadByFamilyLayoutId(Id id) throws KeyNotFoundException, PersistenceException;
  public List<Layout> loadByFamilyLayoutId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public Layout heavyLoadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Layout heavyLoadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The user Id comes first and the tab Id second. Both are Id, so the compiler will not catch a
   * swap.
   */
  public Layout loadByUserIdAndTabId(Id userId, Id tabId) throws KeyNotFoundException, PersistenceException;
  public Layout loadByUserIdAndTabId(Id userId, Id tabId, Connection con) throws KeyNotFoundException, PersistenceException;
  public Layout heavyLoadByUserIdAndTabId(Id userId, Id tabId) throws KeyNotFoundException, PersistenceException;
  public Layout heavyLoadByUserIdAndTabId(Id userId, Id tabId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Selects by tab alone, with no user, for the tab's default layout.
   */
  public Layout loadDefaultByTabId(Id tabId) throws KeyNotFoundException, PersistenceException;
  public Layout loadDefaultByTabId(Id tabId, Connection con) throws KeyNotFoundException, PersistenceException;
  public Layout heavyLoadDefaultByTabId(Id tabId) throws KeyNotFoundException, PersistenceException;
  public Layout heavyLoadDefaultByTabId(Id tabId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes a list of roles, while the overload of the same stem at the next pair takes a single
   * PortalRole.
   */
  public Layout heavyLoadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles) throws KeyNotFoundException, PersistenceException;
  public Layout heavyLoadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles, Connection con) throws KeyNotFoundException, PersistenceException;
  public Layout heavyLoadDefaultByTabIdAndPortalRole(Id tabId, PortalRole role) throws KeyNotFoundException, PersistenceException;
  public Layout heavyLoadDefaultByTabIdAndPortalRole(Id tabId, PortalRole role, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The order is reversed from loadByUserIdAndTabId: tab Id first, then user Id. Since both are
   * Id, swapping them still compiles.
   */
  public Layout heavyLoadDefaultByTabIdAndUserRoles(Id tabId, Id userId) throws KeyNotFoundException, PersistenceException;
  public Layout heavyLoadDefaultByTabIdAndUserRoles(Id tabId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
}
