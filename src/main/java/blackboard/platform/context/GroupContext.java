package blackboard.platform.context;

import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.persist.Id;

/**
 * The group part of a context.
 */
public interface GroupContext
{
  public Id getGroupId();

  public Group getGroup();

  /**
   * @return the membership of the context's user in the context's group
   */
  public GroupMembership getGroupMembership();
}
