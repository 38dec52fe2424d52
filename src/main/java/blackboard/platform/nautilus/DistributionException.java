package blackboard.platform.nautilus;

/**
 * Failure while handing notifications to a distributor.
 */
public class DistributionException extends NotificationException
{
  public DistributionException( String message )
  {
    super( message );
  }

  public DistributionException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
