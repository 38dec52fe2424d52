package blackboard.platform.integration;

/**
 * Raised when a call to or through an integrated system fails.
 */
public class IntegrationException extends Exception
{
  public IntegrationException(String message)
  {
    super(message);
  }

  public IntegrationException(Throwable cause)
  {
    super(cause);
  }

  public IntegrationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  private static final long serialVersionUID = 3418572045161923470L;
}
