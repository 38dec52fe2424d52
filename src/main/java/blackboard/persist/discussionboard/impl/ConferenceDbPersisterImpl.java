/*
 * Saves and deletes Conference rows through the NewBaseDbPersister helpers, driven by
 * ConferenceDbMap.MAP. Every save and delete first checks a "Conference" persist or delete
 * permission. Each operation has a short overload that passes a null connection on to the full
 * one. Deletes by course or group first look up the ConferenceOwner through
 * ConferenceOwnerDbLoader, then delete by that owner's id. Repositioning calls a stored procedure
 * inside a privileged transaction, and renaming a group's conferences runs a direct SQL update.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;
import blackboard.platform.security.SecurityUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class ConferenceDbPersisterImpl extends NewBaseDbPersister<Conference> implements ConferenceDbPersister
{
  /**
   * Each instance builds both permission objects once, in its constructor, and reuses them on
   * every call.
   */
  private PersistPermission _persistPermission;
  private PersistPermission _deletePermission;

  public ConferenceDbPersisterImpl()
  {
    _persistPermission = new PersistPermission("Conference", "persist");
    _deletePermission = new PersistPermission("Conference", "delete");
  }

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  public void persist(Conference target) throws ValidationException, PersistenceException
  {
    this.persist(target, null);
  }

  public void persist(Conference target, Connection con) throws ValidationException, PersistenceException
  {
    // The permission check comes before any database work, so a caller without the permission
    // fails here and nothing is written.
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(ConferenceDbMap.MAP, target, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    // The delete procedure is filtered on the "id" property of the conference map.
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deleteByOwnerId(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteByOwnerId(id, null);
  }

  public void deleteByOwnerId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceDbMap.MAP);
    query.addParameter("ConferenceOwnerId", id);
    super.runQuery(query, con);
  }

  public void deleteByCourseId(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteByCourseId(id, null);
  }

  public void deleteByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceDbMap.MAP);
    // The owner lookup uses the loader's overload without a connection, so it does not run on con;
    // only the delete below uses the caller's connection.
    ConferenceOwner confOwner = ConferenceOwnerDbLoader.Default.getInstance().loadByCourseId(id);
    query.addParameter("ConferenceOwnerId", confOwner.getId());
    super.runQuery(query, con);
  }

  public void deleteByGroupId(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteByGroupId(id, null);
  }

  public void deleteByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceDbMap.MAP);
    // This follows the same two steps as the course delete, except that the owner is resolved by
    // group id and group owner type.
    ConferenceOwner confOwner = ConferenceOwnerDbLoader.Default.getInstance().loadByGroupId(id);
    query.addParameter("ConferenceOwnerId", confOwner.getId());
    super.runQuery(query, con);
  }

  /**
   * Without a caller connection, the work runs as a privileged action inside a new transaction.
   * The transaction's connection is passed to the three-argument overload, which then runs the
   * stored procedure directly.
   */
  public void reposition(final Id confId, final int newPosition) throws KeyNotFoundException, PersistenceException
  {
    try {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {

        public Object run() throws KeyNotFoundException, PersistenceException
        {
          try {
            _bbDatabase.getConnectionManager().performTransaction(
                  new DatabaseTransaction("ConferenceDbPersisterImpl.reposition") {

                    public void run(Connection con) throws PersistenceException
                    {
                      ConferenceDbPersisterImpl.this.reposition(confId, newPosition, con);
                    }
                  });
          }
          catch (ValidationException e) {
            // performTransaction can raise ValidationException, which this method does not
            // declare, so it is wrapped.
            throw new PersistenceException(e);
          }

          return null;
        }
      });

    }
    catch (PrivilegedActionException e) {
      // The privileged wrapper hides the real failure, so the cause is unwrapped and rethrown with
      // its own type where it is one of the declared exceptions.
      Throwable rootCause = e.getCause();
      if (rootCause instanceof KeyNotFoundException) {
        throw (KeyNotFoundException) rootCause;
      }

      if (rootCause instanceof PersistenceException) {
        throw (PersistenceException) rootCause;
      }

      // Any other cause is wrapped so that callers only ever see the declared exception types.
      throw new PersistenceException(e.getCause());
    }
  }

  public void reposition(Id confId, int newPosition, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // A null connection sends the call through the method above, which opens a transaction and
    // comes back here with a real connection.
    if (con == null) {
      this.reposition(confId, newPosition);
    }
    else {
      RepositionConferenceQuery query = new RepositionConferenceQuery(confId, newPosition);
      this.runQuery(query, con);
    }
  }

  /**
   * Gives the conference of the group the group's name.
   */
  public void syncGroupName(Id groupId, String groupName)
  {
    // Renames every conference whose owner row points at this group, matching owner_table against
    // the GROUP type's field name. The three parameter indexes follow the order of the ? markers.
    JdbcQueryHelper update = new JdbcQueryHelper("update conference_main set name = ? where conference_owner_pk1 in (select pk1 from conference_owner where owner_table = ? and owner_pk1 = ?)");
    update.setNString(1, groupName);
    update.setString(2, ConferenceOwner.OwnerType.GROUP.toFieldName());
    update.setId(3, groupId);
    update.executeUpdate();
  }

  /**
   * An inner (non-static) class that calls the reposition_conference_main stored procedure with a
   * conference key and a new position.
   */
  class RepositionConferenceQuery extends StoredProcedureQuery

  {
    private static final String CONFERENCE_ID_PARAMETER = "confmain_pk1";
    private static final String NEW_POSITION_PARAMETER = "new_position";

    private Id _confId;
    private int _newPosition;

    public RepositionConferenceQuery(Id confId, int newPosition)
    {
      super("reposition_conference_main");
      addInputParameter(CONFERENCE_ID_PARAMETER);
      addInputParameter(NEW_POSITION_PARAMETER);

      _confId = confId;
      _newPosition = newPosition;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // getColumnPosition finds each index by the name registered in the constructor, so these
      // constants must match the addInputParameter calls.
      Bb5Util.setId(stmt, this.getColumnPosition(CONFERENCE_ID_PARAMETER), _confId);
      DbUtil.setInteger(stmt, this.getColumnPosition(NEW_POSITION_PARAMETER), _newPosition);
    }
  }
}
