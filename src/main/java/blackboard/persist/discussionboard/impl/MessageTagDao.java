package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageTag;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for MessageTag objects.
 */
public class MessageTagDao extends SimpleDAO<MessageTag>
{
  public MessageTagDao()
  {
    super(MessageTag.class);
    getDAOSupport().setPermissionTarget("MessageTag");
  }

  /**
   * Returns the list of tags tied to a specific discussion message.
   * @param messageId The discussion message to load tags for.
   * @return The list of tags.
   */
  public List<Tag> loadTagsByMessageId(Id messageId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("discussionboard/message_tag/loadTagsByMessageId", TagDbMap.MAP);
    query.setValue("msgmain_pk1", messageId);
    getDAOSupport().execute(query);
    return new QueryLoader<Tag>().getResults(query);
  }

  /**
   * Returns the list of tags tied to a specific set of discussion messages.  A map of message ID to tag collection is returned.
   * @param messageIds The discussion messages to load tags for.
   * @return The map of message ID to its tags.
   */
  public Map<Id, List<Tag>> loadTagsByMessageIds(List<Id> messageIds)
  {
    // The ids are split into IN lists of at most 1000, joined by "or", because some databases cap
    // the length of an IN list. For example, 2500 ids give lists of 1000, 1000 and 500.
    if (messageIds.isEmpty())
    {
      return new HashMap<Id, List<Tag>>();
    }
    StringBuilder msgIdsInClause = new StringBuilder("m.msgmain_pk1 in (");
    int i = 0;
    for (Id id : messageIds)
    {
      if (i != 0)
      {
        if (i % 1000 == 0)
        {
          msgIdsInClause.append(" ) or m.msgmain_pk1 in ( ");
        }
        else
        {
          msgIdsInClause.append(", ");
        }
      }
      // Every id must be a PkId; its numeric pk1 is written into the clause text.
      msgIdsInClause.append(((PkId)id).getPk1());
      i++;
    }
    msgIdsInClause.append(")");

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("discussionboard/message_tag/loadTagsByMessageIds");
    query.addMap(getDAOSupport().getMap());
    query.addMap(TagDbMap.MAP);
    query.setVariable("msgIds_inClause", msgIdsInClause.toString());
    getDAOSupport().execute(query);

    Map<Id, List<Tag>> result = new HashMap<Id, List<Tag>>();
    // This relies on each row holding the MessageTag before its Tag, and on rows for one message
    // arriving together. currentMessageId changes only when a message id is first seen, and each
    // later Tag goes to that message's list.
    Id currentMessageId = null;
    List<List<Object>> queryResults = query.getResults();
    for (List<Object> row : queryResults)
    {
      for (Object o : row)
      {
        if (o instanceof MessageTag)
        {
          MessageTag mt = (MessageTag)o;
          if (!result.containsKey(((MessageTag)o).getMessageId()))
          {
            currentMessageId = mt.getMessageId();
            result.put(((MessageTag)o).getMessageId(), new ArrayList<Tag>());
          }
        }
        else if (o instanceof Tag)
        {
          Tag t = (Tag)o;
          // A Tag seen before any MessageTag has no list, and would fail here on null.
          List<Tag> tags = result.get(currentMessageId);
          tags.add(t);
        }
      }
    }

    return result;
  }

  /**
   * Load the tag cloud (tag usage statistics) for a listing of discussion messages.  Tag usage statistics are calculated
   * using the discussion message IDs passed in and their descendant message IDs.
   * @param messageIds The IDs of the messages being checked for tag usage statistics.
   * @return The map of message ID to its tags.
   */
  public Map<Id, List<Tag>> loadTagCloudForMessages(List<Id> messageIds)
  {
    // Two clauses are built in step, with the same 1000-id grouping. One filters ancestors and the
    // other filters message tags, and both are fed the same ids.
    if (messageIds.isEmpty())
    {
      return new HashMap<Id, List<Tag>>();
    }
    StringBuilder x_msgIdsInClause = new StringBuilder("xm.ancestor_pk1 in (");
    StringBuilder mt_msgIdsInClause = new StringBuilder("mt.msgmain_pk1 in (");
    int i = 0;
    for (Id id : messageIds)
    {
      if (i != 0)
      {
        if (i % 1000 == 0)
        {
          x_msgIdsInClause.append(" ) or xm.ancestor_pk1 in ( ");
          mt_msgIdsInClause.append(" ) or mt.msgmain_pk1 in ( ");
        }
        else
        {
          x_msgIdsInClause.append(", ");
          mt_msgIdsInClause.append(", ");
        }
      }
      x_msgIdsInClause.append(((PkId)id).getPk1());
      mt_msgIdsInClause.append(((PkId)id).getPk1());
      i++;
    }
    x_msgIdsInClause.append(")");
    mt_msgIdsInClause.append(")");

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("discussionboard/message_tag/loadTagCloudForMessage", TagDbMap.MAP);
    query.setVariable("x_msgIds_inClause", x_msgIdsInClause.toString());
    query.setVariable("mt_msgIds_inClause", mt_msgIdsInClause.toString());

    //Collect the rows directly into a map keyed by message ID, since a QueryLoader only
    //returns a flat list of items.
    final Map<Id, List<Tag>> result = new HashMap<Id, List<Tag>>();
    // Only Tag rows are collected. The owning message comes from the msgmain_pk1 column, not from
    // the unmarshalled object. Each row adds one entry, so a tag repeated across rows appears that
    // many times.
    query.setRowHandler(new RowHandler()
    {
      @Override
      public Object processRow(SelectQuery innerQuery, ResultSet rst) throws SQLException, PersistenceException
      {
        DbUnmarshaller um = ((ExternalSelectQuery)innerQuery).getUnmarshaller();
        Object row = um.unmarshall();
        Tag t = null;
        if (row instanceof Tag)
        {
          t = (Tag)row;
          // Builds a Message-typed id from the integer column so the result keys are message ids.
          Id msgId = Id.generateId(Message.DATA_TYPE, DbUtil.getInteger(rst, "msgmain_pk1"));
          List<Tag> tags = result.get(msgId);
          if (tags == null)
          {
            tags = new ArrayList<Tag>();
            result.put(msgId, tags);
          }
          tags.add(t);
        }
        // Rows that are not Tags return null and add nothing to the map.
        return t;
      }
    });

    getDAOSupport().execute(query);

    return result;
  }

  /**
   * Loads the list of tags that are associated to messages in a specific forum.
   * 
   * @param forumId The forum ID of the forum being checked.
   * @return The list of tags for all messages in that forum.
   */
  public List<Tag> loadTagsByForumId(Id forumId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("discussionboard/message_tag/loadTagsByForumId", TagDbMap.MAP);
    query.setValue("forummain_pk1", forumId);
    getDAOSupport().execute(query);
    return new QueryLoader<Tag>().getResults(query);
  }

  /**
   * Removes a record from the database.
   * @param messageId The id of the message that'll have tags associations removed to it.
   * @param tagId The tag being removed.
   */
  public void deleteByMessageIdAndTagId(Id messageId, Id tagId)
  {
    // Removes only the one message-to-tag association; the tag itself is left alone.
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    query.addWhere("messageId", messageId);
    query.addWhere("tagId", tagId);
    getDAOSupport().delete(query);
  }

  /**
   * Removes all message tags associated with a discussion board message.
   * @param messageId The ID of the message being removed.
   */
  public void deleteByMessageId(Id messageId)
  {
    // Removes every tag association of the message.
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    query.addWhere("messageId", messageId);
    getDAOSupport().delete(query);
  }
}
