package blackboard.platform.security.authentication;

/**
 * Authentication exception indicating that the user's password has expired.
 */
public class PasswordExpiredException extends InvalidAccountStateException
{
  /**
   * Thrown to callers instead of InvalidCredentialsException so an expired password can be handled
   * differently.
   */
  public PasswordExpiredException(String strMsg)
  {
    super(strMsg);
  }

  public PasswordExpiredException(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }

  public PasswordExpiredException(Throwable cause)
  {
    super(cause);
  }
}
