package blackboard.platform.course.recycle;

/**
 * A recyle error.
 */
public interface RecycleError
{
  /**
   * Gets the underlying exception that caused the error.
   * 
   * @return The exception.
   */
  public Throwable getCause();

  /**
   * Gets the error message.
   * 
   * @return The message.
   */
  public String getMessage();
}
