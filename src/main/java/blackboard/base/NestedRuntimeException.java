package blackboard.base;

/**
 * Unchecked exception that carries the exception that caused it.
 */
public class NestedRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public NestedRuntimeException(String msg)
  {
    super(msg);
  }

  public NestedRuntimeException(Throwable nestedException)
  {
    super(nestedException);
  }

  public NestedRuntimeException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }

  /**
   * Returns the exception that caused this one, or null.
   */
  public Throwable getNestedException()
  {
    return getCause();
  }
}
