/*
 * Reacts to group membership changes by re-syncing the attendance of every grade column tied to
 * the group's blogs. Removal of all members is accepted but produces no action.
 */
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.course.GroupMembershipListener;
import blackboard.platform.gradebook2.GradebookManagerFactory;

import java.util.Collection;

/**
 * Should handle any changes in membership for group enabled blogs.
 */
public class BlogGroupMembershipListener implements GroupMembershipListener
{
    @Override
    public void onAllMembersRemoved(Id groupId)
    {
    }

    @Override
    public void onMembersUpdated(Id groupId)
    {
        Collection<Id> gradableItemIds = getGradeColumns(groupId);
        for(Id gradableItemId : gradableItemIds)
        {
	        // Attendance is re-synced for each grade column, using the grade manager that skips
	        // security checks.
	        GradebookManagerFactory.getGradeManagerWithoutSecurityCheck().
	                    syncAttendanceWithGroup(gradableItemId, groupId);
        }
    }

    /**
     * Gets the associated grade columns for this group.
     */
    private Collection<Id> getGradeColumns(Id groupId)
    {
        return BlogDAO.get().getGradeColumnIds(groupId);
    }
}
