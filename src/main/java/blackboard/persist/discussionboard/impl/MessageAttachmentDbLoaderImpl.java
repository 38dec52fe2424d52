/*
 * Loads discussion message attachments by attachment id, by owning message id, or as all
 * attachments in a forum. Each one-argument method delegates to its Connection overload with null.
 * The id and message lookups build a SimpleSelectQuery over MessageAttachmentDbMap with a single
 * where clause. The forum lookup needs the nested LoadByForumIdQuery, which joins attachments to
 * messages because an attachment row carries a message key but no forum key.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageAttachmentDbLoader;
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

/**
 * This class is the database loader implementation for the discussion board attachment.
 */
public class MessageAttachmentDbLoaderImpl extends NewBaseDbLoader<MessageAttachment>
    implements MessageAttachmentDbLoader
{
  /*
   * @see blackboard.persist.Loader#loadById(blackboard.persist.Id)
   */
  @Override
  public final MessageAttachment loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null connection; the two-argument overload holds the query.
    return this.loadById(id, null);
  }

  /*
   * @see blackboard.persist.Loader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public final MessageAttachment loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MessageAttachmentDbMap.MAP);
    // "id" is the map's property name, which MessageAttachmentDbMap binds to column pk1.
    query.addWhere("id", id);
    return (MessageAttachment)super.loadObject(query, con);
  }

  /*
   * @see blackboard.persist.discussionboard.MessageAttachmentDbLoader#loadByMessageId(blackboard.persist.Id)
   */
  @Override
  public final MessageAttachment loadByMessageId(Id messageId)
      throws KeyNotFoundException, PersistenceException
  {
    return this.loadByMessageId(messageId, null);
  }

  /*
   * @see blackboard.persist.discussionboard.MessageAttachmentDbLoader#loadByMessageId(blackboard.persist.Id,
   *      java.sql.Connection)
   */
  @Override
  public final MessageAttachment loadByMessageId(Id messageId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MessageAttachmentDbMap.MAP);
    // "ParentMsgId" is the property bound to msgmain_pk1, so this matches the attachment whose
    // parent message is messageId.
    query.addWhere("ParentMsgId", messageId);
    return (MessageAttachment)super.loadObject(query, con);
  }

  /*
   * @see blackboard.persist.discussionboard.MessageAttachmentDbLoader#loadByForumId(blackboard.persist.Id)
   */
  @Override
  public final BbList<MessageAttachment> loadByForumId(Id forumId)
      throws KeyNotFoundException, PersistenceException
  {
    return this.loadByForumId(forumId, null);
  }

  /*
   * @see blackboard.persist.discussionboard.MessageAttachmentDbLoader#loadByForumId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public final BbList<MessageAttachment> loadByForumId(Id forumId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The list comes back ordered by attachment creation date, from the ORDER BY in
    // LoadByForumIdQuery.
    LoadByForumIdQuery query = new LoadByForumIdQuery(forumId);
    return super.loadList(query, con);
  }

  /**
   * This is a nested class that acts as an {@link UnmarshallSelectQuery} implementation for loading attached
   * files by forum identifier.
   */
  public class LoadByForumIdQuery extends UnmarshallSelectQuery
  {
    /**
     * Set once by the constructor and read only when the statement is prepared.
     */
    Id _forumId = null;

    /**
     * Create a new instance of the LoadByForumIdQuery class.
     *
     * @param forumId the forum identifier to use when loading attachments.
     */
    public LoadByForumIdQuery(Id forumId)
    {
      this._forumId = forumId;
    }

    /*
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias "a" must match the alias given to the attachment table in prepareStatement. The
      // unmarshaller reads the columns that were selected under that prefix.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(MessageAttachmentDbMap.MAP, "a");
      return um;
    }

    /*
     * @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      // Only attachment columns are selected. The message table is joined purely to filter by
      // forum.
      sql.append("SELECT " + MessageAttachmentDbMap.MAP.getSelectColumnListSql("a"));
      sql.append(" FROM " + MessageAttachmentDbMap.MAP.getTableName() + " a,");
      sql.append("      " + MessageDbMap.MAP.getTableName() + " m");
      // Messages link the attachments to the forum. A message whose forummain_pk1 equals the forum
      // id qualifies, and each attachment whose msgmain_pk1 equals that message's pk1 is returned.
      // For example, if a forum holds messages M1 and M2 with one attachment each, both
      // attachments come back, oldest first.
      sql.append(" WHERE m.forummain_pk1 = ?");
      sql.append("       AND m.pk1 = a.msgmain_pk1");
      sql.append(" ORDER BY a.dtcreated");

      // The forum id is checked before any statement is prepared.
      _forumId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Binds the forum id to the query's single placeholder, at index 1.
      Bb5Util.setId(stmt, 1, this._forumId);

      return stmt;
    }
  }
}
