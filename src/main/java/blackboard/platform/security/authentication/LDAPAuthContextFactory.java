package blackboard.platform.security.authentication;

/**
 * Factory interface for LDAP authentication contexts.
 */
public interface LDAPAuthContextFactory
{
  /**
   * Supplies a context bound to the given server URL.
   */
  LDAPAuthContext createAuthContext(LDAPServerConfig config, String url)
    throws BbSecurityException;
}
