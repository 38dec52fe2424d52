package blackboard.platform.security.authentication;

/**
 * Thrown when a login is attempted with an outdated password.
 */
public class OldPasswordException extends RuntimeException
{
  public OldPasswordException(String msg)
  {
    super(msg);
  }
}
