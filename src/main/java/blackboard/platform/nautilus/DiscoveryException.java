package blackboard.platform.nautilus;

/**
 * Failure while adding or discovering notification items.
 */
public class DiscoveryException extends NotificationException
{
  public DiscoveryException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
