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

  /**
   * The message of this exception and of each exception nested under it, outermost first, one per
   * line, each led by its class name.
   */
  public String getFullMessageTrace()
  {
    StringBuilder trace = new StringBuilder();
    for (Throwable t = this; t != null; t = t.getCause())
    {
      if (trace.length() > 0)
      {
        trace.append('\n');
      }
      trace.append(t.toString());
    }
    return trace.toString();
  }
}
