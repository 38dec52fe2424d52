package blackboard.platform.security.authentication;

/**
 * Exception class indicating that a password was expired at the time of authentication.
 */
public class PasswordExpiredBindException extends BbBindException
{

  /**
   * Constructs this PasswordExpiredBindException in the usual way.
   */
  public PasswordExpiredBindException(String msg)
  {
    // Raised from a user bind; the module maps it to PasswordExpiredException.
    super(msg);
  }

  /**
   * Constructs this PasswordExpiredBindException in the usual way.
   */
  public PasswordExpiredBindException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
