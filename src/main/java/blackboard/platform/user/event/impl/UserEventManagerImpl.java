/*
 * Turns a logout into a queued task instead of notifying listeners directly. If the logout handler
 * has listeners, it serializes the event fields into a QueueTask through UserEventQueuedOperation
 * and adds the task to the queue. The operation later rebuilds the UserEvent from the task and
 * fires it.
 */
package blackboard.platform.user.event.impl;

import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.user.event.UserEventHandler;
import blackboard.platform.user.event.UserEventHandlerFactory;
import blackboard.platform.user.event.UserEventManager;
import blackboard.platform.user.event.UserEventQueuedOperation;

import java.util.Calendar;

/**
 * Manages the creation and distribution of a user event.
 */
@Deprecated
public class UserEventManagerImpl
    implements UserEventManager
{
  /* (non-Javadoc)
   * @see blackboard.platform.user.event.UserEventManager#createLogoutEvent(blackboard.persist.Id, java.lang.String, java.util.Calendar, java.lang.String)
   */
  @Override
  public void createLogoutEvent(final Id userId, final String username, final Calendar eventTime,
      final String sessionId)
  {
    UserEventHandler handler = UserEventHandlerFactory.getLogoutHandlerInstance();
    // No task is queued when there are no listeners to receive it.
    if (handler.hasListeners())
    {
      try
      {
        QueueTask task = UserEventQueuedOperation.createTask(userId, username, eventTime, sessionId);
        QueuedTaskManagerFactory.getInstance().addTask(task);
      }
      catch (Exception e)
      {
        // Any failure while building or adding the task is logged and not rethrown, so the caller
        // continues.
        LogServiceFactory.getInstance().logError("Could not create logout queue task", e);
      }
    }
  }
}
