package blackboard.platform.gradebook2;

/**
 * A runtime exception thrown when an severe problem has occurred in the gradebook
 * persistence layer.
 * 
 */
public class GradebookException extends RuntimeException
{
  /**
   * Unchecked, so methods may throw it without declaring it.
   */
  public GradebookException()
  {
    super();
  }

  public GradebookException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public GradebookException(String message)
  {
    super(message);
  }

  public GradebookException(Throwable cause)
  {
    super(cause);
  }
}
