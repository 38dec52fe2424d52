package blackboard.platform.security.authentication;

/**
 * An exception type for cases concerning digitally signed file URLs (especially file attachment 
 * requests). This exception identifies whether it's safe to log; most files are private and should
 * be logged as errors.  However, files in the content collection (and anything else that is public
 * or file-public) should only be logged as debug messages.
 *  
 */
public class FileUrlSignatureSecurityException extends BbSecurityException
{
  private static final long serialVersionUID = -5694209891842900425L;

  /**
   * Both flags are final and set by every constructor.
   */
  private final boolean _logError;
  private final boolean _timeLimitExpired;

  /**
   * Constructor
   * @param message - a message string
   * @param timeLimitExpired - indicates if the file request is expired
   * @param logError - indicates if the exception needs to be logged
   */
  public FileUrlSignatureSecurityException(String message, boolean timeLimitExpired, boolean logError)
  {
    super(message);
    _timeLimitExpired = timeLimitExpired;
    _logError = logError;
  }

  /**
   * Constructor
   * @param message - a message string
   */
  public FileUrlSignatureSecurityException(String message)
  {
    // The message-only form defaults to a request that has not expired and is logged as an error.
    this(message, false, true);
  }

  /**
   * Constructor
   * @param bse - BbSecurityException
   */
  public FileUrlSignatureSecurityException(BbSecurityException bse)
  {
    // The original exception becomes the cause and the message is empty. The defaults match the
    // message-only form: not expired, logged as an error.
    super("", bse);
    _timeLimitExpired = false;
    _logError = true;
  }

  /**
   * @return true if this exception should be logged as an error
   */
  public boolean needsLogging()
  {
    return _logError;
  }

  /**
   * @return true if the file request is expired
   */
  public boolean isTimeLimitExpired()
  {
    return _timeLimitExpired;
  }
}
