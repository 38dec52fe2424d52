package blackboard.platform.reporting;

/**
 * Raised when a report, its definition or the reporting engine fails.
 *
 */
public class ReportingException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public ReportingException(String message)
  {
    super(message);
  }

  public ReportingException(Throwable cause)
  {
    super(cause);
  }

  public ReportingException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
