package blackboard.platform.nautilus;

import blackboard.platform.nautilus.service.NotificationActors;

/**
 * A class that exists to store information about a preregistered notification. This will be a 
 * object that Nautilus clients will need to construct and return from Nautilus sources in order
 * to hand both a DiscoverableItem and the correct Senders/Receivers subscription
 * sets.
 */
public class NotificationRegistrationInfo
{
  /**
   * None of these is checked for null; the senders and receivers say who raises the notification
   * and who receives it.
   */
  private DiscoverableItem _notification;
  private NotificationActors _senders;
  private NotificationActors _receivers;
  
  //
  // Methods
  //

  /**
   * 
   * @param notification
   * @param senders
   * @param receivers
   */
  public NotificationRegistrationInfo(DiscoverableItem notification, NotificationActors senders, NotificationActors receivers)
  {
    // The item is stored as given, not copied, so later changes to it through its setters show up
    // here.
    _notification = notification;
    _senders = senders;
    _receivers = receivers;
  }

  public DiscoverableItem getNotification()
  {
    return _notification;
  }

  public NotificationActors getSenders()
  {
    return _senders;
  }

  public NotificationActors getReceivers()
  {
    return _receivers;
  }

  public void setNotification(DiscoverableItem notification)
  {
    _notification = notification;
  }

  public void setSenders(NotificationActors senders)
  {
    _senders = senders;
  }

  public void setReceivers(NotificationActors receivers)
  {
    _receivers = receivers;
  }
}
