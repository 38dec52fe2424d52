package blackboard.platform.security.authentication;

/**
 * Thrown when a request carries no credentials to authenticate with.
 */
public class BbCredentialsNotFoundException extends BbSecurityException
{
  public BbCredentialsNotFoundException()
  {
    super();
  }
}
