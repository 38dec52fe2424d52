/*
 * Keeps group-based discussion board titles in step with group renames. When the course group
 * framework reports an update, the handler looks up the conference tied to the group and pushes
 * the group's new title to both the conference and its forums. Creation and deletion events are
 * accepted but ignored.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.course.Group;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.Id;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.platform.course.CourseGroupLifecycleHandler;

/**
 * This handler syncs the updates of a group like name to the group-based forum
 * 
 */
public class ConferenceForumGroupLifecycleHandler implements CourseGroupLifecycleHandler
{

  public static final String DISCUSSION_BOARD_HANDLE = "discussion_board";

  public ConferenceForumGroupLifecycleHandler()
  {
    // noop
  }

  public String getToolHandle()
  {
    return DISCUSSION_BOARD_HANDLE;
  }

  public void handleGroupCreatedByCX(Group group)
  {
    // do nothing
  }

  public void handleGroupDeleted(Id groupId, Id courseId, boolean deleteGradeCenterColumn)
  {
    // do nothing
  }

  public void handleGroupUpdated(Group group)
  {
    try
    {
      // Skips a group that is a group set unless it is also in a group set.
      if (!group.isGroupSet() || group.isInGroupSet())
      {
        Id groupId = group.getId();
        ConferenceDbLoader loader = ConferenceDbLoader.Default.getInstance();
        Conference conference = loader.loadByGroupId(groupId);
        // With no conference for the group there is nothing to rename, so neither persister is
        // called.
        if (conference != null)
        {
          ConferenceDbPersister persister = ConferenceDbPersister.Default.getInstance();
          persister.syncGroupName(groupId, group.getTitle());
          ForumDbPersister forumPersister = ForumDbPersister.Default.getInstance();
          forumPersister.syncGroupName(groupId, group.getTitle());
        }
      }
    }
    catch (Exception e)
    {
      // Checked failures from loading or persisting are rethrown unchecked, because the handler
      // method declares no exceptions.
      throw new RuntimeException(e);
    }
  }

}
