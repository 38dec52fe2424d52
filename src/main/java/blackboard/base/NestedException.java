package blackboard.base;

/**
 * Checked exception that carries the exception that caused it.
 */
public class NestedException extends Exception
{
  private static final long serialVersionUID = 1L;

  public NestedException(String msg)
  {
    super(msg);
  }

  public NestedException(Throwable nestedException)
  {
    super(nestedException);
  }

  public NestedException(String msg, Throwable nestedException)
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
