package blackboard.persist.course;

import blackboard.persist.Id;

/**
 * Told when the members of a group change.
 */
public interface GroupMembershipListener
{
  void onAllMembersRemoved(Id groupId);

  void onMembersUpdated(Id groupId);
}
