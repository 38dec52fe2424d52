/*
 * Reacts to group membership changes, whether every member was removed or members were updated, by
 * passing the group id to the same group assignment manager update.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.persist.Id;
import blackboard.persist.course.GroupMembershipListener;
import blackboard.platform.coursecontent.GroupAssignmentManagerFactory;

public class AssignmentGroupMembershipListener implements GroupMembershipListener
{

	@Override
	public void onAllMembersRemoved(Id groupId)
	{		
		GroupAssignmentManagerFactory.getInstance().updateGradeCenterAttendanceOnGroupEnrollmentChange(groupId);
	}
	@Override
	public void onMembersUpdated(Id groupId)
	{		
		GroupAssignmentManagerFactory.getInstance().updateGradeCenterAttendanceOnGroupEnrollmentChange(groupId);
	}

}
