package blackboard.persist.user.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.MaxUsersLicenseLimitException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Implementation of <code>UserDbPersister</code> that is responsible for
 * persisting users, deleting existing users, and assigning observers.
 * 
 *  
 */
public class UserDbPersisterImpl extends NewBaseDbPersister<User> implements UserDbPersister
{
  private PersistPermission _persistPermission = new PersistPermission("User", "persist");
  
  private PersistPermission _deletePermission = new PersistPermission("User", "delete");

  /**
   * {@inheritDoc}
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  /**
   * Persists a user to the database.
   * 
   * @param target The user to persist.
   * @throws ValidationException The user could not be validated.
   * @throws PersistenceException An unexpected DB exception occurred.
   * @throws MaxUsersLicenseLimitException The max number of users allowed by license has been reached
   */
  public void persist(User target) throws ValidationException, PersistenceException, MaxUsersLicenseLimitException
  {
    // A null connection leaves connection choice to the persistence layer.
    persist(target, null);
  }

  /**
   * Persists a user to the database.
   * 
   * @param target The user to persist.
   * @param con The database connection to use
   * @throws ValidationException The user could not be validated.
   * @throws PersistenceException An unexpected DB exception occurred.
   * @throws MaxUsersLicenseLimitException The max number of users allowed by license has been reached
   */
  public void persist(User target, Connection con)
      throws ValidationException, PersistenceException, MaxUsersLicenseLimitException
  {
    // Permission is checked before any database work, so a denied caller never reaches the insert.
    SecurityUtil.checkPermission(_persistPermission);
    // A user saved without a primary institution role takes the default one.
    if (!target.getPortalRoleId().isSet())
    {
      target.setPortalRoleId(PortalRoleDbLoader.Default.getInstance().loadDefault().getId());
    }
    try
    {
      super.doPersist(UserDbMap.MAP, target, con);
    }
    catch ( PersistenceException pe )
    {
      Throwable cause = pe.getNestedException();
      if (cause instanceof SQLException)
      {
        SQLException sqle = (SQLException)cause;

        String msg = sqle.getMessage();
        // The license limit is recognised only by this message text from the database; if the text
        // changes, callers get a plain PersistenceException instead.
        if (null != msg && msg.indexOf("Number of users has reached the maximum limit") > -1)
        {
          String usersLabel = BundleManagerFactory.getInstance().getBundle("user").getString("users.label.lowercase.plural");
          String userFriendlyErrorMsg = BundleManagerFactory.getInstance().getBundle("platform").getString("db.persist.error.max.license.limit.reached", usersLabel);
          // The original SQLException is kept as the cause while the message is localised for
          // display.
          throw new MaxUsersLicenseLimitException(userFriendlyErrorMsg, sqle);
        }
      }
      
      // Every other failure is rethrown unchanged.
      throw pe;
    }
  }

  /**
   * {@inheritDoc}
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * {@inheritDoc}
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Delete needs its own permission, separate from persist.
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  /**
   * Assigns a user as an "observer" of another user.
   * 
   * @param observerId The user id of the observer.
   * @param userId The user id of the user who needs to be observed.
   * @throws PersistenceException Something unexpected went wrong.
   */
  public void assignObserver(Id observerId, Id userId) throws PersistenceException
  {
    assignObserver(observerId, userId, null);
  }

  /**
   * Assigns a user as an "observer" of another user.
   * 
   * @param observerId The user id of the observer.
   * @param userId The user id of the user who needs to be observed.
   * @param connection the connection to use, or null to create a new connection
   * @throws PersistenceException Something unexpected went wrong.
   */
  public void assignObserver(Id observerId, Id userId, Connection connection) throws PersistenceException
  {
    // Assigning an observer is guarded by the persist permission, not a separate one.
    SecurityUtil.checkPermission(_persistPermission);
    AssignObserverQuery query = new AssignObserverQuery(observerId, userId);
    _pm.runDbQuery(query, connection);
  }

  /**
   * Calls the observer_user_cr stored procedure to create an
   * observer association.
   */
  private class AssignObserverQuery extends StoredProcedureQuery
  {
    private Id _observerId = null;

    private Id _userId = null;

    /**
     * AssignObserverQuery
     * 
     * @param observerId the user id of the observer
     * @param userId the user id of the observed user
     */
    public AssignObserverQuery(Id observerId, Id userId)
    {
      // Parameter names are registered in procedure order; getColumnPosition uses them to find
      // each slot.
      super("observer_user_cr");
      _observerId = observerId;
      _userId = userId;
      addInputParameter("observer_pk1");
      addInputParameter("users_pk1");
      addOutputParameter("pk1");
    }

    /**
     * marshallParams
     * 
     * @param stmt
     * @throws SQLException
     */
    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("observer_pk1"), _observerId);
      Bb5Util.setId(stmt, getColumnPosition("users_pk1"), _userId);
      // The out parameter is registered only when results are not read from a result set, so pk1
      // comes back through one channel only.
      if (!getUseResultSet())
      {
        stmt.registerOutParameter(getColumnPosition("pk1"), Types.INTEGER);
      }
    }
  }
}
