package blackboard.platform.user.event;

/**
 * Extension (blackboard.platform.userLifecycleEventListener) that is handed each user lifecycle
 * event.
 */
public interface UserLifecycleEventListener
{
  public void handleEvent(UserLifecycleEvent event) throws UserLifecycleEventListenerException;
}
