package blackboard.platform.user.event;

import java.util.List;

/**
 * Manages the queue of user lifecycle events.
 */
public interface UserLifecycleEventManager
{
  /**
   * Gives the oldest unprocessed events, at most windowSize of them, the status.
   */
  public void updateEventStatus(int windowSize, UserLifecycleEventImpl.Status status);

  /**
   * @return the events with the status, oldest first, with their properties
   */
  public List<UserLifecycleEvent> getEventsByStatus(UserLifecycleEventImpl.Status status);

  /**
   * Deletes the events with the status and their properties.
   */
  public void deleteEventsByStatus(UserLifecycleEventImpl.Status status);
}
