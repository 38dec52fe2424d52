package blackboard.platform.user.event.impl;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.user.event.UserLifecycleEvent;
import blackboard.platform.user.event.UserLifecycleEventListener;

import java.util.Collection;
import java.util.List;

/**
 * Hands user lifecycle events to every listener registered at
 * {@link UserLifecycleEventListenerFactory#LISTENER_EXTENSION_POINT}.
 */
public class UserLifecycleEventDispatcherFactory
{
  private static final UserLifecycleEventDispatcherFactory _instance = new UserLifecycleEventDispatcherFactory();

  private static final Log _log = LogServiceFactory.getInstance().getDefaultLog();

  public static UserLifecycleEventDispatcherFactory getInstance()
  {
    return _instance;
  }

  /**
   * Each listener gets the events in order. A listener failing on one event is logged and does
   * not keep that event from the other listeners nor the listener from the next events.
   *
   * @return true if every listener handled every event
   */
  public boolean dispatchEvents(List<UserLifecycleEvent> events)
  {
    boolean allSuccess = true;
    Collection<UserLifecycleEventListener> listeners = UserLifecycleEventListenerFactory.getListeners();
    for (UserLifecycleEvent event : events)
    {
      for (UserLifecycleEventListener listener : listeners)
      {
        try
        {
          listener.handleEvent(event);
        }
        catch (Exception e)
        {
          allSuccess = false;
          _log.logError("User lifecycle event listener " + listener.getClass().getName() + " failed on event "
                        + event.getSequenceNumber(), e);
        }
      }
    }
    return allSuccess;
  }
}
