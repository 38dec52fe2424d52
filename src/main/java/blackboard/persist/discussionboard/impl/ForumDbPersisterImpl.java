/*
 * Writes Forum rows: it saves a forum through the shared ForumDbMap mapping, deletes one forum or
 * every forum of a conference, moves a forum to a new position with a stored procedure, and
 * renames a group's forums. Save and both deletes check a PersistPermission on Forum through
 * SecurityUtil before building any query. Reposition without a connection opens its own
 * transaction inside a privileged block and calls back into the connection overload, which runs
 * reposition_forum_main on that connection.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ForumDbPersister;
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

public class ForumDbPersisterImpl extends NewBaseDbPersister<Forum> implements ForumDbPersister
{
  /**
   * These permissions are checked at the start of persist and of the two delete overloads that
   * take a connection.
   */
  private PersistPermission _persistPermission = new PersistPermission("Forum", "persist");
  private PersistPermission _deletePermission  = new PersistPermission("Forum", "delete");

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  public void persist(Forum target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(Forum target, Connection con) throws ValidationException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);

    super.doPersist(ForumDbMap.MAP, target, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);

    // The delete procedure built from ForumDbMap.MAP is keyed by the mapped id property.
    DeleteProcedureQuery query = new DeleteProcedureQuery(ForumDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deleteByConferenceId(Id confId) throws KeyNotFoundException, PersistenceException
  {
    deleteByConferenceId(confId, null);
  }

  public void deleteByConferenceId(Id confId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(ForumDbMap.MAP);
    // Same delete procedure, keyed by ConferenceId instead of id.
    query.addParameter("ConferenceId", confId);
    super.runQuery(query, con);
  }

  /**
   * The move runs in a transaction from the connection manager, executed with this class's
   * privileges. The inner call gets the transaction's connection, so it takes the non-null branch
   * and does not loop back here.
   */
  public void reposition(final Id forumId, final int newPosition) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws KeyNotFoundException, PersistenceException
        {
          try
          {
            _bbDatabase.getConnectionManager().performTransaction(new DatabaseTransaction("ForumDbPersisterImpl.reposition") {
                @Override
                public void run(Connection con) throws PersistenceException
                {
                  reposition(forumId, newPosition, con);
                }
              });
          }
          catch (ValidationException e)
          {
            // run may throw only the two declared exceptions, so a ValidationException from
            // performTransaction is wrapped as a PersistenceException.
            throw new PersistenceException(e);
          }
          return null;
        }
      });
    } 
    catch (PrivilegedActionException e) {
      // Unwraps the checked exception from the privileged run, so callers get the original
      // KeyNotFoundException or PersistenceException; anything else is wrapped in a new
      // PersistenceException.
      Throwable rootCause = e.getCause();
      if (rootCause instanceof KeyNotFoundException)
        throw (KeyNotFoundException) rootCause;
      if(rootCause instanceof PersistenceException)
        throw (PersistenceException)rootCause;
      throw new PersistenceException(e.getCause());
    }
  }
  
  /**
   * Repositions a forum with the new position.
   * 
   * @param forumId ID of the forum
   * @param newPosition New position for the forum
   * @param con DB Connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void reposition(Id forumId, int newPosition, Connection con) throws KeyNotFoundException, PersistenceException {
    // A null connection goes back to the two-argument overload, which supplies a transaction
    // connection. A non-null one runs the procedure directly on the caller's connection, inside
    // whatever transaction that connection is in.
    if(con == null) {
      reposition(forumId, newPosition);
    }
    else {
      RepositionForumQuery query = new RepositionForumQuery(forumId, newPosition);
      runQuery(query, con);
    }
  }

  /**
   * Gives the forums of the group's conference the group's name.
   */
  public void syncGroupName(Id groupId, String groupName)
  {
    // Sets the name of every forum in any conference owned by the group, matched through
    // conference_owner on the group owner type and group key. It runs through JdbcQueryHelper
    // rather than a connection passed in.
    JdbcQueryHelper update = new JdbcQueryHelper("update forum_main set name = ? where confmain_pk1 in (select c.pk1 from conference_main c, conference_owner o where c.conference_owner_pk1 = o.pk1 and o.owner_table = ? and o.owner_pk1 = ?)");
    // setNString binds the name as a national-character string, so names outside the database's
    // default character set keep their characters.
    update.setNString(1, groupName);
    update.setString(2, ConferenceOwner.OwnerType.GROUP.toFieldName());
    update.setId(3, groupId);
    update.executeUpdate();
  }
  
  /**
   * Calls reposition_forum_main with the forum key and the new position, binding each one at the
   * position of its named parameter rather than a fixed index.
   */
  class RepositionForumQuery extends StoredProcedureQuery
  {
    private static final String FORUM_ID_PARAMETER = "forummain_pk1";
    private static final String NEW_POSITION_PARAMETER = "new_position";
    
    private Id          _forumId;
    private int _newPosition;

    public RepositionForumQuery(Id forumId, int newPosition)
    {
      super("reposition_forum_main");
      addInputParameter(FORUM_ID_PARAMETER);
      addInputParameter(NEW_POSITION_PARAMETER);
      _forumId = forumId;
      _newPosition = newPosition;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(FORUM_ID_PARAMETER), _forumId);
      DbUtil.setInteger(stmt, getColumnPosition(NEW_POSITION_PARAMETER),  _newPosition);
    }
  }
}
