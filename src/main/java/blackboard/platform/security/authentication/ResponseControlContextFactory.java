package blackboard.platform.security.authentication;

/**
 * Creates an LDAP Authentication Context that will use response controls to check for password expiration
 */
public class ResponseControlContextFactory implements LDAPAuthContextFactory
{
  /**
   * Each context gets its own handler, which reads the server's response controls after a failed
   * bind.
   */
  public LDAPAuthContext createAuthContext(LDAPServerConfig config, String url)
  {
    return new LDAPAuthContext(config, url, new ResponseControlErrorHandler());
  }
}
