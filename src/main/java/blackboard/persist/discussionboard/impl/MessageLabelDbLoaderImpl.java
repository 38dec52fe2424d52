/*
 * Loads message labels: by label id or by parent message id through simple selects on the label
 * map, and for a whole forum through a join query of its own. Each method has a form without a
 * connection that passes null on. The single-object loads go through the base loadObject. The
 * forum load goes through loadList, which turns rows into MessageLabel objects with the
 * unmarshaller the query creates.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.MessageLabel;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageLabelDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class MessageLabelDbLoaderImpl extends NewBaseDbLoader<MessageLabel> implements MessageLabelDbLoader
{

  public final MessageLabel loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public final MessageLabel loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MessageLabelDbMap.MAP);
    query.addWhere("id", id);
    return (MessageLabel)super.loadObject(query, con);
  }
  public final MessageLabel loadByMessageId(Id messageId) throws KeyNotFoundException, PersistenceException
  {
    return loadByMessageId(messageId, null);
  }

  public final MessageLabel loadByMessageId(Id messageId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MessageLabelDbMap.MAP);
    // "ParentMsgId" is the label map's name for the msgmain_pk1 column, so this selects the label
    // whose message is the given one.
    query.addWhere("ParentMsgId", messageId);
    return (MessageLabel)super.loadObject(query, con);
  }
  
  public final BbList<MessageLabel> loadByForumId(Id forumId) throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId, null);
  }
 
  public final BbList<MessageLabel> loadByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    LoadByForumIdQuery query = new LoadByForumIdQuery(forumId);
    return (BbList<MessageLabel>)super.loadList(query, con);
  }

  /**
   * Joins labels (alias a) with messages (alias m) on the message key, keeps rows whose message
   * belongs to the forum, and orders them by label creation date, oldest first since no direction
   * is given.
   */
  public class LoadByForumIdQuery extends UnmarshallSelectQuery
  {
    Id _forumId = null;
    public LoadByForumIdQuery(Id forumId)
    {
      _forumId = forumId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
		// The alias "a" must match the one prepareStatement gives the label table, because the
		// select list is built with that same alias.
		DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(MessageLabelDbMap.MAP, "a");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " +  MessageLabelDbMap.MAP.getSelectColumnListSql("a"));
      sql.append(" FROM " + MessageLabelDbMap.MAP.getTableName() + " a,");
      sql.append("      " + MessageDbMap.MAP.getTableName() + " m");
      sql.append(" WHERE m.forummain_pk1 = ?");
      sql.append("       AND m.pk1 = a.msgmain_pk1");
      sql.append(" ORDER BY a.dtcreated");

      // The forum id is checked before the statement is prepared; a null forum id would instead
      // fail here with a NullPointerException.
      _forumId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The forum key is the only placeholder, in the WHERE clause on m.forummain_pk1.
      Bb5Util.setId(stmt, 1, _forumId);
      return stmt;
    }

  }


 

}
