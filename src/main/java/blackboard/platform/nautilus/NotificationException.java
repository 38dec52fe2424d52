package blackboard.platform.nautilus;

/**
 * Unchecked failure of the notification framework: discovering, storing or distributing
 * notifications.
 */
public class NotificationException extends RuntimeException
{
  public NotificationException( String message )
  {
    super( message );
  }

  public NotificationException( Throwable cause )
  {
    super( cause );
  }

  public NotificationException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
