package blackboard.platform.user.event;

/**
 * Handler for firing and listening to logout events.
 */
@Deprecated
public interface UserEventHandler
{
  /**
   * Fires a logout event.
   * 
   * @param event
   */
  void fireLogout(UserEvent event);

  /**
   * Adds a listener.
   * 
   * @param listener
   */
  void addListener(UserEventListener listener);

  /**
   * Removes a listener.
   * 
   * @param listener
   */
  void removeListener(UserEventListener listener);

  /**
   * Convenience method to check if any listeners are present.
   * 
   * @return true if any listeners are present
   */
  boolean hasListeners();
}
