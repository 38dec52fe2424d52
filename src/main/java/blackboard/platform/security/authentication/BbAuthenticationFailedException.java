package blackboard.platform.security.authentication;

/**
 * Thrown when the supplied credentials do not authenticate the user.
 */
public class BbAuthenticationFailedException extends BbSecurityException
{
  public BbAuthenticationFailedException(String strMsg)
  {
    super(strMsg);
  }

  public BbAuthenticationFailedException(String strMsg, Throwable cause)
  {
    super(strMsg);
    initCause(cause);
  }

  public BbAuthenticationFailedException(Throwable cause)
  {
    super();
    initCause(cause);
  }
}
