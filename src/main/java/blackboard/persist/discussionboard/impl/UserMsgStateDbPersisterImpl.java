package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserMsgStateDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * @see blackboard.persist.discussionboard.UserMsgStateDbPersister
 */
public class UserMsgStateDbPersisterImpl extends NewBaseDbPersister<UserMsgState>
    implements UserMsgStateDbPersister
{
  /**
   * Permission field for persist
   */  
  private PersistPermission _persistPermission = new PersistPermission("UserMsgState", "persist");
  /**
   * Permission field for delete
   */
  private PersistPermission _deletePermission = new PersistPermission("UserMsgState", "delete");
    
  /**
   * @see blackboard.persist.impl.NewBaseDbPersister#init(blackboard.persist.BbPersistenceManager, blackboard.base.AppVersion)
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#persist(blackboard.data.discussionboard.UserMsgState)
   */
  public void persist(UserMsgState userMsgState)
      throws ValidationException, PersistenceException
  {
    persist(userMsgState, null);
  }
  
  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#persist(blackboard.data.discussionboard.UserMsgState, java.sql.Connection)
   */
  public void persist(UserMsgState userMsgState, Connection con)
      throws ValidationException, PersistenceException
  {
    //CHECK PERMISSION
    SecurityUtil.checkPermission(_persistPermission);
    // The permission is checked before any database work, so a denied caller never touches the
    // connection.
    super.doPersist(UserMsgStateDbMap.MAP, userMsgState, con);
  }
  
  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#updateReadStatusByMsgId(boolean, blackboard.persist.Id, blackboard.persist.Id)
   */
  public void updateReadStatusByMsgId(boolean read, Id msgId, Id userId) throws PersistenceException
  {
    updateReadStatusByMsgId(read, msgId, userId, null);
  }
  
  /**
   * Update the read status of a message for the given user

   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#updateReadStatusByMsgId(boolean, blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
   */
  public void updateReadStatusByMsgId(boolean read, Id msgId, Id userId, Connection con)
      throws PersistenceException
  {
    GenericUpdateQuery updateQuery = new GenericUpdateQuery(UserMsgStateDbMap.MAP);

    updateQuery.set("read_state_ind", read);    
    Criteria updateCriteria = updateQuery.getCriteria();
    updateCriteria.add(updateCriteria.equal("msgmain_id", msgId));
    updateCriteria.add(updateCriteria.equal("user_id", userId));
    
    // The row count checked below is only valid after this query has run.
    runQuery(updateQuery, con);
    
    // If nothing was modified and we are setting a message read, that means the message has never been read 
    // before for this user. Perform an insertion to enter such a state.
    if (updateQuery.getRowsModified() == 0 && read)
    {
      UserMsgState state = new UserMsgState();
      state.setMsgMainId(msgId);
      state.setUserId(userId);
      state.setReadState(read);

      try 
      {
        // This passes the caller's con, so the insert runs in the same transaction, and it
        // requires the persist permission even though the update above did not.
        persist(state, con);
      } 
      catch (ValidationException e)
      {
        // Wraps the exception so this method only declares PersistenceException.
        throw new PersistenceException(e);
      }
    }
  }
  
  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#updateThreadReadStatusByTopMsgId(boolean, blackboard.persist.Id, blackboard.persist.Id)
   */
  public void updateThreadReadStatusByTopMsgId(boolean read, Id topMsgId, Id userId)
  throws PersistenceException
  {
    updateThreadReadStatusByTopMsgId(read, topMsgId, userId, null);
  }
  
  /**
   * Use a stored procedure to update the state of the top message and replies under the top message
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#updateThreadReadStatusByTopMsgId(boolean, blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
   */
  public void updateThreadReadStatusByTopMsgId(boolean read, Id topMsgId, Id userId, Connection con)
      throws PersistenceException
  {
    UpdateThreadReadStatusQuery query = new UpdateThreadReadStatusQuery(topMsgId, userId, read);
    runQuery(query, con);
  }

   /**
    * Calls the thread_update_read_state procedure. The three parameter names registered in the
    * constructor must match the names used in marshallParams.
    */
   class UpdateThreadReadStatusQuery extends StoredProcedureQuery
  {
    private Id _topMsgId;
    private Id _userId;
    private boolean _read;

     public UpdateThreadReadStatusQuery(Id topMsgId, Id userId, boolean read)
    {
      super("thread_update_read_state");
      addInputParameter("msg_pk1");
      addInputParameter("usr_pk1");
      addInputParameter("read_state");

      _topMsgId = topMsgId;
      _userId = userId;
      _read = read;
    }

    /**
     * Marshall Stored Procedure parameters
     * @param stmt
     * @throws SQLException
     */
    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("msg_pk1"), _topMsgId);
      Bb5Util.setId(stmt, getColumnPosition("usr_pk1"), _userId);
      // The procedure takes the flag as a 'Y' or 'N' character, not a boolean.
      DbUtil.setChar(stmt, getColumnPosition("read_state"), _read ? 'Y' : 'N');
    }
  }

  // ******************************************INCREMENT MSG READ COUNT

  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#incrementMessagesReadCount(java.util.List, blackboard.persist.Id) 
   */
  public void incrementMessagesReadCount(List<Id> messageIds, Id userId)
      throws PersistenceException
  {
    incrementMessagesReadCount(messageIds, userId, null);
  }  

  /**
   * Will increment the message read count on all of the messageIds passed in
   *
   * @param messageIds
   * @param userId
   * @param con
   */
  public void incrementMessagesReadCount(List<Id> messageIds, Id userId, Connection con)
      throws PersistenceException
  {
    // Null or empty lists do nothing. Only Oracle and SQL Server are handled; on any other
    // database no count is changed and no error is raised.
    if(null != messageIds && messageIds.size() > 0)
    {
      if(_bbDatabase.isOracle())
      {
        // Execute Oracle Update Query
        IncrementReadCountQueryOracle query = new IncrementReadCountQueryOracle(messageIds, userId);
        runQuery(query, con);
      }
      else if (_bbDatabase.isSqlServer())
      {
        // Execute Sql Server Update Query
        IncrementReadCountUpdateQueryMssql updateQuery = new IncrementReadCountUpdateQueryMssql(messageIds, userId);
        // The update must run before the insert. If the insert ran first, its new rows (already at
        // count 1) would match the update's join and be counted twice.
        runQuery(updateQuery, con);
      
        // Execute Sql Server Insert Query
        IncrementReadCountInsertQueryMssql insertQuery = new IncrementReadCountInsertQueryMssql(messageIds, userId);
        runQuery(insertQuery, con);
      }  
    }
  }
  
  /**
   * Base query for incrementing read count
   * 
   * Has an in clause to limit the update/insert only to the rows passed in via the messageIdList
   * 
   * 
   */
  private abstract class BaseIncrementReadCountQuery extends ModificationQuery
  {
    protected String _inClause = null;
    protected List<Id> _messageIds = null;
    protected Id _userId = null;
    
    /**
     * The constructor reads messageIds.size() with no null check, so callers must pass a non-null
     * list. With an empty list the clause would be "pk1 in ()", which incrementMessagesReadCount
     * avoids by skipping null or empty lists.
     */
    public BaseIncrementReadCountQuery(List<Id> messageIds, Id userId)
    {
      _userId = userId;
      
      StringBuilder msgIdsInClause = new StringBuilder();
      msgIdsInClause.append("pk1 in (");
      for( int i = 0; i < messageIds.size(); i++ )
      {
        if(i!=0)
        {
          // Every 1000th item closes the current list and opens a new "pk1 in (" group joined by
          // OR, so no single list passes 1000 entries. With 2500 ids the clause becomes three
          // groups of 1000, 1000 and 500 placeholders.
          if(i%1000 == 0)
          {
            // an oracle in clause has a limit of 1000 items
            // if we have more than 1000 then put in an OR statement to start a new pk1 in clause
            msgIdsInClause.append(" ) or pk1 in ( ");
          }
          else
          {
            msgIdsInClause.append(", ");  
          }
        }
        
        msgIdsInClause.append("?");
      }
      
      msgIdsInClause.append(")");
      _inClause = msgIdsInClause.toString();
      _messageIds = messageIds;
    }
  }
  
  /**
   * Attempts to increment the msg read count for all of the user msg state rows in the messageIdList passed in.  
   * 
   * Only executes an update in scenarios where both a msg_main and user_msg_state row are present.
   * If no user_msg_state row is present does nothing.
   */
  private class IncrementReadCountUpdateQueryMssql extends BaseIncrementReadCountQuery
  {

    public IncrementReadCountUpdateQueryMssql(List<Id> messageIds, Id userId)
    {
      super(messageIds, userId);
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder statement = new StringBuilder();
      statement.append("UPDATE user_msg_state SET msg_read_count = msg_read_count + 1 \n");
      // Only the generated "?" placeholders are concatenated into the SQL; ids are always bound as
      // parameters, never inlined.
      statement.append("FROM ( SELECT pk1 from msg_main WHERE " + _inClause+ " ) msg \n");
      statement.append("LEFT JOIN user_msg_state ums ON (msg.pk1 = ums.msgmain_pk1 AND ums.users_pk1 = ?) \n");
      // Rows with no user_msg_state for this user are left alone here; the insert query creates
      // them.
      statement.append("WHERE ums.pk1 IS NOT NULL");
     
      
      PreparedStatement result = con.prepareStatement(statement.toString());
      
      // Placeholders are bound in the order they appear in the SQL: first every message id from
      // the in clause, then the user id in the join.
      int boundVariableCounter = 1;
      
      // setting message Ids
      for(Id id : _messageIds)
      {
        Bb5Util.setId(result, boundVariableCounter++, id);
      }
      
      // setting user id
      Bb5Util.setId(result, boundVariableCounter++, _userId); 
      
      return result;
    }
  }
  
  /**
   * Attempts to insert all of the user_msg_state rows in the messageIdList passed in.  
   * 
   * Only executes an insert in scenarios where a msg_main row is present but a user_msg_state is not.
   * If a user_msg_state row is present does nothing.
   */
  private class IncrementReadCountInsertQueryMssql extends BaseIncrementReadCountQuery
  {

    public IncrementReadCountInsertQueryMssql(List<Id> messageIds, Id userId)
    {
      super(messageIds, userId);
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder statement = new StringBuilder();
      statement.append("INSERT INTO user_msg_state ( users_pk1, msgmain_pk1, msg_read_count ) \n");
      statement.append("SELECT ?, msg.pk1 as msgmain_pk1, 1 \n");
      statement.append("FROM ( SELECT pk1 from msg_main WHERE " + _inClause+ " ) msg \n");
      statement.append("LEFT JOIN user_msg_state ums ON (msg.pk1 = ums.msgmain_pk1 AND ums.users_pk1 = ?) \n");
      // Only messages with no state row for this user are inserted, so running this after the
      // update gives each message exactly one increment.
      statement.append("WHERE ums.pk1 IS NULL");
      
      PreparedStatement result = con.prepareStatement(statement.toString());
      
      // The SELECT list's "?" comes before the in clause, so the user id is bound first, then the
      // message ids, then the user id again for the join.
      int boundVariableCounter = 1;
      
      // binding user_id for insert
      Bb5Util.setId(result, boundVariableCounter++, _userId);
      
      // setting message Ids
      for(Id id : _messageIds)
      {
        Bb5Util.setId(result, boundVariableCounter++, id);
      }
      
      // setting user id
      Bb5Util.setId(result, boundVariableCounter++, _userId); 
      
      return result;
    }
  }
  
  /**
   * Oracle has a MERGE statement which is equivalent to the update + insert querys used for SqlServer
   * 
   */
  private class IncrementReadCountQueryOracle extends BaseIncrementReadCountQuery
  {

    public IncrementReadCountQueryOracle(List<Id> messageIds, Id userId)
    {
      super(messageIds, userId);
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder statement = new StringBuilder();
      
      // A single MERGE both increments existing rows and inserts missing ones at count 1, so
      // Oracle needs only one round trip.
      statement.append("MERGE INTO user_msg_state ums USING ( select pk1 from msg_main WHERE " + _inClause + " ) msg \n");
      statement.append("ON ( ums.msgmain_pk1 = msg.pk1 and ums.users_pk1 = ? ) \n");
      statement.append(" WHEN MATCHED THEN \n");
      statement.append("   UPDATE SET ums.msg_read_count = ums.msg_read_count + 1 \n");
      statement.append(" WHEN NOT MATCHED THEN \n");
      statement.append("   INSERT ( ums.pk1, ums.users_pk1, ums.msgmain_pk1, ums.msg_read_count ) \n");
      // Oracle takes the new primary key from the sequence, while the SQL Server insert leaves pk1
      // to the database.
      statement.append("   VALUES ( user_msg_state_seq.NEXTVAL, ?, msg.pk1, 1 ) \n");
     
      
      PreparedStatement result = con.prepareStatement(statement.toString());
      
      // Binding order follows the SQL text: message ids in the USING subquery, then the user id in
      // ON, then the user id in the INSERT values.
      int boundVariableCounter = 1;
      
      // setting message Ids
      for(Id id : _messageIds)
      {
        Bb5Util.setId(result, boundVariableCounter++, id);
      }
      
      // setting user ID
      Bb5Util.setId(result, boundVariableCounter++, _userId);
      
      // setting user id for insert
      Bb5Util.setId(result, boundVariableCounter++, _userId);    
      
      return result;
    }
  } 

  // ******************************************END OF INCREMENT MSG READ COUNT
  
  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#updateReadStatusToUnreadForAllUsers(blackboard.persist.Id)
   */
  public void updateReadStatusToUnreadForAllUsers(Id msgId)
      throws PersistenceException
  {
    updateReadStatusToUnreadForAllUsers(msgId, null);
  }
  
  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#updateReadStatusToUnreadForAllUsers(blackboard.persist.Id, java.sql.Connection)
   */
  public void updateReadStatusToUnreadForAllUsers(Id msgId, Connection con)
      throws PersistenceException
  {
    // Every user's row for this message is set to unread; no rows are inserted, and no permission
    // check is done.
    GenericUpdateQuery updateQuery = new GenericUpdateQuery(UserMsgStateDbMap.MAP);

    updateQuery.set("read_state_ind", false);
    Criteria updateCriteria = updateQuery.getCriteria();
   
    updateCriteria.add(updateCriteria.equal("msgmain_id", msgId));
    
    runQuery(updateQuery, con);
  }
  
  /************************************************************************************************
   * Delete Methods
   ************************************************************************************************/
  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    //CHECK PERMISSION
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserMsgStateDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#deleteByUserId(blackboard.persist.Id)
   */
  public void deleteByUserId(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByUserId(id, null);
  }
  
  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#deleteByUserId(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteByUserId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    //CHECK PERMISSION
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserMsgStateDbMap.MAP);
    query.addParameter("user_id", id);
    super.runQuery(query, con);
  }

  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#deleteByMsgMainId(blackboard.persist.Id)
   */
  public void deleteByMsgMainId(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByMsgMainId(id, null);
  }
  
  /**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister#deleteByMsgMainId(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteByMsgMainId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    //CHECK PERMISSION
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserMsgStateDbMap.MAP);
    query.addParameter("msgmain_id", id);
    super.runQuery(query, con);
  }
}
