package blackboard.platform.gradebook2.groupattempt;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.AttemptStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Who works on a group attempt: the member who has control of it, the members waiting in line
 * for it, and the attempt's status.
 */
public class GroupAttemptActivities
{
  private final Id _groupAttemptId;
  private GroupAttemptActivity _owner;
  private final List<GroupAttemptActivity> _queuers = new ArrayList<GroupAttemptActivity>();
  private AttemptStatus _status;

  public GroupAttemptActivities(Id groupAttemptId)
  {
    _groupAttemptId = groupAttemptId;
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  /**
   * The activity of the member in control; null when nobody has control.
   */
  public GroupAttemptActivity getOwner()
  {
    return _owner;
  }

  public void setOwner(GroupAttemptActivity owner)
  {
    _owner = owner;
  }

  /**
   * The activities of the members waiting, in the order they were loaded.
   */
  public List<GroupAttemptActivity> getQueuers()
  {
    return _queuers;
  }

  public void addQueuer(GroupAttemptActivity queuer)
  {
    _queuers.add(queuer);
  }

  public AttemptStatus getStatus()
  {
    return _status;
  }

  public void setStatus(AttemptStatus status)
  {
    _status = status;
  }
}
