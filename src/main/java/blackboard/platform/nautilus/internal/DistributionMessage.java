package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;
import blackboard.platform.nautilus.SimpleMessage;

import java.util.Set;

/**
 * One message for a distributor to send: the distribution it belongs to, its subject and body,
 * and the users it goes to.
 */
public class DistributionMessage
{
  private NotificationDistributionInfo _info;
  private SimpleMessage _message;
  private Set<Id> _targetUsers;

  public DistributionMessage(NotificationDistributionInfo info, SimpleMessage message, Set<Id> targetUsers)
  {
    _info = info;
    _message = message;
    _targetUsers = targetUsers;
  }

  public NotificationDistributionInfo getInfo()
  {
    return _info;
  }

  public SimpleMessage getMessage()
  {
    return _message;
  }

  public Set<Id> getTargetUsers()
  {
    return _targetUsers;
  }
}
