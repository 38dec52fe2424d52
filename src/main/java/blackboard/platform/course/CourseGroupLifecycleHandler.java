package blackboard.platform.course;

import blackboard.data.course.Group;
import blackboard.persist.Id;

/**
 * Defines an interface for everyone to notify.  If you just want to gets these
 * notifications for passive purposes (e.g. MR logging) and not because some application
 * needs to take action on the new group, use the notifications defined in GroupEvent.
 *
 *
 */
public interface CourseGroupLifecycleHandler
{
  /**
   * The tool to which this handler is tied
   * @return
   */
  public String getToolHandle();

  /**
   * Called when a group has been updated to allow
   * other services that use the group to update themselves
   * Name or description for may have changed
   *
   * @param group - The group that was updated
   */
  public abstract void handleGroupUpdated(Group group);

  /**
   * Called when a group has been created to allow
   * other services that use the group to create their items
   * and set the links properly.
   *
   * This is separated from handleGroupUpdated so that special
   * rules can be applied like only doing caliper tracking if
   * a group was added manually or by a WS.
   *
   * @param group - The group that was added
   */
  public abstract void handleGroupCreatedByCX(Group group);

  /**
   * Handles anything when a group is deleted.
   *
   * @param groupId - The id of the group (cannot be null)
   * @param userId - The id of the user doing the work (can be null)
   * @param isCourseDelete - If this group is being deleted by the course delete mechanism
   */
  public abstract void handleGroupDeleted(Id groupId, Id userId, boolean isCourseDelete);
}
