/*
 * Holds one rejected line of a batch file: its number, the message, the split cells, a category,
 * and optionally a suggested id or the exception that caused the rejection. Values are set only
 * through the constructors and read back through the getters.
 */
package blackboard.platform.batch;

/**
 * A line of a batch file that could not be processed, with the reason.
 */
public class BatchError
{
  public enum ErrorType
  {
    ColHeaderMismatch, IdNotFound, Duplicate, Validation, Persistence, Other
  }

  private int _lineNumber;

  private String _message;

  private String[] _line;

  private ErrorType _errorType;

  private String _suggestedId;

  private Exception _exception;

  public BatchError(int lineNumber, String message, String[] line, ErrorType errorType)
  {
    this(lineNumber, message, line, errorType, null);
  }

  public BatchError(int lineNumber, String message, String[] line, ErrorType errorType, String suggestedId)
  {
    _lineNumber = lineNumber;
    _message = message;
    _line = line;
    _errorType = errorType;
    _suggestedId = suggestedId;
  }

  /**
   * The category comes from the exception. A blackboard.data.ValidationException gives Validation,
   * and any other exception gives Persistence; so does null, since instanceof is then false. The
   * exception is stored after the delegated constructor has run.
   */
  public BatchError(int lineNumber, String message, String[] line, Exception exception)
  {
    this(lineNumber, message, line, exception instanceof blackboard.data.ValidationException ? ErrorType.Validation
                                                                                              : ErrorType.Persistence);
    _exception = exception;
  }

  public int get_lineNumber()
  {
    return _lineNumber;
  }

  public String get_message()
  {
    return _message;
  }

  public String[] get_line()
  {
    return _line;
  }

  public ErrorType get_errorType()
  {
    return _errorType;
  }

  public String get_suggestedId()
  {
    return _suggestedId;
  }

  public Exception get_exception()
  {
    return _exception;
  }
}
