package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumStatus;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;

/**
 * Counts the discussion board messages a user has not read.
 */
public class DiscussionBoardUnreadCountsManagerImpl
{
  /**
   * Unread messages of the user in the forums of the course's discussion board and of the boards
   * of the course groups the user belongs to.
   */
  public static int getDBTotalUnreadCountsForUserAndCourse(Id userId, Id courseId) throws PersistenceException
  {
    int unreadCount = 0;
    ForumDbLoader forumLoader = ForumDbLoader.Default.getInstance();
    for (Conference conference : ConferenceDbLoader.Default.getInstance().loadAllByCourseId(courseId))
    {
      if (Id.isValid(conference.getGroupId()))
      {
        try
        {
          GroupMembershipDbLoader.Default.getInstance().loadByGroupAndUserId(conference.getGroupId(), userId);
        }
        catch (KeyNotFoundException e)
        {
          continue;
        }
      }
      for (Forum forum : forumLoader.loadForumsByConferenceIdWithStatus(conference.getId(), userId))
      {
        ForumStatus status = forum.getStatus();
        unreadCount += status.getTotalCount() - status.getReadCount();
      }
    }
    return unreadCount;
  }
}
