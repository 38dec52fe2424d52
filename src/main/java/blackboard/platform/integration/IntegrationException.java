package blackboard.platform.integration;

/**
 * Unchecked failure of a call to or through an integrated system.
 */
public class IntegrationException extends RuntimeException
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
