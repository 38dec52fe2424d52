/*
 * Declares lookups of user roles by id, by user, by portal role, by the pair of both, or by batch
 * UID, plus a static accessor for the registered implementation. All but the batch UID lookup come
 * both with and without a JDBC connection argument.
 */
package blackboard.persist.user;

import blackboard.base.BbList;
import blackboard.data.user.UserRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface UserRoleDbLoader extends Loader
{
  public static final String TYPE = "UserRoleDbLoader";

  public UserRole loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public UserRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a list, unlike the lookup by user and portal role together, which returns one role;
   * KeyNotFoundException is still declared.
   */
  public BbList<UserRole> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<UserRole> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<UserRole> loadByPortalRoleId(Id portalRoleId) throws KeyNotFoundException, PersistenceException;
  public BbList<UserRole> loadByPortalRoleId(Id portalRoleId, Connection con) throws KeyNotFoundException, PersistenceException;
  public UserRole loadByUserIdAndPortalRoleId(Id userId, Id portalRoleId) throws KeyNotFoundException, PersistenceException;
  public UserRole loadByUserIdAndPortalRoleId(Id userId, Id portalRoleId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The only lookup without a connection overload.
   */
  public UserRole loadByBatchUID(String batchUID) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static UserRoleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Fetched from the persistence manager on each call and cast to this interface, which fails
      // if another kind of loader is registered under this key.
      return (UserRoleDbLoader)pm.getLoader(TYPE);
    }
  }
}
