package blackboard.platform.nautilus.service.internal;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.nautilus.internal.NotificationItemComposite;

/**
 * Queue of notification items worked on by scheduled worker threads; items are added once and may
 * then have their recipients updated.
 */
public interface DiscoveryQueueManager 
{
  /**
   * Add a notification to the queue.  Notifications wil be held until they are 
   * processed by the worker threads.
   * 
   * Only call this method for new notifications.  If this is called on the same
   * notification object multiple times (e.g. to update the notification recipients),
   * each such notification will be submitted to the queue for processing.
   * 
   * @param notificationItem
   */
  public void addNotification(NotificationItemComposite notificationItem);
  
  /**
   * Update an already-submitted item in the queue.
   * @param notificationItem
   */
  public void updateRecipients(NotificationItemComposite notificationItem);
  
  /** 
   * Gets the next notification in the queue, mark it as processing and send it to the InternalDiscoveryManager
   * for processing.
   * 
   * The queue will be tested for new notifications at a regular interval.
   * 
   * @return True if a notification was found and processed, otherwise false.
   */
  public boolean processNextNotification() throws PersistenceException, ValidationException;
  
  /**
   * Returns the contents of the queu as an array of notification composite objects.
   * @return the queued notifications
   */
  public NotificationItemComposite[] getQueueContents();
  
  /**
   * Return result of a check for any POST_ADDED notifications that had a PRODUCING status
   * at initialization - which implies that notifications were lost due to unexpected
   * server stop.  Recovery consists of adding these notifications back into the queue.
   * 
   */
  public boolean checkForDataLoss();

  /**
   * Returns true if there is at least one item in the queue.
   */
  public boolean hasItemsInQueue();
}
