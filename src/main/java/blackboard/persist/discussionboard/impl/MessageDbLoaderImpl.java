/*
 * Loads discussion board messages, with their replies, status, counts, tags and attachments, by
 * forum, thread, message id, author, tag, search criteria, link reference or grade column state.
 * Most short overloads pass a null connection on to a full overload. That overload builds a query
 * and hands it to the inherited loadObject or loadList, to QueryLoader, or to runQuery for stored
 * procedures. Queries are simple mapped selects, hand-written SQL in inner classes, external
 * templates filled with bound values and text variables, or stored procedures. Row handlers turn
 * extra columns into MessageStatus objects, and private helpers then merge in counts, tags,
 * topics, attachments or a thread tree.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.data.discussionboard.MessageStatus;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.discussionboard.MessageAttachmentDbLoader;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.external.StringWrapper;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tagging.Tag;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads message database objects.
 */
public class MessageDbLoaderImpl
    extends NewBaseDbLoader<Message>
    implements MessageDbLoader
{
  // *******************************************************
  // Public methods
  // *******************************************************

  /**
   * Retrieves a message without threads by its ID.
   */
  public final Message loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    // The chain ends in the four-argument overload with heavy and deep both off, so this returns
    // the message row alone, without its attachment and without replies.
    return loadById(id, null);
  }

  /**
   * Retrieves a message without threads by its ID.
   */
  public final Message loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, con, false);
  }

  /**
   * Retrieves a message by its ID.
   */
  public final Message loadById(Id id, Connection con, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, con, bHeavy, false);
  }

  /**
   * Retrieves a message and responses converted to threads by its ID.
   */
  public final Message loadById(Id id, Connection con, boolean bHeavy,
      boolean bDeep)
      throws KeyNotFoundException, PersistenceException
  {
    // The heavy path uses one outer-joined query, so a message comes back with its attachment if
    // it has one and without it otherwise. The light path selects only the message row whose id
    // matches.
    SelectQuery query = null;
    if (bHeavy)
    { query = new HeavyLoadByIdQuery(id); }
    else
    {
      SimpleSelectQuery squery = new SimpleSelectQuery(MessageDbMap.MAP);
      squery.addWhere("id", id);
      query = squery;
    }
    Message msg = super.loadObject(query, con);
    // Only direct replies are attached, because loadResponsesById selects rows whose parent key is
    // this message. Replies of those replies are not loaded here, so deeper levels of the tree
    // stay unset on the returned message.
    if (bDeep && msg != null)
    {
      BbList<Message> responses = loadResponsesById(msg.getId(), con);
      msg.setResponses(responses);
    }
    return msg;
  }

  /*
   * Retrieves a thread from anywhere in the thread tree for a specific message
   * 
   * @param Id id Message id in a thread to be loaded
   * 
   * @return blackboard.data.discussionboard.Message in a thread to be loaded
   */
  public Message loadTopThreadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadTopThreadById(id, null);
  }

  /*
   * Retrieves a thread from anywhere in the thread tree for a specific message
   * 
   * @param Id id Message id in a thread to be loaded
   * 
   * @param Connection con
   * 
   * @return blackboard.data.discussionboard.Message in a thread to be loaded
   */
  public Message loadTopThreadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SelectQuery query = null;
    // The query resolves the topmost ancestor in the database through msg_ancestor_pk1. Passing
    // the id of the top message or of any reply in its thread therefore yields the same top
    // message.
    query = new LoadTopThreadByIdQuery(id);
    return super.loadObject(query, con);
  }

  /**
   * Retrieves the thread of a course or of one of its groups that carries the given link
   * reference (the grade column link of a graded thread).
   */
  public Message loadThreadByLinkRefId(Id courseId, String linkRefId)
      throws KeyNotFoundException, PersistenceException
  {
    // A null connection lets the base loader supply one. The query matches the link reference
    // against threads in conferences owned by the course itself or by any group of that course.
    return super.loadObject(new LoadThreadByLinkRefIdQuery(courseId, linkRefId), null);
  }

  /**
   * Retrieves those of the given threads of a course whose grade column has the given deleted status.
   */
  public List<Message> loadByMessageIdsAndGradeColumnDeletedStatus(Id courseId, Id[] messageIds, boolean deleted)
      throws KeyNotFoundException, PersistenceException
  {
    // Only ids that also join to a grade column of the course with the matching deleted flag come
    // back. A thread with no grade column row is dropped, whichever flag is passed.
    return super.loadList(new LoadByMessageIdsAndGradeColumnDeletedStatusQuery(courseId, messageIds, deleted), null);
  }

  /**
   * Retrieves the graded threads of a forum whose grade column has the given deleted status.
   */
  public List<Message> loadByForumIdAndGradeColumnDeletedStatus(Id forumId, boolean deleted)
      throws KeyNotFoundException, PersistenceException
  {
    return super.loadList(new LoadByForumIdAndGradeColumnDeletedStatusQuery(forumId, deleted), null);
  }

  /**
   * Retrieves the immediate responses for a message.
   */
  public final BbList<Message> loadResponsesById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SelectQuery query = null;
    query = new LoadResponsesByIdQuery(id);
    // Replies are ordered by creation date in the SQL, so the list runs from the oldest reply to
    // the newest.
    return (BbList<Message>)super.loadList(query, con);
  }

  /**
   * Retrieves the top-level messages of a forum.
   */
  public final BbList<Message> loadByForumId(Id forumId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId, null);
  }

  /**
   * Retrieves the top-level messages of a forum.
   */
  public final BbList<Message> loadByForumId(Id forumId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Not deep and not heavy: only top-level messages come back, in creation order, without
    // attachments or tags.
    return loadByForumId(forumId, con, false, false);
  }

  /**
   * Retrieves the messages of a forum with the given lifecycle.
   */
  public final BbList<Message> loadByForumIdAndLifeCycle(Id forumId,
      Message.MessageLifecycle ml)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByForumIdAndLifeCycle(forumId, ml, null);
  }

  /**
   * Retrieves the messages of a forum with the given lifecycle.
   */
  public final BbList<Message> loadByForumIdAndLifeCycle(Id forumId,
      Message.MessageLifecycle ml, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SelectQuery query = null;
    // Results are ordered by subject, not by creation date as in the forum loaders.
    SimpleSelectQuery squery = new SimpleSelectQuery(MessageDbMap.MAP);
    squery.addWhere("ForumId", forumId);
    squery.addWhere("Lifecycle", ml);
    squery.addOrderBy("Subject");
    query = squery;

    return (BbList<Message>)super.loadList(query, con);

  }

  /**
   * Retrieves only immediate children.
   */
  public List<Message> loadImmediateChildrenByMessageId(Id parentId)
      throws PersistenceException, KeyNotFoundException
  {
    return loadImmediateChildrenByMessageId(parentId, null);
  }

  public List<Message> loadImmediateChildrenByMessageId(Id parentId,
      Connection con)
      throws PersistenceException, KeyNotFoundException
  {
    // No ordering is requested, so the order of the children is whatever the database returns.
    // loadResponsesById, by contrast, orders replies by creation date.
    SimpleSelectQuery squery = new SimpleSelectQuery(MessageDbMap.MAP);
    squery.addWhere("ParentId", parentId);
    return (List<Message>)super.loadList(squery, con);
  }

  /**
   * Retrieves all messages of a forum and converts them into nested threads.
   */
  public final BbList<Message> loadAllByForumId(Id forumId)
      throws KeyNotFoundException, PersistenceException
  {
    // Deep and heavy: every message of the forum is loaded with its tags and attachments and
    // nested under its parent. Only top-level messages appear in the returned list, and replies
    // hang off their parents' response lists.
    return loadByForumId(forumId, null, true, true);
  }

  /**
   * Retrieves all messages of a forum and converts them into nested threads.
   */
  public final BbList<Message> loadAllByForumId(Id forumId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId, con, true, true);
  }

  /**
   * Retrieves the messages of a forum. When deep, all messages are loaded and
   * converted into nested threads; otherwise only top-level messages are loaded.
   */
  public final BbList<Message> loadByForumId(Id forumId, Connection con,
      boolean bDeep, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException
  {
    // Not deep: only messages with no parent are selected. The heavy variant adds the attachment
    // through an outer join and then loads tags onto the result.
    if (!bDeep)
    {
      SelectQuery query = null;
      if (bHeavy)
      {
        query = new HeavyNotDeepLoadByForumIdQuery(forumId);
      }
      else
      {
        SimpleSelectQuery squery = new SimpleSelectQuery(MessageDbMap.MAP);
        squery.addWhere("ForumId", forumId);
        squery.addNullWhere("ParentId");
        squery.addOrderBy("createdDate");
        query = squery;
      }
      BbList<Message> result = (BbList<Message>)super.loadList(query, con);
      if (bHeavy)
        result = loadTagsIntoMessages(result, false);
      return result;
    }

    // The deep path loads every message of the forum in creation order. sortIntoThreads then
    // builds the tree from a map of ids, and because replies are appended in list order, each
    // response list keeps creation order.
    SimpleSelectQuery query = new SimpleSelectQuery(MessageDbMap.MAP);
    query.addWhere("ForumId", forumId);
    query.addOrderBy("createdDate");
    BbList<Message> list = (BbList<Message>)super.loadList(query, con);
    // Tags are set on the flat list before threading. Nested replies are the same objects, so they
    // carry their tags too.
    if (bHeavy)
      list = loadTagsIntoMessages(list, false);

    List<MessageAttachment> attachments = null;

    // Attachments come from one separate loader call for the whole forum. sortIntoThreads matches
    // them to messages by their parent message id. The light deep path passes null and so gets no
    // attachments.
    if (bHeavy)
    {
      MessageAttachmentDbLoader loader = (MessageAttachmentDbLoader)getLoader("MessageAttachmentDbLoader");
      attachments = loader.loadByForumId(forumId);
    }
    return sortIntoThreads(list, attachments);
  }

  /**
   * Retrieves a count of the published messages modified after the specified
   * date, in the forums of the course enabled for the user.
   */

  public Integer loadModifiedSinceCountByCourse(Id courseId, Calendar time,
      Id userId)
      throws PersistenceException
  {

    // Only forums the forum loader reports as enabled for this user in the course are counted.
    ForumDbLoader f_loader = (ForumDbLoader)getLoader("ForumDbLoader");

    List<Forum> enabled_forums = f_loader.loadEnabledByCourseIdAndUserId(
        courseId, userId);

    // With no enabled forums no query runs and the count is zero.
    if (null != enabled_forums && enabled_forums.size() > 0)
    {

      LoadModifiedSinceCountQuery query = new LoadModifiedSinceCountQuery(
          enabled_forums, time);

      QueryLoader<Integer> ql = new QueryLoader<Integer>();

      // The query returns a single count(pk1) row, and QueryLoader hands that value back as the
      // result object.
      Integer count = ql.loadObject(this, query, null);

      return count;
    }

    return 0;

  }

  /**
   * Retrieves the published messages modified after the specified date, in the
   * forums of the course enabled for the user.
   */
  public List<Message> loadModifiedSinceByCourse(Id courseId, Calendar time,
      Id userId)
      throws PersistenceException
  {
    ForumDbLoader f_loader = (ForumDbLoader)getLoader("ForumDbLoader");
    List<Forum> enabled_forums = f_loader.loadEnabledByCourseIdAndUserId(
        courseId, userId);

    // Unlike the count method, this returns null rather than an empty list when the user has no
    // enabled forums, so callers must check for null.
    if (null != enabled_forums && enabled_forums.size() > 0)
    {
      LoadModifiedSinceQuery query = new LoadModifiedSinceQuery(enabled_forums,
          time);
      return super.loadList(query, null);
    }
    return null;
  }

  /**
   * Selects the message tree with status information.
   * 
   * @param messageId
   *          The id of the message.
   * @param userId
   *          The id of the user.
   */
  public List<Message> loadTreeWithStatus(Id messageId, Id userId)
      throws PersistenceException
  {
    return loadTreeWithStatus(messageId, userId, null);
  }

  /**
   * Selects the message tree with status information.
   * 
   * @param messageId
   *          The id of the message.
   * @param userId
   *          The id of the user.
   * @param con
   *          The connection.
   */
  public List<Message> loadTreeWithStatus(Id messageId, Id userId,
      Connection con)
      throws PersistenceException
  {
    // get all the parent message
    LoadMessagesAndStatusQuery query_top = new LoadMessagesAndStatusQuery(
        messageId, userId, true);
    // The first procedure call resolves the thread's top message for the given message. runQuery
    // runs it under doPrivileged, and the query collects its rows into its own list.
    runQuery(query_top, con);

    List<Message> top_list = query_top.getResult();

    // Exactly one top row is required. Zero rows, or more than one, fall through to the exception
    // below, so an unresolvable thread fails instead of returning an empty list.
    if (top_list != null && top_list.size() == 1)
    {
      // The second query loads the replies below the top message, at every level; its rows are
      // appended after the top row in the order the procedure returns them.
      LoadMessagesAndStatusQuery query = new LoadMessagesAndStatusQuery(
          top_list.get(0).getId(), userId, false);
      // The second call passes the resolved top message id, not the original messageId, so the
      // whole thread is loaded even when a reply id was given.
      runQuery(query, con);

      List<Message> child_list = query.getResult();
      if (child_list != null && child_list.size() > 0)
      {
        top_list.addAll(child_list);
      }

      return top_list;
    }
    throw new PersistenceException(
        "No top level thread or more than one top level thread was found");

  }

  /**
   * Selects a single message with status information.
   * 
   * @param messageId
   *          The id of the message.
   * @param userId
   *          The id of the user.
   */
  public Message loadWithStatusByIdAndUserId(Id messageId, Id userId)
      throws PersistenceException
  {
    return loadWithStatusByIdAndUserId(messageId, userId, null);
  }

  public Id[] findPreviousAndNextThreadIdsInForum(Id forumId, Id threadId,
      Id userId)
      throws PersistenceException
  {
    return findPreviousAndNextThreadIdsInForum(forumId, threadId, userId, null);
  }

  public Id[] findPreviousAndNextThreadIdsInForum(Id forumId, Id threadId,
      Id userId, Connection con)
      throws PersistenceException
  {
    // The procedure returns the neighbouring thread ids through output parameters. The constructor
    // rejects a null or unset forum, thread or user id with IllegalArgumentException before
    // anything runs.
    LoadPreviousAndNextThreadIdsInForumQuery query = new LoadPreviousAndNextThreadIdsInForumQuery(
        forumId, threadId, userId);
    runQuery(query, con);
    // Index 0 holds the previous thread id and index 1 the next one. Each stays Id.UNSET_ID unless
    // processResults replaced it.
    return new Id[] {query.getPreviousId(), query.getNextId()};
  }

  public Message loadWithStatusByIdAndUserId(Id messageId, Id userId,
      Connection con)
      throws PersistenceException
  {
    // The SQL comes from the named external template. setValue supplies bound parameters, and
    // setVariable supplies flags that choose which parts of the template apply.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessageWithStatus.byMsgId");
    query.addMap(MessageDbMap.MAP);
    query.setValue("msgmain_pk1", messageId);

    // A null or invalid user id turns off the template's per-user part. The per-user status fields
    // are then left at their MessageStatus defaults.
    boolean hasUser = Id.isValid(userId);
    query.setVariable("useUser", hasUser);
    if (hasUser)
    {
      query.setValue("users_pk1", userId);
    }

    // The handler takes the message from the mapped columns and attaches a fresh MessageStatus
    // filled from extra columns of the same row.
    query.setRowHandler(new RowHandler() {
      public Object processRow(SelectQuery query, ResultSet rst)
          throws SQLException, PersistenceException
      {
        Message m = null;
        DbUnmarshaller um = ((ExternalSelectQuery)query).getUnmarshaller();
        Object row = um.unmarshall();
        m = (Message)row;

        MessageStatus ms = new MessageStatus();
        ms.setAverageRating(DbUtil.getFloat(rst, "averageRating", 0));

        // ancestor is read with no default, unlike the counts around it, which fall back to 0.
        ms.setAncestorPK(DbUtil.getInteger(rst, "ancestor"));
        ms.setNumberOfChildren(DbUtil.getInteger(rst, "numberOfChildren", 0));
        ms.setNumberOfChildrenNoDraft(
            DbUtil.getInteger(rst, "numberOfChildrenNodraft", 0));
        ms.setHasAttachment(DbUtil.getBoolean(rst, "hasAttachment"));
        ms.setTotalViews(DbUtil.getInteger(rst, "totalViews", 0));

        if (hasUser)
        {
          ms.setIsFlagged(DbUtil.getBoolean(rst, "hasFlag", false));
          ms.setHasSubscription(DbUtil.getBoolean(rst, "hasSubscription",
              false));
          ms.setReadCount(DbUtil.getInteger(rst, "readCount", 0));
          ms.setIsRead(DbUtil.getBoolean(rst, "isRead", false));
          // wasNull reports on the isRead column just read, so a NULL read flag falls back to the
          // read count. For example, readCount 3 with a NULL isRead gives read true, and readCount
          // 0 gives false.
          if (rst.wasNull())
          {
            ms.setIsRead(ms.getReadCount() > 0);
          }
        }

        m.setMessageStatus(ms);

        return m;
      }
    });

    return loadObject(query, con);
  }

  /**
   * Selects the messages corresponding to the ids.
   * 
   * @param ids
   *          The comma-delimited list of ids.
   */
  public List<Message> collectMessagesByIds(String ids)
      throws PersistenceException, KeyNotFoundException

  {
    return collectMessagesByIds(ids, null);

  }

  public List<Message> collectMessagesByIds(String ids, Connection con)
      throws PersistenceException, KeyNotFoundException

  {
    // Only the id list is set, so CollectMessageQuery takes its id-list branch. There the ids are
    // checked to be comma-separated integers before being written into the SQL text.
    CollectMessageQuery query = new CollectMessageQuery(ids, null, null, null);
    return (BbList<Message>)super.loadList(query, con);
  }

  public List<Message> collectMessagesByUserIdAndForumId(Id user_id,
      Id forum_id)
      throws PersistenceException, KeyNotFoundException

  {
    return collectMessagesByUserIdAndForumId(user_id, forum_id, null);

  }

  public List<Message> collectMessagesByUserIdAndForumId(Id user_id,
      Id forum_id, Connection con)
      throws PersistenceException, KeyNotFoundException

  {
    // User and forum set with no id list: the query returns that user's published messages in the
    // forum, newest key first.
    CollectMessageQuery query = new CollectMessageQuery(null, user_id, null,
        forum_id);
    return (BbList<Message>)super.loadList(query, con);
  }

  public List<Message> collectMessagesByUserIdAndThreadId(Id user_id,
      Id thread_id)
      throws PersistenceException, KeyNotFoundException

  {
    return collectMessagesByUserIdAndThreadId(user_id, thread_id, null);

  }

  public List<Message> collectMessagesByUserIdAndThreadId(Id user_id,
      Id thread_id, Connection con)
      throws PersistenceException, KeyNotFoundException

  {
    // User and thread set: the query returns the user's published messages whose thread top
    // message is thread_id.
    CollectMessageQuery query = new CollectMessageQuery(null, user_id,
        thread_id, null);
    return (BbList<Message>)super.loadList(query, con);
  }

  public List<Message> collectMessagesByThreadId(Id thread_id)
      throws PersistenceException, KeyNotFoundException

  {
    return collectMessagesByThreadId(thread_id, null);

  }

  public List<Message> collectMessagesByThreadId(Id thread_id, Connection con)
      throws PersistenceException, KeyNotFoundException

  {
    // Thread only: the query becomes a union of the thread's descendants and the thread's own top
    // message. The thread id is bound twice.
    CollectMessageQuery query = new CollectMessageQuery(null, null, thread_id,
        null);
    return (BbList<Message>)super.loadList(query, con);
  }

  /**
   * Selects the messages matching the search criteria.
   */
  public List<Message> collectMessagesBySearch(Id user_id, String key_word,
      String start_date, String end_date,
      String scope_level, Id scope_pk1)
      throws PersistenceException, KeyNotFoundException

  {
    return collectMessagesBySearch(user_id, key_word, start_date, end_date,
        scope_level, scope_pk1, null);

  }

  public List<Message> collectMessagesBySearch(Id user_id, String key_word,
      String start_date, String end_date,
      String scope_level, Id scope_pk1,
      Connection con)
      throws PersistenceException, KeyNotFoundException

  {
    // The search constructor lowercases the keyword. The scope level chooses what scope_pk1 is
    // compared with: the thread ancestor, the forum, the forums of a conference, or the forums of
    // a course's conferences.
    CollectMessageQuery query = new CollectMessageQuery(user_id, key_word,
        start_date, end_date, scope_level, scope_pk1);
    return (BbList<Message>)super.loadList(query, con);
  }

  /**
   * Retrieves the top-level threads of a forum with their counts.
   */
  public List<?> loadThreadWithStatus(Id forum_id, Id user_id)
      throws PersistenceException

  {
    return loadThreadWithStatus(forum_id, user_id, null);
  }

  public List<?> loadThreadWithStatus(Id forum_id, Id user_id, Connection con)
      throws PersistenceException

  {
    // Each row is a top-level thread. Its total, read and view counts for the user sit in a nested
    // MessageStatus.
    LoadTopThreadAndStatusQuery query = new LoadTopThreadAndStatusQuery(
        forum_id, user_id);
    return super.loadList(query, con);
  }

  /**
   * Retrieves the messages of a forum with all status information and
   * attachments.
   */

  public List<Message> loadMessagesByForumIdWithStatus(Id forum_id,
      Id user_id,
      boolean unreadOnly,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags)
      throws PersistenceException

  {
    return loadMessagesByForumIdWithStatus(forum_id, user_id, unreadOnly,
        heavyAttachment, includeTopic, loadTags, null);
  }

  public List<Message> loadMessagesByForumIdWithStatus(Id forum_id,
      Id user_id,
      boolean unreadOnly,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags,
      Connection con)
      throws PersistenceException

  {
    // The same byForumId template also serves the author and tag loaders below. The authorOnly and
    // tagOnly variables decide which filter it applies.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byForumId");

    query.addMap(MessageDbMap.MAP);

    // Joined users carry only the id and the two name fields, taken from getFilteredUserMap.
    query.addMap(getFilteredUserMap());

    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }

    query.setValue("forummain_pk1", forum_id);
    query.setValue("users_pk1", user_id);
    // authorOnly and tagOnly are set false so the shared template filters by neither author nor
    // tag here.
    query.setVariable("unreadOnly", unreadOnly);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);
    query.setVariable("authorOnly", false);
    query.setVariable("tagOnly", false);

    // Handler settings: no parent position fields and no child count fields. The thread topic is
    // read only when includeTopic is set, and the average rating and attachment flag are always
    // read.
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        includeTopic));
    BbList<Message> msgs = (BbList<Message>)this.loadList(query, con);

    // Tags for all messages are fetched in one DAO call keyed by message id. The same list
    // instance is returned.
    if (loadTags)
      return loadTagsIntoMessages(msgs, false);
    return msgs;
  }

  public List<Message> loadMessagesByThreadIdWithStatus(Id msg_id,
      Id user_id,
      boolean unreadOnly,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags)
      throws PersistenceException

  {
    return loadMessagesByThreadIdWithStatus(msg_id, user_id, unreadOnly,
        heavyAttachment, includeTopic, loadTags, null);
  }

  public List<Message> loadMessagesByThreadIdWithStatus(Id msg_id,
      Id user_id,
      boolean unreadOnly,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags,
      Connection con)
      throws PersistenceException

  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byThreadId");

    query.addMap(MessageDbMap.MAP);

    query.addMap(getFilteredUserMap());

    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }

    query.setValue("msgmain_pk1", msg_id);
    query.setValue("users_pk1", user_id);
    query.setVariable("unreadOnly", unreadOnly);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeParentInfo", false);
    query.setVariable("authorOnly", false);

    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        false));
    BbList<Message> msgs = (BbList<Message>)this.loadList(query, con);
    // The thread template has no topic column, so the handler is built with topic off. The topic
    // is filled afterwards from the thread's top message by loadTopicInfoIntoMessages.
    if (includeTopic)
    {
      loadTopicInfoIntoMessages(msgs, msg_id, con);
    }

    if (loadTags)
      return loadTagsIntoMessages(msgs, false);
    return msgs;
  }

  /**
   * Load messages in several threads in a forum.
   * 
   * @param threadIds
   *          Ids of threads to pull messages for
   * @throws PersistenceException
   */
  @SuppressWarnings("unchecked")
  public List<Message> loadMessagesByThreadIdsWithStatus(List<Id> threadIds,
      Id forumId,
      Id user_id,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags)
      throws PersistenceException
  {
    return loadMessagesByThreadIdsWithStatus(threadIds, forumId, user_id,
        heavyAttachment, includeTopic, loadTags, null);
  }

  @SuppressWarnings("unchecked")
  public List<Message> loadMessagesByThreadIdsWithStatus(List<Id> threadIds,
      Id forumId,
      Id user_id,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags,
      Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byThreadIds");

    // Each IN list holds at most 1000 ids; further ids go into OR'ed IN lists

    StringBuilder xm_threadIdInClause = new StringBuilder(
        "xm.ancestor_pk1 in (");
    StringBuilder m_threadIdInClause = new StringBuilder("m.pk1 in (");
    StringBuilder a_threadIdInClause = new StringBuilder("a.pk1 in (");

    // i counts the ids already written. A separator goes before every id except the first, and at
    // each multiple of 1000 the current list is closed and a new OR'ed list opened. For example,
    // 2500 ids give each clause three lists of 1000, 1000 and 500 keys.
    int i = 0;
    for (Id id : threadIds)
    {
      if (0 != i)
      {
        if (0 == (i % 1000))
        {
          xm_threadIdInClause.append(" ) or xm.ancestor_pk1 in ( ");
          m_threadIdInClause.append(" ) or m.pk1 in ( ");
          a_threadIdInClause.append(" ) or a.pk1 in ( ");
        }
        else
        {
          xm_threadIdInClause.append(", ");
          m_threadIdInClause.append(", ");
          a_threadIdInClause.append(", ");
        }
      }

      // Each id is cast to PkId, and its integer key is written into all three clauses, one for
      // each alias prefix: xm, m and a.
      int pk1 = ((PkId)id).getPk1();
      xm_threadIdInClause.append(pk1);
      m_threadIdInClause.append(pk1);
      a_threadIdInClause.append(pk1);
      i++;
    }

    xm_threadIdInClause.append(")");
    m_threadIdInClause.append(")");
    a_threadIdInClause.append(")");

    query.addMap(MessageDbMap.MAP);
    query.addMap(getFilteredUserMap());

    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }

    query.setValue("users_pk1", user_id);
    query.setValue("forummain_pk1", forumId);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);
    // The clauses are passed as template variables rather than bound values, so the template
    // receives them as SQL text.
    query.setVariable("xm_threadIdInClause", xm_threadIdInClause);
    query.setVariable("m_threadIdInClause", m_threadIdInClause);
    query.setVariable("a_threadIdInClause", a_threadIdInClause);

    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        includeTopic));

    BbList<Message> msgs = (BbList<Message>)this.loadList(query, con);
    if (loadTags)
      return loadTagsIntoMessages(msgs, false);
    return msgs;
  }

  /**
   * Retrieves the messages of an author in a forum, with all status
   * information and attachments.
   */

  public List<Message> loadMessagesByForumIdAndAuthorIdWithStatus(Id forum_id,
      Id user_id,
      Id author_id,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags)
      throws PersistenceException

  {
    return loadMessagesByForumIdAndAuthorIdWithStatus(forum_id, user_id,
        author_id, heavyAttachment, includeTopic, loadTags, null);
  }

  public List<Message> loadMessagesByForumIdAndAuthorIdWithStatus(Id forum_id,
      Id user_id,
      Id author_id,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags,
      Connection con)
      throws PersistenceException

  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byForumId");

    query.addMap(MessageDbMap.MAP);

    query.addMap(getFilteredUserMap());

    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }

    query.setValue("forummain_pk1", forum_id);
    query.setValue("users_pk1", user_id);
    // authorOnly enables the author filter on author_pk1, and unreadOnly is forced off.
    query.setValue("author_pk1", author_id);
    query.setVariable("unreadOnly", false);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);
    query.setVariable("authorOnly", true);
    query.setVariable("tagOnly", false);

    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        includeTopic));
    BbList<Message> msgs = (BbList<Message>)this.loadList(query, con);

    if (loadTags)
      return loadTagsIntoMessages(msgs, false);
    return msgs;
  }

  public List<Message> loadMessagesByForumIdAndTagIdWithStatus(Id forum_id,
      Id user_id,
      Id tag_id,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags)
      throws PersistenceException

  {
    return loadMessagesByForumIdAndTagIdWithStatus(forum_id, user_id, tag_id,
        heavyAttachment, includeTopic, loadTags, null);
  }

  @SuppressWarnings("unchecked")
  public List<Message> loadMessagesByForumIdAndTagIdWithStatus(Id forum_id,
      Id user_id,
      Id tag_id,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags,
      Connection con)
      throws PersistenceException

  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byForumId");

    query.addMap(MessageDbMap.MAP);

    query.addMap(getFilteredUserMap());

    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }

    query.setValue("forummain_pk1", forum_id);
    query.setValue("users_pk1", user_id);
    // tagOnly enables the filter on tag_pk1, and author filtering stays off.
    query.setValue("tag_pk1", tag_id);
    query.setVariable("unreadOnly", false);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);
    query.setVariable("authorOnly", false);
    query.setVariable("tagOnly", true);

    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        includeTopic));
    BbList<Message> msgs = (BbList<Message>)this.loadList(query, con);

    if (loadTags)
      return loadTagsIntoMessages(msgs, false);
    return msgs;
  }

  public List<Message> loadMessagesByThreadIdAndAuthorIdWithStatus(
      Id msg_id,
      Id user_id,
      Id author_id,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags)
      throws PersistenceException

  {
    return loadMessagesByThreadIdAndAuthorIdWithStatus(msg_id, user_id,
        author_id, heavyAttachment, includeTopic, loadTags, null);
  }

  public List<Message> loadMessagesByThreadIdAndAuthorIdWithStatus(
      Id msg_id,
      Id user_id,
      Id author_id,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags,
      Connection con)
      throws PersistenceException

  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byThreadId");

    query.addMap(MessageDbMap.MAP);

    query.addMap(getFilteredUserMap());

    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }

    query.setValue("msgmain_pk1", msg_id);
    query.setValue("users_pk1", user_id);
    query.setValue("author_pk1", author_id);
    query.setVariable("unreadOnly", false);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeParentInfo", false);
    query.setVariable("authorOnly", true);

    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        false));
    BbList<Message> msgs = (BbList<Message>)this.loadList(query, con);
    // As in loadMessagesByThreadIdWithStatus, the topic is filled after loading, from the first
    // top-level message in the list or from msg_id itself.
    if (includeTopic)
    {
      loadTopicInfoIntoMessages(msgs, msg_id, con);
    }

    if (loadTags)
      return loadTagsIntoMessages(msgs, false);
    return msgs;
  }

  /**
   * Retrieves messages by specified message ids, with all status information
   * and attachments.
   */

  public List<Message> loadMessagesByMsgIdsWithStatus(List<Id> ids,
      Id userId,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags)
      throws PersistenceException

  {
    return loadMessagesByMsgIdsWithStatus(ids, userId, heavyAttachment,
        includeTopic, loadTags, null);
  }

  public List<Message> loadMessagesByMsgIdsWithStatus(List<Id> ids,
      Id userId,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags,
      Connection con)
      throws PersistenceException

  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byMsgIds");

    query.addMap(MessageDbMap.MAP);

    query.addMap(getFilteredUserMap());

    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }
    query.setValue("users_pk1", userId);
    // The ids are joined into a comma-separated integer list and passed as a variable, so they
    // become part of the SQL text.
    query.setVariable("msg_ids", buildMessageIdsList(ids));
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);

    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        includeTopic));
    BbList<Message> msgs = (BbList<Message>)this.loadList(query, con);

    if (loadTags)
      return loadTagsIntoMessages(msgs, false);
    return msgs;
  }

  /**
   * Searches messages within a scope by keyword and date range, with all status
   * information and attachments.
   */

  public List<Message> loadMessagesBySearchWithStatus(
      Id userId,
      String scopeType,
      Id scopeId,
      String keyWord,
      String startDate, String endDate,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags)
      throws PersistenceException

  {
    return loadMessagesBySearchWithStatus(userId, scopeType, scopeId, keyWord,
        startDate, endDate, heavyAttachment, includeTopic, loadTags, null);
  }

  public List<Message> loadMessagesBySearchWithStatus(
      Id userId,
      String scopeType,
      Id scopeId,
      String keyWord,
      String startDate, String endDate,
      boolean heavyAttachment,
      boolean includeTopic,
      boolean loadTags,
      Connection con)
      throws PersistenceException

  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.bySearch");

    query.addMap(MessageDbMap.MAP);

    query.addMap(getFilteredUserMap());

    // Unlike the other status loaders, this one adds the attachment map whatever heavyAttachment
    // is. The flag reaches the template only as the includeAttachment variable.
    query.addMap(MessageAttachmentDbMap.MAP);

    query.setValue("users_pk1", userId);
    query.setValue("scope_pk1", scopeId);
    query.setVariable("scope_type", scopeType);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);

    if (StringUtil.isEmpty(keyWord))
    {
      query.setVariable("hasKeyword", false);
    }
    else
    {
      // Only on Oracle is the template told that the keyword has multibyte characters. The check
      // can throw UnsupportedEncodingException, which is wrapped as PersistenceException. On other
      // databases the variable is not set.
      if (_bbDatabase.isOracle())
      {
        try
        {
          if (StringUtil.hasMultibyteCharacters(keyWord))
          {
            query.setVariable("hasMultibyteChars", true);
          }
        }
        catch (UnsupportedEncodingException e)
        {
          throw new PersistenceException(e);
        }
      }
      // The keyword becomes a lowercase contains pattern with ! as its escape character. ! is
      // doubled first and _ is prefixed with ! second, so the ! added for _ is not doubled again.
      // For example, 50_Off! becomes %50_off!%, then %50_off!!%, then %50!_off!!%.
      keyWord = "%" + keyWord + "%";
      keyWord = keyWord.toLowerCase();
      keyWord = TextFormat.noRegExReplace(keyWord, "!", "!!");
      keyWord = TextFormat.noRegExReplace(keyWord, "_", "!_");

      query.setValue("keyword", new StringWrapper(keyWord, true));
      query.setVariable("hasKeyword", true);
    }

    // Date strings are bound as given. A null or empty date turns its condition off through the
    // hasStartDate or hasEndDate variable.
    if (StringUtil.isEmpty(startDate))
    {
      query.setVariable("hasStartDate", false);
    }
    else
    {
      query.setValue("startDate", startDate);
      query.setVariable("hasStartDate", true);
    }

    if (StringUtil.isEmpty(endDate))
    {
      query.setVariable("hasEndDate", false);
    }
    else
    {
      query.setValue("endDate", endDate);
      query.setVariable("hasEndDate", true);
    }

    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        includeTopic));

    BbList<Message> msgs = (BbList<Message>)this.loadList(query, con);

    if (loadTags)
      return loadTagsIntoMessages(msgs, false);
    return msgs;
  }

  /**
   * Loads all the top-level threads in a forum, with all status information,
   * plus {@link MessageStatusDbMap#TOTAL_COUNT} and
   * {@link MessageStatusDbMap#READ_COUNT}. This method does not return
   * replies. To get the messages in a thread, use
   * {@link #loadMessageThreadWithStatusAndTags(Id, Id, boolean, boolean, boolean)}
   */
  public List<Message> loadTopThreadsWithStatusAndCountsByForumId(Id forum_id,
      Id user_id,
      boolean loadAttachments,
      boolean loadTags,
      boolean flagRollup)
      throws PersistenceException
  {
    return loadTopThreadsWithStatusAndCountsByForumId(forum_id, user_id,
        loadAttachments, loadTags, flagRollup, null);
  }

  /**
   * Loads all the top-level threads in a forum, with all status information,
   * plus {@link MessageStatusDbMap#TOTAL_COUNT} and
   * {@link MessageStatusDbMap#READ_COUNT}. This method does not return
   * replies. To get the messages in a thread, use
   * {@link #loadMessageThreadWithStatusAndTags(Id, Id, boolean, boolean, boolean)}
   */
  public List<Message> loadTopThreadsWithStatusAndCountsByForumId(Id forum_id,
      Id user_id,
      boolean loadAttachments,
      boolean loadTags,
      boolean flagRollup,
      Connection con)
      throws PersistenceException
  {
    // Two queries run. This one loads top-level messages without their body, and the count query
    // below loads per-thread child counts. The results are then merged by message id.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatusAndCounts.byForumId.messagePart");

    // Add all message fields except for body -- we never want to return that.

    FilteredDbObjectMap messageMap = new FilteredDbObjectMap(MessageDbMap.MAP,
        "id", "createdDate", "modifiedDate", "PostDate", "EditDate", "UserId",
        "ForumId", "ParentId", "IsFromCartridge", "PostAsAnonymous",
        "IsThreadLocked", "HitCount", "PostedName", "Subject", "BodyLength",
        "Linkrefid", "Lifecycle");
    query.addMap(messageMap);
    query.addMap(getFilteredUserMap());

    query.setValue("forummain_pk1", forum_id);
    query.setValue("users_pk1", user_id);
    query.setVariable("onlyTopLevelMessages", true);
    query.setVariable("onlyImmediateChildren", false);
    query.setVariable("includeAttachment", loadAttachments);

    // Five-argument handler: no parent fields, counts, topic or average rating. The attachment
    // flag is read only when loadAttachments is set.
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        false, false, loadAttachments));
    BbList<Message> msgs = (BbList<Message>)this.loadList(query, con);

    // countsMap is filled by the count query's row handler as a side effect. The list that
    // loadList returns for that query is discarded.
    final Map<Id, MessageStatus> countsMap = new HashMap<Id, MessageStatus>();
    final ExternalSelectQuery countQuery = ExternalQueryFactory.getInstance()
        .loadSelect(
            "discussionboard/message/loadMessagesWithStatusAndCounts.byForumId.countPart");
    countQuery.addMap(MessageStatusDbMap.MAP);
    countQuery.setValue("forummain_pk1", forum_id);
    countQuery.setValue("users_pk1", user_id);
    countQuery.setVariable("onlyTopLevelMessages", true);
    countQuery.setVariable("onlyImmediateChildren", false);

    countQuery.setRowHandler(new RowHandler() {
      public Object processRow(SelectQuery query, ResultSet rst)
          throws SQLException, PersistenceException
      {
        // The id is rebuilt from the pk1 column with the message data type, so it can be looked up
        // against the ids of the loaded messages.
        Id messageId = Id.generateId(Message.DATA_TYPE,
            DbUtil.getInteger(rst, "pk1"));
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.setTotalCount(DbUtil.getInteger(rst, "totalChildCount",
            0));
        messageStatus.setReadCount(DbUtil.getInteger(rst, "readChildCount", 0));
        // A thread counts as flagged when at least one child is flagged. flaggedChildCount 2 gives
        // true, and 0 or NULL gives false.
        messageStatus.setIsFlagged(
            DbUtil.getInteger(rst, "flaggedChildCount", 0) > 0);
        countsMap.put(messageId, messageStatus);
        return messageStatus;
      }

    });

    this.loadList(countQuery, con);

    // Merge step: a thread with a counts row takes its total and read counts, and with flagRollup
    // it is flagged if it or any child is flagged. A thread with no counts row gets 0 and 0 and
    // keeps its own flag.
    for (Message m : msgs)
    {
      MessageStatus ms = countsMap.get(m.getId());
      MessageStatus messageMs = m.getMessageStatus();
      if (null != ms)
      {
        messageMs.setTotalCount(ms.getTotalCount());
        messageMs.setReadCount(ms.getReadCount());
        if (flagRollup)
        {
          messageMs.setIsFlagged(
              messageMs.getIsFlagged() || ms.getIsFlagged());
        }
        else
        {
          messageMs.setIsFlagged(messageMs.getIsFlagged());
        }
      }
      else
      {
        messageMs.setTotalCount(0);
        messageMs.setReadCount(0);
      }
    }

    // Top-level threads get their tags through the tag-cloud lookup, whereas the other loaders
    // pass false.
    if (loadTags)
      return loadTagsIntoMessages(msgs, true);
    return msgs;
  }

  /**
   * Loads all the messages in a forum, with all status information,
   * plus {@link MessageStatusDbMap#TOTAL_COUNT} and
   * {@link MessageStatusDbMap#READ_COUNT}. This method does not return tags.
   * <p>
   * This query brings back ALL messages in the forum along with their status.
   * It then makes ANOTHER query to bring back ALL the message counts. Any user
   * of this method should realize that a large forum will bring back a lot of
   * content.
   * <p>
   * This method always includes attachments.
   */
  public List<Message> loadMessagesWithStatusAndCountsByForumId(
      Id forum_id,
      Id user_id)
      throws PersistenceException
  {
    return loadMessagesWithStatusAndCountsByForumId(forum_id, user_id, null);
  }

  /**
   * Loads all the messages in a forum, with all status information,
   * plus {@link MessageStatusDbMap#TOTAL_COUNT} and
   * {@link MessageStatusDbMap#READ_COUNT}. This method does not return tags.
   * <p>
   * This query brings back ALL messages in the forum along with their status.
   * It then makes ANOTHER query to bring back ALL the message counts. Any user
   * of this method should realize that a large forum will bring back a lot of
   * content.
   * <p>
   * This method always includes attachments.
   */
  public List<Message> loadMessagesWithStatusAndCountsByForumId(
      Id forum_id,
      Id user_id,
      Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatusAndCounts.byForumId.messagePart");
    // Add all message fields except for body -- we never want to return that.

    FilteredDbObjectMap messageMap = new FilteredDbObjectMap(MessageDbMap.MAP,
        "id", "createdDate", "modifiedDate", "PostDate", "EditDate", "UserId",
        "ForumId", "ParentId", "IsFromCartridge", "PostAsAnonymous",
        "IsThreadLocked", "HitCount", "PostedName", "Subject", "BodyLength",
        "Linkrefid", "Lifecycle");
    query.addMap(messageMap);
    query.addMap(getFilteredUserMap());

    query.setValue("forummain_pk1", forum_id);
    query.setValue("users_pk1", user_id);
    // All messages of the forum are loaded, not just top-level ones, and attachments are always
    // on. The count query below uses the same scope flags, so its rows cover the same messages.
    query.setVariable("onlyTopLevelMessages", false);
    query.setVariable("onlyImmediateChildren", false);
    query.setVariable("includeAttachment", true);

    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        false, false, true));
    final List<Message> msgs = (BbList<Message>)this.loadList(query, con);

    final Map<Id, MessageStatus> countsMap = new HashMap<>();
    final ExternalSelectQuery countQuery = ExternalQueryFactory.getInstance()
        .loadSelect(
            "discussionboard/message/loadMessagesWithStatusAndCounts.byForumId.countPart");
    countQuery.addMap(MessageStatusDbMap.MAP);
    countQuery.setValue("forummain_pk1", forum_id);
    countQuery.setValue("users_pk1", user_id);
    countQuery.setVariable("onlyTopLevelMessages", false);
    countQuery.setVariable("onlyImmediateChildren", false);

    countQuery.setRowHandler(new RowHandler() {
      @Override
      public Object processRow(SelectQuery query, ResultSet rst)
          throws SQLException, PersistenceException
      {
        Id messageId = Id.generateId(Message.DATA_TYPE,
            DbUtil.getInteger(rst, "pk1"));
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.setTotalCount(DbUtil.getInteger(rst, "totalChildCount",
            0));
        messageStatus.setReadCount(DbUtil.getInteger(rst, "readChildCount", 0));
        countsMap.put(messageId, messageStatus);
        return messageStatus;
      }

    });

    this.loadList(countQuery, con);

    // Same merge as the top-thread loader but without a flag rollup, so the flag stays as the row
    // handler read it.
    for (Message m : msgs)
    {
      MessageStatus ms = countsMap.get(m.getId());
      MessageStatus messageMs = m.getMessageStatus();
      if (null != ms)
      {
        messageMs.setTotalCount(ms.getTotalCount());
        messageMs.setReadCount(ms.getReadCount());
      }
      else
      {
        messageMs.setTotalCount(0);
        messageMs.setReadCount(0);
      }
    }

    return msgs;
  }

  /**
   * Loads the immediate children of a message. Bring back a message's direct
   * replies all information for that message including status, plus
   * {@link MessageStatusDbMap#TOTAL_COUNT} and
   * {@link MessageStatusDbMap#READ_COUNT}. This method does not return tags.
   * <p>
   * This method always brings back message attachments.
   */
  public List<Message> loadImmediateChildrenWithStatusAndCountsByMessageId(
      Id messageId,
      Id forumId,
      Id user_id)
      throws PersistenceException
  {
    return loadImmediateChildrenWithStatusAndCountsByMessageId(messageId,
        forumId, user_id, null);
  }

  /**
   * Loads the immediate children of a message. Bring back a message's direct
   * replies all information for that message including status, plus
   * {@link MessageStatusDbMap#TOTAL_COUNT} and
   * {@link MessageStatusDbMap#READ_COUNT}. This method does not return tags.
   * <p>
   * This method always brings back message attachments.
   */
  public List<Message> loadImmediateChildrenWithStatusAndCountsByMessageId(
      Id messageId,
      Id forumId,
      Id user_id,
      Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatusAndCounts.byForumId.messagePart");
    // Add all message fields except for body -- we never want to return that.

    FilteredDbObjectMap messageMap = new FilteredDbObjectMap(MessageDbMap.MAP,
        "id", "createdDate", "modifiedDate", "PostDate", "EditDate", "UserId",
        "ForumId", "ParentId", "IsFromCartridge", "PostAsAnonymous",
        "IsThreadLocked", "HitCount", "PostedName", "Subject", "BodyLength",
        "Linkrefid", "Lifecycle");
    query.addMap(messageMap);
    query.addMap(getFilteredUserMap());

    query.setValue("forummain_pk1", forumId);
    query.setValue("users_pk1", user_id);
    // The message id restricts both queries to the direct replies of messageId, with
    // onlyImmediateChildren on and onlyTopLevelMessages off.
    query.setValue("msgmain_pk1", messageId);
    query.setVariable("onlyTopLevelMessages", false);
    query.setVariable("onlyImmediateChildren", true);
    query.setVariable("includeAttachment", true);

    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false,
        false, false, true));
    final List<Message> msgs = (BbList<Message>)this.loadList(query, con);

    final Map<Id, MessageStatus> countsMap = new HashMap<>();
    final ExternalSelectQuery countQuery = ExternalQueryFactory.getInstance()
        .loadSelect(
            "discussionboard/message/loadMessagesWithStatusAndCounts.byForumId.countPart");
    countQuery.addMap(MessageStatusDbMap.MAP);
    countQuery.setValue("forummain_pk1", forumId);
    countQuery.setValue("users_pk1", user_id);
    countQuery.setValue("msgmain_pk1", messageId);
    countQuery.setVariable("onlyTopLevelMessages", false);
    countQuery.setVariable("onlyImmediateChildren", true);

    countQuery.setRowHandler(new RowHandler() {
      @Override
      public Object processRow(SelectQuery query, ResultSet rst)
          throws SQLException, PersistenceException
      {
        Id messageId = Id.generateId(Message.DATA_TYPE,
            DbUtil.getInteger(rst, "pk1"));
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.setTotalCount(DbUtil.getInteger(rst, "totalChildCount",
            0));
        messageStatus.setReadCount(DbUtil.getInteger(rst, "readChildCount", 0));
        countsMap.put(messageId, messageStatus);
        return messageStatus;
      }

    });

    this.loadList(countQuery, con);

    for (Message m : msgs)
    {
      MessageStatus ms = countsMap.get(m.getId());
      MessageStatus messageMs = m.getMessageStatus();
      if (null != ms)
      {
        messageMs.setTotalCount(ms.getTotalCount());
        messageMs.setReadCount(ms.getReadCount());
      }
      else
      {
        messageMs.setTotalCount(0);
        messageMs.setReadCount(0);
      }
    }

    return msgs;
  }

  public List<Message> loadMessageThreadWithStatusAndTags(Id msg_id,
      Id user_id,
      boolean heavyAttachment,
      boolean loadBody,
      boolean includeTopic)
      throws PersistenceException
  {
    return loadMessageThreadWithStatusAndTags(msg_id, user_id, heavyAttachment,
        loadBody, includeTopic, null);
  }

  public List<Message> loadMessageThreadWithStatusAndTags(Id msg_id,
      Id user_id,
      boolean heavyAttachment,
      boolean loadBody,
      boolean includeTopic,
      Connection con)
      throws PersistenceException
  {
    // Same loader as loadMessageThreadWithStatus, but with includeTags on, so tags are loaded onto
    // every message of the thread.
    return loadMessageThreadWithStatus(msg_id, user_id, heavyAttachment,
        loadBody, includeTopic, true, con);
  }

  public List<Message> loadMessageThreadWithStatus(Id msg_id,
      Id user_id,
      boolean heavyAttachment,
      boolean loadBody,
      boolean includeTopic)
      throws PersistenceException
  {
    return loadMessageThreadWithStatus(msg_id, user_id, heavyAttachment,
        loadBody, includeTopic, null);
  }

  public List<Message> loadMessageThreadWithStatus(Id msg_id,
      Id user_id,
      boolean heavyAttachment,
      boolean loadBody,
      boolean includeTopic,
      Connection con)
      throws PersistenceException
  {
    // includeTags off: the thread comes back without tags.
    return loadMessageThreadWithStatus(msg_id, user_id, heavyAttachment,
        loadBody, includeTopic, false, con);
  }

  private List<Message> loadMessageThreadWithStatus(Id msg_id,
      Id user_id,
      boolean heavyAttachment,
      boolean loadBody,
      boolean includeTopic,
      boolean includeTags,
      Connection con)
      throws PersistenceException

  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byThreadId");

    // loadBody chooses between the full message map and a filtered map that leaves the body column
    // out.
    if (loadBody)
      query.addMap(MessageDbMap.MAP);
    else
    {
      FilteredDbObjectMap messageMap = new FilteredDbObjectMap(MessageDbMap.MAP,
          "id", "createdDate", "modifiedDate", "PostDate", "EditDate", "UserId",
          "ForumId", "ParentId", "IsFromCartridge", "PostAsAnonymous",
          "IsThreadLocked", "HitCount", "PostedName", "Subject", "BodyLength",
          "Linkrefid", "Lifecycle");
      query.addMap(messageMap);
    }

    query.addMap(getFilteredUserMap());

    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }

    query.setValue("msgmain_pk1", msg_id);
    query.setValue("users_pk1", user_id);
    query.setVariable("unreadOnly", false);
    query.setVariable("includeAttachment", heavyAttachment);
    // includeParentInfo is on and the handler reads parentPosition and ancestorDistance, so each
    // status places its message within the thread. NULL values become null.
    query.setVariable("includeParentInfo", true);
    query.setVariable("authorOnly", false);

    query.setRowHandler(new LoadMessagesWithStatusRowHandler(true, false,
        false));
    BbList<Message> msgs = (BbList<Message>)this.loadList(query, con);

    if (includeTopic)
    {
      loadTopicInfoIntoMessages(msgs, msg_id, con);
    }

    if (!includeTags)
    {
      return msgs;
    }
    return loadTagsIntoMessages(msgs, false);
  }

  /**
   * Helper class for all the loadMessage*WithStatus data loaders. This
   * centralizes the creation of all mapped data including MessageStatus objects
   * that these messages need.
   */
  private class LoadMessagesWithStatusRowHandler
      implements RowHandler
  {
    /**
     * Flags fixed at construction that choose which optional columns processRow reads. Each flag
     * must match what the query returns, because the handler reads only the columns its flags
     * enable.
     */
    private boolean _includeParentStatusFields;
    private boolean _includeThreadTopicStatusField;
    private boolean _includeCountFields;
    private boolean _includeAverageRating;
    private boolean _includeAttachmentFlag;

    public LoadMessagesWithStatusRowHandler(
        boolean includeParentStatusFields,
        boolean includeCountFields,
        boolean includeThreadTopicStatusField)
    {
      // The three-argument form turns the average rating and the attachment flag on.
      this(includeParentStatusFields, includeCountFields,
          includeThreadTopicStatusField, true, true);
    }

    public LoadMessagesWithStatusRowHandler(
        boolean includeParentStatusFields,
        boolean includeCountFields,
        boolean includeThreadTopicStatusField,
        boolean includeAverageRating,
        boolean includeAttachmentFlag)
    {
      _includeParentStatusFields = includeParentStatusFields;
      _includeCountFields = includeCountFields;
      _includeThreadTopicStatusField = includeThreadTopicStatusField;
      _includeAverageRating = includeAverageRating;
      _includeAttachmentFlag = includeAttachmentFlag;
    }

    public Object processRow(SelectQuery query, ResultSet rst)
        throws SQLException, PersistenceException
    {
      Message m = null;
      DbUnmarshaller um = ((ExternalSelectQuery)query).getUnmarshaller();
      Object row = um.unmarshall();
      // The unmarshaller returns a List when extra maps such as user or attachment were added to
      // the query. User and MessageAttachment entries are set on the last Message seen, so the
      // message must come before them in the list.
      if (row instanceof List)
      {
        List<Object> list = (List)row;
        for (Object obj : list)
        {
          if (obj instanceof Message)
          {
            m = (Message)obj;
          }
          else if (obj instanceof User)
          {
            User user = (User)obj;
            m.setUser(user);
          }
          else if (obj instanceof MessageAttachment)
          {
            m.setAttachment((MessageAttachment)obj);
          }
        }
      }
      else
      {
        // A single object means only the message map was added to the query.
        m = (Message)row;
      }
      MessageStatus ms = new MessageStatus();

      if (_includeAverageRating)
      {
        ms.setAverageRating(DbUtil.getFloat(rst, "averageRating", 0));
      }
      if (_includeAttachmentFlag)
      {
        ms.setHasAttachment(DbUtil.getBoolean(rst, "hasAttachment"));
      }
      // Flag, subscription, read count and read state are read for every row. A NULL isRead falls
      // back to readCount greater than zero.
      ms.setIsFlagged(DbUtil.getBoolean(rst, "hasFlag", false));
      ms.setHasSubscription(DbUtil.getBoolean(rst, "hasSubscription", false));
      ms.setReadCount(DbUtil.getInteger(rst, "readCount", 0));
      ms.setIsRead(DbUtil.getBoolean(rst, "isRead", false));
      if (rst.wasNull())
        ms.setIsRead(ms.getReadCount() > 0);

      if (_includeParentStatusFields)
      {

        // getInt returns 0 for NULL, so wasNull tells a real position 0 apart from a missing one,
        // which is stored as null.
        int parentPosition = rst.getInt("parentPosition");
        if (rst.wasNull())
        {
          ms.setParentPosition(null);
        }
        else
        {
          ms.setParentPosition(parentPosition);
        }

        int ancestorDistance = rst.getInt("ancestorDistance");
        if (rst.wasNull())
        {
          ms.setAncestorDistance(null);
        }
        else
        {
          ms.setAncestorDistance(ancestorDistance);
        }
      }
      if (_includeThreadTopicStatusField)
      {
        ms.setTopic(DbUtil.getString(rst, "threadTopic"));
      }

      // With count fields on, readCount is overwritten by readChildCount. The status then holds
      // the children's read count rather than this message's own.
      if (_includeCountFields)
      {
        ms.setTotalCount(DbUtil.getInteger(rst, "totalChildCount", 0));
        ms.setReadCount(DbUtil.getInteger(rst, "readChildCount", 0));
      }

      m.setMessageStatus(ms);

      return m;
    }
  }

  public MessageCounts loadMessageCountsByConferenceId(Id conferenceId,
      Id userId)
      throws PersistenceException
  {
    return loadMessageCountsByConferenceId(conferenceId, userId, null);
  }

  public MessageCounts loadMessageCountsByConferenceId(Id conferenceId,
      Id userId,
      Connection con)
      throws PersistenceException
  {
    // The MessageCounts mapping comes from the class's annotations. The readCount and totalCount
    // variables pass column alias names into the template.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessageCounts.byConferenceId",
        AnnotationMappingFactory.getMap(MessageCounts.class));

    query.setValue("confmain_pk1", conferenceId);
    query.setValue("users_pk1", userId);
    query.setVariable("readCount", "readCount");
    query.setVariable("totalCount", "totalCount");

    QueryLoader<MessageCounts> ql = new QueryLoader<MessageCounts>();

    MessageCounts counts = ql.loadObject(this, query, con);

    return counts;
  }

  public MessageCounts loadMessageCountsByForumId(Id forumId, Id userId)
      throws PersistenceException
  {
    return loadMessageCountsByForumId(forumId, userId, null);
  }

  public MessageCounts loadMessageCountsByForumId(Id forumId,
      Id userId,
      Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessageCounts.byForumId",
        AnnotationMappingFactory.getMap(MessageCounts.class));

    query.setValue("forummain_pk1", forumId);
    query.setValue("users_pk1", userId);
    query.setVariable("readCount", "readCount");
    query.setVariable("totalCount", "totalCount");

    QueryLoader<MessageCounts> ql = new QueryLoader<MessageCounts>();

    MessageCounts counts = ql.loadObject(this, query, con);

    return counts;
  }

  public MessageCounts loadMessageCountsByMsgIds(
      String idList,
      Id userId)
      throws PersistenceException
  {
    return loadMessageCountsByMsgIds(idList, userId, null);
  }

  public MessageCounts loadMessageCountsByMsgIds(
      String idList,
      Id userId,
      Connection con)
      throws PersistenceException
  {
    // The string is parsed into ids first, and every comma-separated token must be a decimal
    // integer.
    return loadMessageCountsByMsgIds(convertToIdsList(idList), userId, con);
  }

  public MessageCounts loadMessageCountsByMsgIds(List<Id> ids, Id userId)
      throws PersistenceException
  {
    return loadMessageCountsByMsgIds(ids, userId, null);
  }

  public MessageCounts loadMessageCountsByMsgIds(
      List<Id> ids,
      Id userId,
      Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessageCounts.byMsgIds",
        AnnotationMappingFactory.getMap(MessageCounts.class));

    query.setValue("users_pk1", userId);
    // Ids become a plain list such as 5, 7 placed in the SQL text, while the user id is bound.
    query.setVariable("msg_ids", buildMessageIdsList(ids));
    query.setVariable("readCount", "readCount");
    query.setVariable("totalCount", "totalCount");

    QueryLoader<MessageCounts> ql = new QueryLoader<MessageCounts>();

    MessageCounts counts = ql.loadObject(this, query, con);

    return counts;
  }

  public MessageCounts loadMessageCountsByThreadId(Id threadId, Id userId)
      throws PersistenceException
  {
    return loadMessageCountsByThreadId(threadId, userId, null);
  }

  public MessageCounts loadMessageCountsByThreadId(Id threadId,
      Id userId,
      Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessageCounts.byThreadId",
        AnnotationMappingFactory.getMap(MessageCounts.class));

    query.setValue("msgmain_pk1", threadId);
    query.setValue("users_pk1", userId);
    query.setVariable("readCount", "readCount");
    query.setVariable("totalCount", "totalCount");

    QueryLoader<MessageCounts> ql = new QueryLoader<MessageCounts>();

    MessageCounts counts = ql.loadObject(this, query, con);

    return counts;
  }

  // *******************************************************
  // Private methods
  // *******************************************************

  private BbList<Message> sortIntoThreads(List<Message> list,
      List<MessageAttachment> attachments)
  {
    Iterator<Message> i;
    Message message, parentMsg;
    Id parentId;

    // messageMap indexes every message by id, so replies and attachments can find their parent.
    // For example, [A, B with parent A, C with parent B] gives the top list [A], A responding with
    // [B] and B with [C].
    Map<Id, Message> messageMap = new HashMap<Id, Message>();
    BbList<Message> topLevelThreadList = new BbList<Message>();

    if (list != null && list.size() > 0)
    {
      // Sort each message in the list into the top-level list,
      // or as a response to its parent
      for (i = list.iterator(); i.hasNext();)
      {
        message = i.next();
        parentId = message.getParentId();
        // A null or unset parent id marks a top-level message.
        if (null == parentId || !parentId.isSet())
        {
          topLevelThreadList.add(message);
        }
        // Add the message to the map
        messageMap.put(message.getId(), message);
      }
      // Proccess the rest of the messages now that all the top level
      // messages are in the messageMap
      for (i = list.iterator(); i.hasNext();)
      {
        message = i.next();
        parentId = message.getParentId();
        // The map is complete after the first loop, so a reply listed before its parent is still
        // attached to it.
        if (null != parentId && parentId.isSet())
        {
          parentMsg = messageMap.get(parentId);
          if (parentMsg != null)
          {
            // Replies are appended in list order, so the order of the incoming list carries into
            // each response list.
            parentMsg.appendResponse(message);
          }
          else
          {
            // Have a message that is not top-level and does not
            // have a parent in the incoming list.
            // ** This should not happen if done right
            LogServiceFactory.getInstance().logError(
                "Possible incorrect forum thread loader. List "
                    + "of forum messages is corrupt/incomplete. "
                    + "Message "
                    + message.getId().toExternalString()
                    + " has parent "
                    + parentId.toExternalString()
                    + ",but is not in passed list.");
          }
        }
      }
      // Now add the attachments
      if (attachments != null && attachments.size() > 0)
      {
        for (MessageAttachment attach : attachments)
        {
          // Each attachment goes to the message whose id equals the attachment's parent message
          // id. An unmatched attachment is only logged.
          parentMsg = messageMap.get(attach.getParentMsgId());
          if (parentMsg != null)
          {
            parentMsg.setAttachment(attach);
          }
          else
          {
            // Have an attachment whose message is not
            // in the incoming list.
            // ** This should not happen if done right
            LogServiceFactory.getInstance().logError(
                "Possible incorrect forum thread loader. List "
                    + "of forum messages is corrupt/incomplete. "
                    + "Message attachment "
                    + attach.getId().toExternalString()
                    + " has parent "
                    + attach.getParentMsgId().toExternalString()
                    + ",but is not in passed list.");
          }
        }
      }
    }
    // A null or empty input gives an empty list, never null.
    return topLevelThreadList;
  }

  private BbList<Message> loadTagsIntoMessages(
      BbList<Message> messages,
      boolean isCloud)
  {
    // An empty list skips the DAO. Either way the same list instance is returned, with tags set on
    // its messages.
    if (messages.size() > 0)
    {
      MessageTagDao msgTagDao = new MessageTagDao();
      List<Id> messageIds = new ArrayList<Id>();
      for (Message m : messages)
        messageIds.add(m.getId());
      Map<Id, List<Tag>> tags;
      // isCloud chooses the tag-cloud lookup instead of the per-message tag lookup. Both return
      // tags keyed by message id.
      if (isCloud)
        tags = msgTagDao.loadTagCloudForMessages(messageIds);
      else
        tags = msgTagDao.loadTagsByMessageIds(messageIds);
      for (Message m : messages)
        m.setTags(tags.get(m.getId()));
    }
    return messages;
  }

  private void loadTopicInfoIntoMessages(List<Message> messages, Id threadId,
      Connection con)
      throws PersistenceException
  {
    Message topMsg = null;
    for (Message m : messages)
    {
      // The first message with no valid parent id is taken as the thread's top message.
      if (!Id.isValid(m.getParentId()))
      { // top level message
        topMsg = m;
        break;
      }
    }
    // the filter removed top level messages
    if (topMsg == null)
    {
      // The fallback loads threadId on the same connection, and its subject is used as the topic.
      topMsg = loadById(threadId, con);
    }
    // Every message, top or reply, gets the same topic string.
    for (Message m : messages)
    {
      m.getMessageStatus().setTopic(topMsg.getSubject());
    }
  }

  private class LoadPreviousAndNextThreadIdsInForumQuery
      extends StoredProcedureQuery
  {
    /**
     * Defaults are UNSET_ID, so the getters return that until processResults runs.
     */
    Id _forumId = Id.UNSET_ID;
    Id _msgId = Id.UNSET_ID;
    Id _userId = Id.UNSET_ID;
    Id _previous_id = Id.UNSET_ID;
    Id _next_id = Id.UNSET_ID;

    public LoadPreviousAndNextThreadIdsInForumQuery(
        Id forumId,
        Id threadId,
        Id userId)
    {
      super("get_prev_nxt_threads_in_forum");
      if (null == forumId || !forumId.isSet())
      {
        throw new IllegalArgumentException(
            "forum_id can not be null or empty");
      }
      if (null == threadId || !threadId.isSet())
      {
        throw new IllegalArgumentException(
            "threadId can not be null or empty");
      }
      if (null == userId || !userId.isSet())
      {
        throw new IllegalArgumentException("user_id can not be null or empty");
      }
      _forumId = forumId;
      _msgId = threadId;
      _userId = userId;
      _init();
    }

    public Id getPreviousId()
    {
      return _previous_id;
    }

    public Id getNextId()
    {
      return _next_id;
    }

    /**
     * Declaration order sets the positions: forum, thread and user inputs at 1 to 3, then the two
     * outputs. marshallParams binds the inputs at those fixed positions.
     */
    private void _init()
    {
      addInputParameter("forum_pk1");
      addInputParameter("thread_pk1");
      addInputParameter("users_pk1");
      addOutputParameter("previous_pk1");
      addOutputParameter("next_pk1");
    }

    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      // Ids are passed as raw integer keys, so each one must be a PkId.
      stmt.setInt(1, ((PkId)_forumId).getPk1());
      stmt.setInt(2, ((PkId)_msgId).getPk1());
      stmt.setInt(3, ((PkId)_userId).getPk1());
      stmt.registerOutParameter(this.getColumnPosition("previous_pk1"),
          Types.INTEGER);
      stmt.registerOutParameter(this.getColumnPosition("next_pk1"),
          Types.INTEGER);
    }

    public void processResults(CallableStatement stmt)
        throws SQLException
    {
      // Both output parameters are read back as message ids.
      this._previous_id = Bb5Util.unmarshallId(stmt,
          this.getColumnPosition("previous_pk1"), Message.DATA_TYPE,
          getContainer());
      this._next_id = Bb5Util.unmarshallId(stmt,
          this.getColumnPosition("next_pk1"), Message.DATA_TYPE, getContainer());
    }

    /**
     * Results come only from output parameters, not from a result set.
     */
    public boolean getUseResultSet()
    {
      return false;
    }

  }

  /**
   * Counts the published messages in the given forums that were edited after
   * the given date.
   */
  public class LoadModifiedSinceCountQuery
      extends SelectQuery
  {
    /**
     * Set once by the constructor and read when prepareStatement builds the SQL.
     */
    List<Forum> _forums;
    Calendar _calendar;

    /**
     * Constructor which takes the forums and the date.
     */
    public LoadModifiedSinceCountQuery(List<Forum> forums,
        Calendar calendar)
    {
      _forums = forums;
      _calendar = calendar;
    }

    protected void processRow(ResultSet rst)
        throws SQLException
    {
      // count(pk1) is the only column, so each call adds one integer result.
      addResult(rst.getInt(1));
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      StringBuffer fsb = new StringBuffer();
      String fs_list = null;

      // Null forums, null ids and unset ids are skipped, and every other key is written with a
      // trailing comma. For example, keys 12 and 40 give 12,40, after the final comma is cut
      // below.
      for (Forum f : _forums)
      {
        if (null == f || null == f.getId() || !f.getId().isSet())
          continue;
        fsb.append(((PkId)f.getId()).getPk1() + ",");
      }

      // If no forum had a valid id, 0 is used so the IN list is not empty.
      if (null == fsb || null == fsb.toString()
          || "".equals(fsb.toString()))
      {
        fs_list = "0";
      }
      else
      {
        fs_list = fsb.toString()
            .substring(0, fsb.toString().length() - 1);
      }

      sql.append("select count(pk1) ")
          .append(" from msg_main m")
          .append(" where forummain_pk1 in ( " + fs_list + " ) and ");
      sql.append("m.lifecycle = 'PUBLISHED' and ");

      // The date is the only bound parameter, while the forum keys are written into the SQL text.
      sql.append("m.last_edit_date > ? ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      DbUtil.setCalendar(stmt, 1, _calendar);
      return stmt;
    }

  }

  /**
   * Loads the published messages in the given forums that were edited after
   * the given date.
   */
  public class LoadModifiedSinceQuery
      extends UnmarshallSelectQuery
  {

    /**
     * The same alias prefixes the column list, the table and the WHERE conditions, so all uses
     * must agree.
     */
    final String ALIAS = "mm";

    /**
     * Only subject, id and edit date are mapped, so the returned messages carry just those fields.
     */
    final String[] _fields = new String[] { "Subject", "id", "EditDate" };
    List<Forum> _forums;
    DbObjectMap _map;
    Calendar _calendar;

    LoadModifiedSinceQuery(List<Forum> forums, Calendar calendar)
    {
      super();
      _map = new FilteredDbObjectMap(MessageDbMap.MAP, _fields);
      _forums = forums;
      _calendar = calendar;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, ALIAS);
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      StringBuffer fsb = new StringBuffer();
      String fs_list = null;

      // Same forum list building as the count query, including the 0 fallback when no id is
      // usable.
      for (Forum f : _forums)
      {
        if (null == f || null == f.getId() || !f.getId().isSet())
          continue;
        fsb.append(((PkId)f.getId()).getPk1() + ",");
      }

      if (null == fsb || null == fsb.toString()
          || "".equals(fsb.toString()))
      {
        fs_list = "0";
      }
      else
      {
        fs_list = fsb.toString()
            .substring(0, fsb.toString().length() - 1);
      }

      sql.append("select ")
          .append(_map.getSelectColumnListSql(ALIAS))
          .append(" from msg_main ")
          .append(ALIAS)
          .append(" where forummain_pk1 in ( " + fs_list + " ) and ");
      sql.append(ALIAS).append(".lifecycle = 'PUBLISHED' and ");
      sql.append(ALIAS).append(".last_edit_date > ? ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      DbUtil.setCalendar(stmt, 1, _calendar);
      return stmt;
    }

  }

  /**
   * Loads a message together with its attachment in a single query.
   */
  public class HeavyLoadByIdQuery
      extends UnmarshallSelectQuery
  {
    Id _id = null;

    public HeavyLoadByIdQuery(Id id)
    {
      super();
      _id = id;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          MessageDbMap.MAP, "m");
      // Attachment columns selected under alias a are unmarshalled into the message's Attachment
      // property. The alias must match the one used in the SQL.
      um.addNestedMapping("Attachment", MessageAttachmentDbMap.MAP, "a");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql("m")
          + ",");
      sql.append("       " + MessageAttachmentDbMap.MAP.getSelectColumnListSql(
          "a"));
      // A message without an attachment must still be returned. SQL Server and PostgreSQL get an
      // ANSI LEFT JOIN, Oracle its (+) outer join, and both produce the same rows.
      if (!getBbDatabase().isOracle())
      {
        // SQL Server and PostgreSQL use the ANSI outer join syntax
        sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m");
        sql.append("      LEFT JOIN " + MessageAttachmentDbMap.MAP
            .getTableName() + " a ON m.pk1 = a.msgmain_pk1");
        sql.append(" WHERE m.pk1 = ?");
      }
      else
      {
        sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m,");
        sql.append("      " + MessageAttachmentDbMap.MAP.getTableName() + " a");
        sql.append(" WHERE m.pk1 = ?");
        sql.append("       AND m.pk1 = a.msgmain_pk1 (+)");
      }
      // The id is checked before the statement is prepared, so an unset id fails without opening a
      // statement.
      _id.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }

  }

  /**
   * Loads the top-level messages of a forum together with their attachments in
   * a single query.
   */
  public class HeavyNotDeepLoadByForumIdQuery
      extends UnmarshallSelectQuery
  {
    Id _forumId = null;

    public HeavyNotDeepLoadByForumIdQuery(Id forumId)
    {
      super();
      _forumId = forumId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          MessageDbMap.MAP, "m");
      um.addNestedMapping("Attachment", MessageAttachmentDbMap.MAP, "a");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql("m")
          + ",");
      sql.append("       " + MessageAttachmentDbMap.MAP.getSelectColumnListSql(
          "a"));
      if (!getBbDatabase().isOracle())
      {
        // SQL Server and PostgreSQL use the ANSI outer join syntax
        sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m");
        sql.append("      LEFT JOIN " + MessageAttachmentDbMap.MAP
            .getTableName() + " a ON m.pk1 = a.msgmain_pk1");
        sql.append(" WHERE m.forummain_pk1 = ?");
        // A NULL parent key selects only top-level messages.
        sql.append("       AND m.msgmain_pk1 IS NULL");
      }
      else
      {
        sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m,");
        sql.append("      " + MessageAttachmentDbMap.MAP.getTableName() + " a");
        sql.append(" WHERE m.forummain_pk1 = ?");
        sql.append("       AND m.msgmain_pk1 IS NULL");
        sql.append("       AND m.pk1 = a.msgmain_pk1 (+)");
      }

      // Creation order, matching the light top-level query in loadByForumId.
      sql.append(" ORDER BY m.dtcreated");

      _forumId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _forumId);
      return stmt;
    }

  }

  /**
   * Used to select the immediate responses for a message
   */
  public class LoadResponsesByIdQuery
      extends UnmarshallSelectQuery
  {
    Id _msgId = null;

    public LoadResponsesByIdQuery(Id msgId)
    {
      super();
      _msgId = msgId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          MessageDbMap.MAP);
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql());
      sql.append(" FROM " + MessageDbMap.MAP.getTableName());
      // Only rows whose parent key is the given message: direct replies, not deeper ones.
      sql.append(" WHERE msgmain_pk1 = ?");
      sql.append(" ORDER BY dtcreated");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _msgId);
      return stmt;
    }

  }

  /**
   * Used to select the top-level message of the thread containing a message
   */
  private class LoadTopThreadByIdQuery
      extends UnmarshallSelectQuery
  {
    Id _msgId = null;

    public LoadTopThreadByIdQuery(Id msgId)
    {
      super();
      _msgId = msgId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          MessageDbMap.MAP);
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql());
      sql.append(" FROM " + MessageDbMap.MAP.getTableName());
      // msg_ancestor_pk1 is a database function, and SQL Server needs it called with the dbo
      // schema prefix.
      if (!_bbDatabase.isSqlServer())
        sql.append(" WHERE pk1 = msg_ancestor_pk1(?)");
      else
        sql.append(" WHERE pk1 = dbo.msg_ancestor_pk1(?)");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _msgId);
      return stmt;
    }

  }

  private class LoadByMessageIdsAndGradeColumnDeletedStatusQuery
      extends UnmarshallSelectQuery
  {
    Id _courseId = null;
    Id[] _messageIds = null;
    boolean _deleted;

    public LoadByMessageIdsAndGradeColumnDeletedStatusQuery(Id courseId, Id[] messageIds, boolean deleted)
    {
      super();
      _courseId = courseId;
      _messageIds = messageIds;
      _deleted = deleted;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(MessageDbMap.MAP, "m");
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql("m"));
      sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m, gradebook_main g");
      // Threads are matched to grade columns of the course through linkrefid, filtered by the
      // deleted flag.
      sql.append(" WHERE g.crsmain_pk1 = ? AND g.linkrefid = m.linkrefid AND g.deleted_ind = ?");
      sql.append(" AND m.pk1 IN (");
      // One placeholder per id. For example, three ids give IN (?, ?, ?), bound at positions 3, 4
      // and 5 after the course id and the deleted flag.
      for (int i = 0; i < _messageIds.length; i++)
      {
        sql.append(i == 0 ? "?" : ", ?");
      }
      sql.append(")");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      DbUtil.setBoolean(stmt, 2, _deleted);
      for (int i = 0; i < _messageIds.length; i++)
      {
        Bb5Util.setId(stmt, 3 + i, _messageIds[i]);
      }
      return stmt;
    }
  }

  private class LoadByForumIdAndGradeColumnDeletedStatusQuery
      extends UnmarshallSelectQuery
  {
    Id _forumId = null;
    boolean _deleted;

    public LoadByForumIdAndGradeColumnDeletedStatusQuery(Id forumId, boolean deleted)
    {
      super();
      _forumId = forumId;
      _deleted = deleted;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(MessageDbMap.MAP, "m");
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql("m"));
      sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m, gradebook_main g");
      // Messages join grade columns through linkrefid, so a message with no grade column row is
      // not returned.
      sql.append(" WHERE m.forummain_pk1 = ? AND g.linkrefid = m.linkrefid AND g.deleted_ind = ?");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _forumId);
      DbUtil.setBoolean(stmt, 2, _deleted);
      return stmt;
    }
  }

  private class LoadThreadByLinkRefIdQuery
      extends UnmarshallSelectQuery
  {
    Id _courseId = null;
    String _linkRefId = null;

    public LoadThreadByLinkRefIdQuery(Id courseId, String linkRefId)
    {
      super();
      _courseId = courseId;
      _linkRefId = linkRefId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(MessageDbMap.MAP, "m");
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql("m"));
      sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m, forum_main f, conference_main c, conference_owner o");
      sql.append(" WHERE m.forummain_pk1 = f.pk1 AND f.confmain_pk1 = c.pk1 AND c.conference_owner_pk1 = o.pk1");
      sql.append(" AND m.linkrefid = ?");
      // The owner is either the course itself or a group of the course. The course id is bound
      // twice, at 3 and 5, and the owner type names at 2 and 4.
      sql.append(" AND ((o.owner_table = ? AND o.owner_pk1 = ?)");
      sql.append(" OR (o.owner_table = ? AND o.owner_pk1 IN (SELECT pk1 FROM groups WHERE crsmain_pk1 = ?)))");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      stmt.setString(1, _linkRefId);
      stmt.setString(2, ConferenceOwner.OwnerType.COURSE.toFieldName());
      Bb5Util.setId(stmt, 3, _courseId);
      stmt.setString(4, ConferenceOwner.OwnerType.GROUP.toFieldName());
      Bb5Util.setId(stmt, 5, _courseId);
      return stmt;
    }
  }

  /**
   * Loads messages with their status through the get_parent_msg_by_pid (the top
   * message of the thread) or get_child_msg_by_pid (the replies below the
   * message) stored procedure.
   */

  @Deprecated
  private class LoadMessagesAndStatusQuery
  	extends StoredProcedureQuery
  {
    Id _msgId = Id.UNSET_ID;
    Id _user_id = Id.UNSET_ID;
    boolean _is_top = true;

    /**
     * Rows accumulate here across processResults. getResult returns this same list, which
     * loadTreeWithStatus then extends with the child rows.
     */
    private List<Message> _messList = new ArrayList<Message>();

    FilteredDbObjectMap _messageMap;
    FilteredDbObjectMap _statusMap;

    /**
     * Only these message and status fields are mapped, so the other Message fields stay unset.
     */
    String[] _messageFields = new String[] { "id", "Subject", "EditDate",
        "PostedName", "PostAsAnonymous", "ParentId", "Lifecycle", "UserId" };
    String[] _statusFields = new String[] { "Ancestor_Distance",
        "Parent_Position", "Read_Ind", "Important_Ind", "Attachment_Ind" };

    public LoadMessagesAndStatusQuery(Id msg_id, Id user_id, boolean is_top)
    {
      super(is_top ? "get_parent_msg_by_pid" : "get_child_msg_by_pid");
      _msgId = msg_id;
      _user_id = user_id;
      _is_top = is_top;
      _init();
    }

    private void _init()
    {
      addInputParameter("p1");
      addInputParameter("users_pk1");
      addOutputParameter("msg_cursor");

      // Construct the Message dbmaps from only the fields we need
      _messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, _messageFields);
      _statusMap = new FilteredDbObjectMap(MessageStatusDbMap.MAP,
          _statusFields);
      _statusMap.setMarshallPrimaryKeys(false);

    }

    @Override
    public boolean getUseResultSet()
    {
      // On PostgreSQL the function hands its rows back as a result set, as on SQL Server.
      return super.getUseResultSet() || "pgsql".equalsIgnoreCase(getBbDatabase().getDatabaseType());
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_messageMap);
      // Status columns are read without a prefix from the same row and unmarshalled into the
      // message's Status property.
      um.addNestedMapping("Status", _statusMap, "");

      return um;
    }

    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      stmt.setInt(1, ((PkId)_msgId).getPk1());
      // A null or UNSET_ID user id is sent as SQL NULL.
      if (_user_id != Id.UNSET_ID && _user_id != null)
        stmt.setInt(2, ((PkId)_user_id).getPk1());
      else
        // null the parameter out if it's not set
        stmt.setNull(2, Types.NULL);
      // The cursor output parameter is registered only when rows are not read as a result set.
      if (!this.getUseResultSet())
      {
        // -10 is the Oracle cursor type
        stmt.registerOutParameter(3, -10);

      }
    }

    public void processResults(CallableStatement stmt)
        throws SQLException, PersistenceException
    {
      // The first next() both tests for rows and moves onto the first one. An empty cursor leaves
      // the list empty.
      ResultSet rst = DbUtil.cursorToResultSet(stmt, 3);
      if (rst.next())
        processResults(rst);
      rst.close();
    }

    public void processResults(ResultSet rst)
        throws SQLException, PersistenceException
    {
      DbUnmarshaller um = createUnmarshaller();
      um.init(getContainer(), rst);

      // do-while because the result set is already on the first row, and a plain while loop would
      // skip that row.
      do
      {
        _messList.add((Message)(um.unmarshall()));
      }
      while (rst.next());
    }

    public List<Message> getResult()
    {
      return _messList;
    }

  }

  /**
   * Collects messages by ids, by author and forum or thread, by thread, or by
   * search criteria.
   */

  @Deprecated
  private class CollectMessageQuery
  	extends UnmarshallSelectQuery
  {

    Id _thread_id = Id.UNSET_ID;
    Id _user_id = Id.UNSET_ID;
    Id _forum_id = Id.UNSET_ID;
    String _msg_ids = null;
    String _key_word = null;
    String _start_date = null;
    String _end_date = null;
    String _scope_level = null;
    Id _scope_pk1 = Id.UNSET_ID;

    FilteredDbObjectMap _messageMap;
    FilteredDbObjectMap _statusMap;

    /**
     * Search dates must be in year-month-day hour:minute:second form. Any other input makes parse
     * throw ParseException, which the outer prepareStatement turns into KeyNotFoundException.
     */
    SimpleDateFormat _dateFormat = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss");

    // Set up the object mapping for the columns
    String[] _messageFields = new String[] { "id", "Subject", "PostDate",
        "PostedName", "Body", "Lifecycle", "ForumId" };
    String[] _statusFields = new String[] { "topic", "Average_Rating" };

    public CollectMessageQuery(String msg_ids, Id user_id, Id thread_id,
        Id forum_id)
    {

      // The id-based constructor leaves the keyword, dates and scope null, so the search branch is
      // skipped and the other branches decide the query.
      _msg_ids = msg_ids;
      _user_id = user_id;
      _forum_id = forum_id;
      _thread_id = thread_id;

      // Construct the dbmaps from only the fields we need
      _messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, _messageFields);
      _statusMap = new FilteredDbObjectMap(MessageStatusDbMap.MAP,
          _statusFields);
      _statusMap.setMarshallPrimaryKeys(false);

    }

    public CollectMessageQuery(Id user_id, String key_word,
        String start_date, String end_date,
        String scope_level, Id scope_pk1)
    {

      _user_id = user_id;
      // The keyword is lowercased here and again when bound. A null keyword is not accepted by
      // this constructor.
      _key_word = key_word.toLowerCase();
      _start_date = start_date;
      _end_date = end_date;
      _scope_level = scope_level;
      _scope_pk1 = scope_pk1;

      _messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, _messageFields);
      _statusMap = new FilteredDbObjectMap(MessageStatusDbMap.MAP,
          _statusFields);
      _statusMap.setMarshallPrimaryKeys(false);

    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_messageMap,
          "m");

      um.addNestedMapping("Status", _statusMap, "");

      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {
      // The SQL is built twice. The first call, with a null statement, only assembles the text and
      // prepares it. The second rebuilds the same text and binds values into that statement. Both
      // passes must append the same conditions in the same order. On failure the statement is
      // closed before rethrowing.
      PreparedStatement stmt = null;
      try
      {
        stmt = prepareStatement(con, null);
        return prepareStatement(con, stmt);
      }
      catch (SQLException | RuntimeException e)
      {
        if (null != stmt)
          stmt.close();
        throw e;
      }
      catch (ParseException pe)
      {
        if (null != stmt)
          stmt.close();
        throw new KeyNotFoundException(pe);
      }
    }

    private PreparedStatement prepareStatement(Connection con,
        PreparedStatement stmt)
        throws ParseException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      StringBuffer sub_sql = new StringBuffer();

      // bind_var is the 1-based position of the last bound parameter. Each ? appended is matched
      // by one increment in the binding pass.
      int bind_var = 0;

      sql.append("SELECT " + _messageMap.getSelectColumnListSql("m"));
      if (!_bbDatabase.isSqlServer())
        sql.append(", msg_rating(m.pk1) AS Average_Rating");
      else
        sql.append(", dbo.msg_rating(m.pk1) AS Average_Rating");

      sql.append(", a.subject as topic");

      // The x_msg_main alias x is joined only for thread-only mode, where the scope condition
      // below refers to it.
      if (_thread_id != null && _thread_id.isSet()
          && (_user_id == null || !_user_id.isSet()))
        sql.append(" from  msg_main m, msg_main a, x_msg_main x where ");
      else
        sql.append(" from  msg_main m, msg_main a where ");

      // key word search
      if ((_key_word != null && !_key_word.equals(""))
          || _scope_level != null)
      {
        // The search branch runs when a keyword is given or a scope level is set, and dates apply
        // only within it. The same %keyword% pattern is matched against body, posted name and
        // subject.
        if (_key_word != null && !_key_word.equals(""))
        {
          if (_bbDatabase.isOracle())
          {
            sql.append(
                " (LOWER(m.MSG_TEXT) LIKE ");
            sql.append("?");
            sql.append(" OR LOWER(m.POSTED_NAME) LIKE ");
            sql.append("?");
            sql.append(" OR LOWER(m.SUBJECT) LIKE ");
            sql.append("?");
            sql.append(") and ");
          }
          else
          {
            sql.append(
                " (LOWER(m.MSG_TEXT) LIKE ");
            sql.append("?");
            sql.append(" OR LOWER(m.POSTED_NAME) LIKE ");
            sql.append("?");
            sql.append(" OR LOWER(m.SUBJECT) LIKE ");
            sql.append("?");
            sql.append(" ) and ");
          }

          // The pattern is bound three times, once for each LIKE.
          String keyword_lower = _key_word.toLowerCase();
          if (null != stmt)
          {
            bind_var++;
            DbUtil.setString(stmt, bind_var,
                "%" + keyword_lower + "%");
            bind_var++;
            DbUtil.setString(stmt, bind_var,
                "%" + keyword_lower + "%");
            bind_var++;
            DbUtil.setString(stmt, bind_var,
                "%" + keyword_lower + "%");
          }

        } //end if keyword
        if (_start_date != null && !"".equals(_start_date))
        {
          sql.append(" m.posted_date >= ? and ");
          if (null != stmt)
          {
            Calendar startDate = Calendar.getInstance();
            // Dates are parsed only in the binding pass. A malformed date therefore fails after
            // the statement is prepared, and the outer method closes it.
            startDate.setTime(_dateFormat.parse(_start_date));
            bind_var++;
            DbUtil.setCalendar(stmt, bind_var, startDate);
          }
        }
        if (_end_date != null && !"".equals(_end_date))
        {
          sql.append(" m.posted_date <= ? and ");
          if (null != stmt)
          {
            Calendar endDate = Calendar.getInstance();
            endDate.setTime(_dateFormat.parse(_end_date));
            bind_var++;
            DbUtil.setCalendar(stmt, bind_var, endDate);
          }
        }
      } //end is search
      else if (_msg_ids != null)
      {
        // the ids are put into the SQL text, so only numeric lists are accepted
        if (!_msg_ids.matches("\\s*-?\\d+(\\s*,\\s*-?\\d+)*\\s*"))
          throw new SQLException("Invalid message id list");
        sub_sql.append(" and m.pk1 in ( " + _msg_ids + " ) ");
      }

      // Every row is paired with its thread's top message "a" through msg_ancestor_pk1, which
      // feeds the "topic" column. SQL Server needs the dbo. schema prefix on the function, Oracle
      // and PostgreSQL do not.
      if (!_bbDatabase.isSqlServer())
        sql.append(" a.pk1 = msg_ancestor_pk1(m.pk1)");
      else
        sql.append(" a.pk1 = dbo.msg_ancestor_pk1(m.pk1)");

      if (sub_sql.length() > 0)
        sql.append(sub_sql);

      StringBuffer scope_sql = new StringBuffer();

      // Scope conditions follow a fixed priority: search, then user with forum, then user with
      // thread, then thread alone. For example, a user and a forum with no ids give m.users_pk1 =
      // ? and lifecycle PUBLISHED and m.forummain_pk1 = ?, bound user first and forum second.
      if ((_key_word != null && !_key_word.equals(""))
          || _scope_level != null)
      {
        if (_scope_level.equals("thread"))
        {
          if (!_bbDatabase.isSqlServer())
            scope_sql.append(" msg_ancestor_pk1(m.pk1) = ? ");
          else
            scope_sql.append(" dbo.msg_ancestor_pk1(m.pk1) = ? ");
        }
        else if (_scope_level.equals("forum"))
        {
          scope_sql.append(
              " m.forummain_pk1 = ? ");
        }
        else if (_scope_level.equals("conference"))
        {
          scope_sql.append(
              " m.forummain_pk1 in (select pk1 from forum_main where confmain_pk1 = ?)");
        }
        else if (_scope_level.equals("course"))
        {
          scope_sql.append(
              " m.forummain_pk1 in (select pk1 from forum_main where confmain_pk1 "
                  + "in (select conference_pk1 from conference_by_course where course_pk1 = ?))");
        }
        if (null != stmt)
        {
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _scope_pk1);
        }

      }
      else if (_msg_ids == null && _user_id != null && _user_id.isSet()
          && _forum_id != null && _forum_id.isSet())
      {
        scope_sql.append(
            " m.users_pk1 = ? and m.lifecycle = 'PUBLISHED' and m.forummain_pk1 = ?");
        if (null != stmt)
        {
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _user_id);
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _forum_id);
        }

      }
      else if (_user_id != null && _user_id.isSet()
          && _thread_id != null && _thread_id.isSet())
      {
        if (!_bbDatabase.isSqlServer())
          scope_sql.append(
              " m.users_pk1 = ? and m.lifecycle = 'PUBLISHED' and  msg_ancestor_pk1(m.pk1) = ? ");
        else
          scope_sql.append(
              " m.users_pk1 = ? and m.lifecycle = 'PUBLISHED' and  dbo.msg_ancestor_pk1(m.pk1) = ? ");
        if (null != stmt)
        {
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _user_id);
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _thread_id);
        }

      }
      else if (_thread_id != null && _thread_id.isSet())
      {
        // In thread-only mode the query becomes a UNION ALL. The first half returns every
        // descendant of the thread via x_msg_main. The second half returns the thread's own top
        // message, with its own subject as topic. The thread id is therefore bound twice.
        // PostgreSQL takes this branch with coalesce for nvl.
        if (!_bbDatabase.isSqlServer())
        {
          scope_sql.append(
              " (a.pk1 = (select " + (_bbDatabase.isOracle() ? "nvl" : "coalesce") + "( b.descendant_pk1, m.pk1) from x_msg_main a, x_msg_main b ");
          scope_sql.append(
              " where b.ancestor_pk1 = -1 and a.descendant_pk1 = m.pk1 and a.ancestor_pk1 = b.descendant_pk1)");
          scope_sql.append(
              " and m.pk1  = x.descendant_pk1  and x.ancestor_pk1  = ?)");
          scope_sql.append(" union all ");
          scope_sql.append(
              " SELECT "
                  + _messageMap.getSelectColumnListSql("m")
                  + ", msg_rating(m.pk1) AS Average_Rating, m.subject as topic ");
          scope_sql.append(
              " from  msg_main m ");
          scope_sql.append(" where m.pk1  = ?");
        }
        else
        {
          scope_sql.append(
              " (a.pk1 = (select isnull( b.descendant_pk1, m.pk1) from x_msg_main a, x_msg_main b ");
          scope_sql.append(
              " where b.ancestor_pk1 = -1 and a.descendant_pk1 = m.pk1 and a.ancestor_pk1 = b.descendant_pk1)");
          scope_sql.append(
              " and m.pk1  = x.descendant_pk1  and x.ancestor_pk1  = ?)");
          scope_sql.append(" union all ");
          scope_sql.append(
              " SELECT "
                  + _messageMap.getSelectColumnListSql("m")
                  + ", dbo.msg_rating(m.pk1) AS Average_Rating, m.subject as topic ");
          scope_sql.append(
              " from  msg_main m ");
          scope_sql.append(" where m.pk1  = ?");
        }
        if (null != stmt)
        {
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _thread_id);
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _thread_id);
        }

      }

      // The scope condition is joined with and after the ancestor condition and the optional id
      // list.
      if (scope_sql.length() > 0)
        sql.append(" and " + scope_sql);

      sql.append(" order by m__pk1 desc");

      // The first pass returns a newly prepared statement, and the second returns the one it
      // bound.
      if (null == stmt)
      {
        return con.prepareStatement(sql.toString());
      }
      return stmt;

    }

  }

  /**
   * Loads the top-level threads of a forum with their total, read and view
   * counts for a user.
   */

  @Deprecated
  private class LoadTopThreadAndStatusQuery
  	extends UnmarshallSelectQuery
  {

    Id _forum_id = Id.UNSET_ID;
    Id _user_id = Id.UNSET_ID;
    FilteredDbObjectMap _statusMap;
    FilteredDbObjectMap _messageMap;

    String[] _statusFields = new String[] { "TotalCount", "ReadCount",
        "Total_Views" };
    String[] _messageFields = new String[] { "id", "ForumId", "UserId",
        "Lifecycle", "Subject", "IsThreadLocked", "PostedName", "EditDate",
        "PostAsAnonymous" };

    public LoadTopThreadAndStatusQuery(Id forum_id, Id user_id)
    {

      _forum_id = forum_id;
      _user_id = user_id;

      _statusMap = new FilteredDbObjectMap(MessageStatusDbMap.MAP,
          _statusFields);
      _statusMap.setMarshallPrimaryKeys(false);

      _messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, _messageFields);
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_messageMap,
          "m");

      um.addNestedMapping("Status", _statusMap, "");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();

      // Three LEFT JOINed subqueries supply the counts. CQ1 counts visible descendants of each top
      // thread, cq2 counts descendants the user has read with a read count above zero, and cq3
      // takes the user's own read count of the top message as Total_Views. The left joins keep
      // threads with no match, with NULL counts.
      sql.append(
          "SELECT cq1.TotalCount, cq2.ReadCount, cq3.Total_Views, "
              + _messageMap.getSelectColumnListSql("m") + " ");
      sql.append(
          "from  msg_main m left join (select m2.pk1, count (x.descendant_pk1) as TotalCount from msg_main m2 ");
      sql.append("inner join x_msg_main x on m2.pk1 = x.ancestor_pk1 "
          + "AND x.descendant_pk1 IN (SELECT m2.pk1 FROM msg_main m2 WHERE (m2.lifecycle = 'DRAFT') AND (m2.users_pk1 = ?) "
          + "OR (m2.lifecycle IN ('PUBLISHED', 'HIDDEN', 'UNAVAILABLE')))");
      sql.append("where m2.forummain_pk1= ?  AND m2.msgmain_pk1 IS NULL ");
      sql.append(
          "and (m2.lifecycle in ('PUBLISHED','HIDDEN','UNAVAILABLE') OR (m2.lifecycle = 'DRAFT' AND m2.users_pk1 = ? )) group by m2.pk1) CQ1 on CQ1.pk1 = m.pk1 ");

      sql.append("LEFT JOIN (select m3.pk1, count (u.pk1) as ReadCount from (msg_main m3 ");
      sql.append(
          "left join x_msg_main x on m3.pk1 = x.ancestor_pk1) ");
      sql.append(
          "left join user_msg_state u on u.msgmain_pk1 = x.descendant_pk1 ");
      sql.append(
          "where  m3.forummain_pk1= ?  AND u.users_pk1 = ? AND m3.msgmain_pk1 IS NULL and (m3.lifecycle in ");
      sql.append(
          "('PUBLISHED','HIDDEN','UNAVAILABLE') OR (m3.lifecycle = 'DRAFT' AND m3.users_pk1 = ? ) ) and u.msg_read_count is not null and u.msg_read_count > 0 ");
      sql.append("group by m3.pk1) cq2 on m.pk1=cq2.pk1 ");

      sql.append(
          "LEFT JOIN (select m4.pk1, u.msg_read_count as Total_Views from msg_main m4 left join user_msg_state ");
      sql.append("u on u.msgmain_pk1 = m4.pk1 where  m4.forummain_pk1= ?  AND u.users_pk1 = ? AND m4.msgmain_pk1 IS NULL ");
      sql.append(
          "and (m4.lifecycle in ('PUBLISHED','HIDDEN','UNAVAILABLE') OR (m4.lifecycle = 'DRAFT' AND m4.users_pk1 = ? )) and u.msg_read_count is not null) cq3 on m.pk1=cq3.pk1 ");

      sql.append("where m.forummain_pk1= ?  ");
      // Draft and rejected top threads appear only for their author. Visible rows elsewhere are
      // published, hidden or unavailable, or the user's own drafts.
      sql.append(
          "AND m.msgmain_pk1 IS NULL and ( m.lifecycle in ('PUBLISHED','HIDDEN','UNAVAILABLE') OR (m.lifecycle in ('DRAFT', 'REJECTED') AND m.users_pk1 = ? ))  ORDER BY m.dtcreated");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // There are eleven placeholders in SQL order. Positions 1 to 3 belong to CQ1 (user, forum,
      // user), 4 to 6 to cq2 (forum, user, user), 7 to 9 to cq3 (forum, user, user), and 10 and 11
      // to the outer WHERE (forum, user).
      Bb5Util.setId(stmt, 1, _user_id);
      Bb5Util.setId(stmt, 2, _forum_id);

      Bb5Util.setId(stmt, 3, _user_id);
      Bb5Util.setId(stmt, 4, _forum_id);
      Bb5Util.setId(stmt, 5, _user_id);
      Bb5Util.setId(stmt, 6, _user_id);

      Bb5Util.setId(stmt, 7, _forum_id);
      Bb5Util.setId(stmt, 8, _user_id);
      Bb5Util.setId(stmt, 9, _user_id);
      Bb5Util.setId(stmt, 10, _forum_id);
      Bb5Util.setId(stmt, 11, _user_id);

      return stmt;
    }

  }

  private void runQuery(final Query query) throws PersistenceException
  {
    runQuery(query, null);
  }

  private void runQuery(final Query query,
      final Connection con)
      throws PersistenceException
  {
    try
    {
      // The query runs inside doPrivileged, so any exception it throws comes back wrapped in
      // PrivilegedActionException. Its cause is rethrown as PersistenceException.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
        public Object run() throws Exception
        {
          BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance()
              .getDbPersistenceManager();
          bbpm.runDbQuery(query, con);
          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      throw new PersistenceException(e.getCause());
    }
  }

  public static FilteredDbObjectMap getFilteredUserMap()
  {
    // A new map is built on each call, holding only id and the two name fields, so joined users
    // carry nothing else.
    String[] fields = new String[] { "id", "FamilyName", "GivenName" };

    FilteredDbObjectMap filteredUserMap = new FilteredDbObjectMap(
        UserDbMap.MAP, fields);
    return filteredUserMap;
  }

  private String buildMessageIdsList(List<Id> ids)
  {
    StringBuilder msgIds = new StringBuilder();

    // Integer keys are joined with a comma and a space. For example, keys 5 and 7 give 5, 7, and
    // an empty list gives an empty string. Each id must be a PkId.
    int i = 0;
    for (Id id : ids)
    {
      if (i > 0)
        msgIds.append(", ");
      msgIds.append(((PkId)id).getPk1());
      i++;
    }
    return msgIds.toString();
  }

  private List<Id> convertToIdsList(String idList)
      throws PersistenceException
  {
    List<Id> result = new ArrayList<Id>();

    // The string is split on commas with optional whitespace around them, so 5, 7 ,9 gives three
    // ids. Integer.valueOf throws NumberFormatException for a non-numeric token, including one
    // with leading whitespace before the first id. The ids get the null data type, not the message
    // type.
    String[] ids = idList.split("\\s*,\\s*");

    for (String id : ids)
    {
      result.add(PkId.generateId(DataType.NULL_DATA_TYPE,
          Integer.valueOf(id).intValue()));
    }

    return result;
  }

}
