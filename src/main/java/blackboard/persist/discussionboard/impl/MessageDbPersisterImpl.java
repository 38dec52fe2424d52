/*
 * Writes discussion-board messages to the database: a full save goes through the base class's
 * map-driven persist, while the lifecycle with thread lock and the hit count each get a narrow
 * update query of their own. Persist and delete calls first check a permission named for Message
 * and then hand a query to the base class. The status and hit-count updates run without that
 * check. Each public method has a one-argument form that passes a null connection to its
 * two-argument form. Both deletes use one delete procedure built from the message map, keyed
 * either by message id or by forum id.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class MessageDbPersisterImpl extends NewBaseDbPersister<Message> implements MessageDbPersister
{

  // permissions
  private PersistPermission _persistPermission = new PersistPermission("Message", "persist");
  private PersistPermission _deletePermission= new PersistPermission("Message", "delete");

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  public void persist(Message target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(Message target, Connection con) throws ValidationException, PersistenceException
  {
    // The permission check comes before doPersist, so it is made before any write is attempted.
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(MessageDbMap.MAP, target, con);
  }

  /**
   * @see MessageDbPersister#saveMessageLifeCycleAndThreadLock(Message)
   */
  public void saveMessageLifeCycleAndThreadLock(Message msg) throws PersistenceException
  {
    saveMessageLifeCycleAndThreadLock(msg, null);
  }

  /**
   * @see MessageDbPersister#saveMessageLifeCycleAndThreadLock(Message)
   */
  public void saveMessageLifeCycleAndThreadLock(Message msg, Connection con) throws PersistenceException
  {
    // The lock state reaches the procedure as one character: a locked message with lifecycle name
    // X is sent as (id, X, 'Y'), an unlocked one as (id, X, 'N').
    char thread_locked = (msg.getIsThreadLocked() ? 'Y' : 'N');
    // The lifecycle's name is read directly, so a message with a null lifecycle fails here with a
    // NullPointerException before any query runs.
    UpdateMessageStatusQuery query = new UpdateMessageStatusQuery(msg.getId(), msg.getLifecycle().getName(), thread_locked);
    runQuery(query, con);
  }

  public void saveMessageHitCount(Message msg) throws PersistenceException
  {
    saveMessageHitCount(msg,null);
  }
  public void saveMessageHitCount(Message msg, Connection con) throws PersistenceException
  {
    // Any exception is logged at debug level with the message id, but only a PersistenceException
    // is rethrown; any other exception stops here and the method returns normally.
    try{
      Query query = new UpdateMessageHitCountQuery(msg);
      // This runs through the platform persistence service's manager rather than the inherited
      // runQuery used by the other methods of this class.
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, con);
    }catch(Exception e){
      LogServiceFactory.getInstance().logDebug("Error occurred while updating hit count for message id: "+msg.getId(), e);

      if(e instanceof PersistenceException)
        throw (PersistenceException)e;
      
    }
  }


  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    // Both deletes build this same procedure query; the only difference is the parameter added
    // next, "id" here and "ForumId" in deleteByForumId.
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
  public void deleteByForumId(Id forumId) throws KeyNotFoundException, PersistenceException
  {
    deleteByForumId(forumId, null);
  }

  public void deleteByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageDbMap.MAP);
    query.addParameter("ForumId", forumId);
    super.runQuery(query, con);
  }

  /**
   * Calls the stored procedure msg_update_status with three inputs declared in the order p1,
   * lifecycle, thread_locked; marshallParams looks each position up by name, so binding follows
   * that declared order.
   */
  class UpdateMessageStatusQuery extends StoredProcedureQuery
  {
    private static final String P1_PARAMETER = "p1";
    private static final String LIFECYCLE_PARAMETER = "lifecycle";
    private static final String THREAD_LOCKED_PARAMETER = "thread_locked";

    private Id _msgId;
    private String _lifecycle;
    private char _thread_locked;

    public UpdateMessageStatusQuery(Id msgId, String lifecycle, char locked)
    {
      super("msg_update_status");
      addInputParameter(P1_PARAMETER);
      addInputParameter(LIFECYCLE_PARAMETER);
      addInputParameter(THREAD_LOCKED_PARAMETER);
      _msgId = msgId;
      _lifecycle = lifecycle;
      _thread_locked = locked;
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(P1_PARAMETER), _msgId);
      DbUtil.setString(stmt, getColumnPosition(LIFECYCLE_PARAMETER), _lifecycle);
      DbUtil.setChar(stmt, getColumnPosition(THREAD_LOCKED_PARAMETER), _thread_locked);
    }
  }

  class UpdateMessageHitCountQuery extends ModificationQuery{

    private Id _msgId;
    private int _hitCount;

    /**
     * The stored count is overwritten with the value held by the Message, not incremented in SQL.
     */
    private static final String SQL = "update msg_main set hit_count = ? where pk1 = ?";

    public UpdateMessageHitCountQuery(Message msg){
      super();
      // Id and count are copied at construction, so later changes to the Message are not written
      // by this query.
      _msgId = msg.getId();
      _hitCount = msg.getHitCount();
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(SQL);
      // Positions follow the placeholders in SQL: 1 is hit_count and 2 is pk1.
      DbUtil.setInteger(stmt, 1, _hitCount);
      Bb5Util.setId(stmt, 2, _msgId);
      return stmt;
    }
  }

}
