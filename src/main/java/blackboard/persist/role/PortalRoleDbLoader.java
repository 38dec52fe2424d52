/*
 * Declares read access to portal roles. A single role can be loaded by id, name or role id, as the
 * default, or as a user's primary role. Lists can hold all roles, the removable ones, the
 * available ones, or a user's roles. Every lookup comes in a pair, with and without a caller's
 * JDBC Connection, and Default fetches the implementation registered under TYPE from the database
 * persistence manager.
 */
package blackboard.persist.role;

import blackboard.base.BbList;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Extends CachingLoader, as the tab loaders do, rather than the plain Loader used by UserDbLoader.
 */
public interface PortalRoleDbLoader extends CachingLoader
{
  public static final String TYPE = "PortalRoleDbLoader";

  public PortalRole loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public PortalRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Three separate single-role keys exist: the internal Id, the role name, and the roleId string;
   * each has its own lookup.
   */
  public PortalRole loadByRoleName(String name) throws KeyNotFoundException, PersistenceException;
  public PortalRole loadByRoleName(String name, Connection con) throws KeyNotFoundException, PersistenceException;
  public PortalRole loadByRoleId(String roleId) throws KeyNotFoundException, PersistenceException;
  public PortalRole loadByRoleId(String roleId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The list and default lookups declare no KeyNotFoundException, unlike the three keyed lookups
   * above.
   */
  public BbList<PortalRole> loadRemovable() throws PersistenceException;
  public BbList<PortalRole> loadRemovable(Connection con) throws PersistenceException;
  public BbList<PortalRole> loadAll() throws PersistenceException;
  public BbList<PortalRole> loadAll(Connection con) throws PersistenceException;
  public BbList<PortalRole> loadAvailableRolesAll() throws PersistenceException;
  public BbList<PortalRole> loadAvailableRolesAll(Connection con) throws PersistenceException;
  public PortalRole loadDefault() throws PersistenceException;
  public PortalRole loadDefault(Connection con) throws PersistenceException;
  public BbList<PortalRole> loadAllByUserId(Id userId) throws PersistenceException;
  public BbList<PortalRole> loadAllByUserId(Id userId, Connection con) throws PersistenceException;
  /**
   * The primary role comes back as one PortalRole, while the secondary roles below come back as a
   * list.
   */
  public PortalRole loadPrimaryRoleByUserId(Id userId) throws PersistenceException;
  public PortalRole loadPrimaryRoleByUserId(Id userId, Connection con) throws PersistenceException;
  public BbList<PortalRole> loadSecondaryRolesByUserId(Id userId) throws PersistenceException;
  public BbList<PortalRole> loadSecondaryRolesByUserId(Id userId, Connection con) throws PersistenceException;
  /**
   * disableSecondaryRolesFlag is an extra boolean passed to the implementation; the shorter
   * overloads above take no such flag.
   */
  public BbList<PortalRole> loadSecondaryRolesByUserId(Id userId, boolean disableSecondaryRolesFlag) throws PersistenceException;
  public BbList<PortalRole> loadSecondaryRolesByUserId(Id userId, boolean disableSecondaryRolesFlag, Connection con) throws PersistenceException;

  public static final class Default
  {
    public static PortalRoleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // This lookup uses the TYPE constant itself, so the registered name cannot drift from the
      // field.
      return (PortalRoleDbLoader)pm.getLoader(TYPE);
    }
  }
}
