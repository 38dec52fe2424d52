package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.ForumRegistryEntryDbLoader;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;
import blackboard.platform.log.LogServiceFactory;

/**
 * Discussion board answers the Grade Center needs about its columns.
 */
public class DiscussionBoardGradeCenterUtil
{
  /**
   * Registry key under which a graded forum keeps the link of its gradebook column.
   */
  private static final String FORUM_GRADE_HANDLE = "FORUM_GRADE_HANDLE";

  private DiscussionBoardGradeCenterUtil()
  {
  }

  /**
   * Whether the user is a grader of the forum graded by the column with this link (the forum
   * itself, or the forum of the graded thread): the user's role in that forum is grader. A link
   * that leads to no forum, or a failed lookup, gives false.
   */
  public static boolean isGrader(Id courseId, String linkId, Id userId)
  {
    try
    {
      Id forumId = getForumId(courseId, linkId);
      if (forumId == null)
      {
        return false;
      }
      UserForumSettings settings = UserForumSettingsDbLoader.Default.getInstance().loadByForumIdAndUserId(forumId, userId);
      return settings != null && UserForumSettings.ForumRole.GRADER.equals(settings.getForumRole());
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Could not check the forum grader role for link " + linkId, e);
      return false;
    }
  }

  /**
   * The graded forum with this grade link, or else the forum of the graded thread with it; null
   * when neither exists.
   */
  private static Id getForumId(Id courseId, String linkId) throws PersistenceException
  {
    try
    {
      ForumRegistryEntry entry = ForumRegistryEntryDbLoader.Default.getInstance()
          .loadByLinkRefIdAndKey(FORUM_GRADE_HANDLE, courseId, linkId);
      if (entry != null)
      {
        return entry.getForumId();
      }
    }
    catch (KeyNotFoundException e)
    {
      // not a forum grade: look for a graded thread below
    }
    JdbcQueryHelper query = new JdbcQueryHelper("select forummain_pk1 from msg_main where linkrefid = ?");
    query.setString(1, linkId);
    return query.getFirstId(Forum.DATA_TYPE);
  }
}
