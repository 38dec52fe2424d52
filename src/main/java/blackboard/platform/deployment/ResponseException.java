package blackboard.platform.deployment;

/**
 * Unchecked failure while creating or handling the responses of a deployment.
 */
public class ResponseException extends RuntimeException
{
  private static final long serialVersionUID = 2290460416672903521L;

  public ResponseException(String message)
  {
    super(message);
  }

  public ResponseException(Throwable cause)
  {
    super(cause);
  }

  public ResponseException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
