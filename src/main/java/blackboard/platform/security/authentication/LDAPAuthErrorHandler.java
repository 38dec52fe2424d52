package blackboard.platform.security.authentication;

import javax.naming.AuthenticationException;

/**
 * Callback interface used by {@link LDAPAuthContext} in the event of an authentication exception.
 */
public interface LDAPAuthErrorHandler
{
  /**
   * Called on a failed user bind; may convert it to a BbBindException.
   */
  void handleAuthenticationException(LDAPAuthContext ctx, AuthenticationException ae)
    throws BbBindException;
}
