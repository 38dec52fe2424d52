package blackboard.platform.telephony;

/**
 * A synchronization of users with the telephony provider failed; the key says why, so the page
 * can show a fitting message.
 */
public class SynchronizationException extends Exception
{
  private static final long serialVersionUID = 1L;

  public enum ErrorKey
  {
    InvalidCredentials, Other
  }

  private final ErrorKey _errorKey;

  public SynchronizationException(ErrorKey errorKey)
  {
    super(errorKey.name());
    _errorKey = errorKey;
  }

  public SynchronizationException(String message, Throwable cause, ErrorKey errorKey)
  {
    super(message, cause);
    _errorKey = errorKey;
  }

  public ErrorKey getErrorKey()
  {
    return _errorKey;
  }
}
