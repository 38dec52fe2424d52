package blackboard.platform.batch;

/**
 * Raised when a batch file as a whole cannot be processed (unreadable file, bad header,
 * unusable target class).
 */
public class BatchException extends Exception
{
  private static final long serialVersionUID = 6602158135410744983L;

  public BatchException(String message)
  {
    super(message);
  }

  public BatchException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
