/*
 * Declares the database queries for discussion forums, reached through Default.getInstance, which
 * asks the database persistence manager for the loader named by TYPE. Besides loading forums by
 * Id, by conference, or by course and user, it copies a single forum into a conference and returns
 * message counts. It also filters forums by the deleted state of their graded forum or graded
 * thread, and loads gradable forums by group. Only the first several queries have a form that
 * takes a caller's JDBC Connection.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface ForumDbLoader extends Loader
{
  /**
   * Key given to getLoader, so it must match the name the loader is known by.
   */
  public static final String TYPE = "ForumDbLoader";

  public static final class Default
  {
    public static ForumDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ForumDbLoader) pm.getLoader(TYPE);
    }
  }

  public Forum loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Forum loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Forum> loadByConferenceId(Id conferenceId) throws KeyNotFoundException, PersistenceException;
  public BbList<Forum> loadByConferenceId(Id conferenceId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes both a course Id and a user Id, and returns a BbList.
   */
  public BbList<Forum> loadEnabledByCourseIdAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<Forum> loadEnabledByCourseIdAndUserId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Copies one forum into the target conference and returns an Id; it has no Connection form and
   * declares only PersistenceException.
   */
  public Id forumSingleCopy(Id s_forum_id, Id t_conference_id, boolean ifCopyAll, String session_id, String forum_name) throws PersistenceException;
  /**
   * Returns a List of Conference, not Forum, for a forum Id and thread Id pair.
   */
  public List<Conference> MsgCountByForumIdOrThreadId(Id forum_id, Id thread_id) throws KeyNotFoundException, PersistenceException;
  public List<Conference> MsgCountByForumIdOrThreadId(Id forum_id, Id thread_id, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadForumsByConferenceIdWithStatus(Id conferenceId, Id userId) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadForumsByConferenceIdWithStatus(Id conferenceId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The deleted flag is passed with the forum Id or Ids. The single forms return one Forum, and
   * the list forms take an array of Ids; only the graded forum list form also takes a course Id.
   */
  public Forum loadByForumIdAndGradedForumDeletedStatus(Id forumId, boolean deleted) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadByForumIdsAndGradedForumDeletedStatus(Id courseId, Id[] forumIds, boolean deleted) throws KeyNotFoundException, PersistenceException;
  public Forum loadByForumIdAndGradedThreadDeletedStatus(Id forumId, boolean deleted) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadByForumIdsAndGradedThreadDeletedStatus(Id[] forumIds, boolean deleted) throws KeyNotFoundException, PersistenceException;
  /**
   * These two group queries take the course Id along with the group Id and have no Connection
   * form.
   */
  public List<Forum> loadGradableForumsByGroupId(Id courseId, Id groupId) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadForumsWithGradableThreadsByGroupId(Id courseId, Id groupId) throws KeyNotFoundException, PersistenceException;
}
