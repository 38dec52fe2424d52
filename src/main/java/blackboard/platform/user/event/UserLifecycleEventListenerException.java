package blackboard.platform.user.event;

/**
 * A user lifecycle event listener is missing or could not handle an event.
 */
public class UserLifecycleEventListenerException extends Exception
{
  public UserLifecycleEventListenerException(String message)
  {
    super(message);
  }

  public UserLifecycleEventListenerException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
