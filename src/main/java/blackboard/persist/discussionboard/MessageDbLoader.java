/*
 * Declares the read operations for discussion board messages, obtained through Default.getInstance
 * from the database persistence manager by the TYPE key. Most lookups are declared twice, once
 * plain and once with a trailing java.sql.Connection, so a caller already holding a connection can
 * pass it in. Results come back in several shapes: a single Message, a BbList or List of messages,
 * an Integer count, an array of Ids, or a MessageCounts. Many loads take positional boolean flags
 * that choose what is filled in, so argument order matters.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

public interface MessageDbLoader extends Loader
{
  /**
   * Key under which the implementation is registered; getInstance looks the loader up by this
   * exact string.
   */
  public static final String TYPE = "MessageDbLoader";

  public static final class Default
  {
    public static MessageDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Throws ClassCastException if whatever is registered under TYPE is not a MessageDbLoader.
      return (MessageDbLoader) pm.getLoader(TYPE);
    }
  }

  /**
   * The four loadById overloads add, in order, a Connection, then bHeavy, then bDeep; each longer
   * form takes all the parameters of the shorter one.
   */
  public Message loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Message loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public Message loadById(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public Message loadById(Id id, Connection con, boolean bHeavy, boolean bDeep) throws KeyNotFoundException, PersistenceException;
  public Message loadTopThreadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Message loadTopThreadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Looks up by a course id plus a string link reference rather than by a message Id.
   */
  public Message loadThreadByLinkRefId(Id courseId, String linkRefId) throws KeyNotFoundException, PersistenceException;
  /**
   * Both grade-column loads take a boolean deleted status as the last argument; the second also
   * takes a course id and an explicit array of message ids, and both return a List rather than a
   * BbList.
   */
  public List<Message> loadByForumIdAndGradeColumnDeletedStatus(Id forumId, boolean deleted) throws KeyNotFoundException, PersistenceException;
  public List<Message> loadByMessageIdsAndGradeColumnDeletedStatus(Id courseId, Id[] messageIds, boolean deleted) throws KeyNotFoundException, PersistenceException;
  public BbList<Message> loadByForumId(Id forumId) throws KeyNotFoundException, PersistenceException;
  public BbList<Message> loadByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Filters by a Message.MessageLifecycle value in addition to the forum id.
   */
  public BbList<Message> loadByForumIdAndLifeCycle(Id forumId, Message.MessageLifecycle ml) throws KeyNotFoundException, PersistenceException;
  public BbList<Message> loadByForumIdAndLifeCycle(Id forumId, Message.MessageLifecycle ml, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Keyed by the parent message's Id, not by a forum's.
   */
  public List<Message> loadImmediateChildrenByMessageId(Id parentId) throws PersistenceException, KeyNotFoundException;
  public List<Message> loadImmediateChildrenByMessageId(Id parentId, Connection con) throws PersistenceException, KeyNotFoundException;
  public BbList<Message> loadAllByForumId(Id forumId) throws KeyNotFoundException, PersistenceException;
  public BbList<Message> loadAllByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The flag order here is bDeep then bHeavy, the reverse of loadById(Id, Connection, boolean,
   * boolean); swapping the two literals still compiles without error.
   */
  public BbList<Message> loadByForumId(Id forumId, Connection con, boolean bDeep, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * The count form returns a boxed Integer for the same course, time and user arguments that
   * loadModifiedSinceByCourse takes and answers with a List.
   */
  public Integer loadModifiedSinceCountByCourse(Id courseId, Calendar time, Id userId) throws PersistenceException;
  public List<Message> loadModifiedSinceByCourse(Id courseId, Calendar time, Id userId) throws PersistenceException;
  public Message loadWithStatusByIdAndUserId(Id messageId, Id userId) throws PersistenceException;
  /**
   * Returns raw Ids rather than loaded Messages, and the user id is part of the lookup.
   */
  public Id[] findPreviousAndNextThreadIdsInForum(Id forumId, Id threadId, Id userId) throws PersistenceException;
  public Id[] findPreviousAndNextThreadIdsInForum(Id forumId, Id threadId, Id userId, Connection con) throws PersistenceException;
  public Message loadWithStatusByIdAndUserId(Id messageId, Id userId, Connection con) throws PersistenceException;
  /**
   * Takes the ids as a single String, not as Id objects, so the caller supplies them already
   * formatted the way the implementation reads them.
   */
  public List<Message> collectMessagesByIds(String ids) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesByIds(String ids, Connection con) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesByUserIdAndForumId(Id user_id, Id forum_id) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesByUserIdAndForumId(Id user_id, Id forum_id, Connection con) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesByUserIdAndThreadId(Id user_id, Id thread_id) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesByUserIdAndThreadId(Id user_id, Id thread_id, Connection con) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesByThreadId(Id thread_id) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesByThreadId(Id thread_id, Connection con) throws PersistenceException, KeyNotFoundException;
  /**
   * The search takes its dates and scope level as Strings and the scope as an Id; nothing in this
   * interface checks their formats.
   */
  public List<Message> collectMessagesBySearch(Id user_id, String key_word, String start_date, String end_date, String scope_level, Id scope_pk1) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesBySearch(Id user_id, String key_word, String start_date, String end_date, String scope_level, Id scope_pk1, Connection con) throws PersistenceException, KeyNotFoundException;
  /**
   * The WithStatus loads take a user id together with flags; in this forum and thread family the
   * flags run heavyAttachment, includeTopic, loadTags, with unreadOnly ahead of them only in the
   * forum and single-thread forms.
   */
  public List<Message> loadMessagesByForumIdWithStatus(Id forum_id, Id user_id, boolean unreadOnly, boolean heavyAttachment, boolean includeTopic, boolean loadTags) throws PersistenceException;
  public List<Message> loadMessagesByForumIdWithStatus(Id forum_id, Id user_id, boolean unreadOnly, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con) throws PersistenceException;
  public List<Message> loadMessagesByThreadIdWithStatus(Id msg_id, Id user_id, boolean unreadOnly, boolean heavyAttachment, boolean includeTopic, boolean loadTags) throws PersistenceException;
  public List<Message> loadMessagesByThreadIdWithStatus(Id msg_id, Id user_id, boolean unreadOnly, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con) throws PersistenceException;
  public List<Message> loadMessagesByThreadIdsWithStatus(List<Id> threadIds, Id forumId, Id user_id, boolean heavyAttachment, boolean includeTopic, boolean loadTags) throws PersistenceException;
  public List<Message> loadMessagesByThreadIdsWithStatus(List<Id> threadIds, Id forumId, Id user_id, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con) throws PersistenceException;
  public List<Message> loadMessagesByForumIdAndAuthorIdWithStatus(Id forum_id, Id user_id, Id author_id, boolean heavyAttachment, boolean includeTopic, boolean loadTags) throws PersistenceException;
  public List<Message> loadMessagesByForumIdAndAuthorIdWithStatus(Id forum_id, Id user_id, Id author_id, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con) throws PersistenceException;
  public List<Message> loadMessagesByForumIdAndTagIdWithStatus(Id forum_id, Id user_id, Id tag_id, boolean heavyAttachment, boolean includeTopic, boolean loadTags) throws PersistenceException;
  public List<Message> loadMessagesByForumIdAndTagIdWithStatus(Id forum_id, Id user_id, Id tag_id, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con) throws PersistenceException;
  public List<Message> loadMessagesByThreadIdAndAuthorIdWithStatus(Id msg_id, Id user_id, Id author_id, boolean heavyAttachment, boolean includeTopic, boolean loadTags) throws PersistenceException;
  public List<Message> loadMessagesByThreadIdAndAuthorIdWithStatus(Id msg_id, Id user_id, Id author_id, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con) throws PersistenceException;
  public List<Message> loadMessagesByMsgIdsWithStatus(List<Id> ids, Id userId, boolean heavyAttachment, boolean includeTopic, boolean loadTags) throws PersistenceException;
  public List<Message> loadMessagesByMsgIdsWithStatus(List<Id> ids, Id userId, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con) throws PersistenceException;
  /**
   * Unlike collectMessagesBySearch, the argument order here is user, scope type, scope id,
   * keyword, start date, end date.
   */
  public List<Message> loadMessagesBySearchWithStatus(Id userId, String scopeType, Id scopeId, String keyWord, String startDate, String endDate, boolean heavyAttachment, boolean includeTopic, boolean loadTags) throws PersistenceException;
  public List<Message> loadMessagesBySearchWithStatus(Id userId, String scopeType, Id scopeId, String keyWord, String startDate, String endDate, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con) throws PersistenceException;
  /**
   * The flags differ from the other WithStatus loads: loadAttachments, loadTags, flagRollup.
   */
  public List<Message> loadTopThreadsWithStatusAndCountsByForumId(Id forum_id, Id user_id, boolean loadAttachments, boolean loadTags, boolean flagRollup) throws PersistenceException;
  public List<Message> loadTopThreadsWithStatusAndCountsByForumId(Id forum_id, Id user_id, boolean loadAttachments, boolean loadTags, boolean flagRollup, Connection con) throws PersistenceException;
  /**
   * The flag order here is heavyAttachment, loadBody, includeTopic, with no loadTags flag.
   */
  public List<Message> loadMessageThreadWithStatus(Id msg_id, Id user_id, boolean heavyAttachment, boolean loadBody, boolean includeTopic) throws PersistenceException;
  public List<Message> loadMessageThreadWithStatus(Id msg_id, Id user_id, boolean heavyAttachment, boolean loadBody, boolean includeTopic, Connection con) throws PersistenceException;
  /**
   * Returns one MessageCounts object for a thread and user instead of message objects.
   */
  public MessageCounts loadMessageCountsByThreadId(Id threadId, Id userId) throws PersistenceException;
  public MessageCounts loadMessageCountsByThreadId(Id threadId, Id userId, Connection con) throws PersistenceException;
}
