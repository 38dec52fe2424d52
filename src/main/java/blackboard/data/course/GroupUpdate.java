package blackboard.data.course;

import blackboard.persist.Id;

import java.util.Set;

/**
 * One group of a group set as an edit of the set gives it: the group (unset for a new group), its
 * name and the course memberships that are to be its members.
 */
public class GroupUpdate
{
  private Id _groupId;
  private String _groupName;
  private Set<Id> _groupCourseMemberIds;

  public Id getGroupId()
  {
    return _groupId;
  }

  public void setGroupId(Id groupId)
  {
    _groupId = groupId;
  }

  public String getGroupName()
  {
    return _groupName;
  }

  public void setGroupName(String groupName)
  {
    _groupName = groupName;
  }

  public Set<Id> getGroupCourseMemberIds()
  {
    return _groupCourseMemberIds;
  }

  public void setGroupCourseMemberIds(Set<Id> groupCourseMemberIds)
  {
    _groupCourseMemberIds = groupCourseMemberIds;
  }
}
