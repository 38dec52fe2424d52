package blackboard.platform.gradebook2;

import blackboard.persist.Id;

/**
 * An attempt of a course member, with the group and group attempt it belongs to when it was
 * made for a group.
 */
public class AttemptDTO
{
  private final Id _courseMembershipId;
  private final Id _attemptId;
  private Id _groupAttemptId;
  private Id _groupId;
  private String _groupName;

  public AttemptDTO( Id courseMembershipId, Id attemptId )
  {
    _courseMembershipId = courseMembershipId;
    _attemptId = attemptId;
  }

  public Id getCourseMembershipId()
  {
    return _courseMembershipId;
  }

  public Id getAttemptId()
  {
    return _attemptId;
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  public void setGroupAttemptId( Id groupAttemptId )
  {
    _groupAttemptId = groupAttemptId;
  }

  public Id getGroupId()
  {
    return _groupId;
  }

  public void setGroupId( Id groupId )
  {
    _groupId = groupId;
  }

  public String getGroupName()
  {
    return _groupName;
  }

  public void setGroupName( String groupName )
  {
    _groupName = groupName;
  }
}
