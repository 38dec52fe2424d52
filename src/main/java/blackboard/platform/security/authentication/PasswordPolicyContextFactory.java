package blackboard.platform.security.authentication;

/**
 * Creates LDAP contexts whose authentication failures are read as password policy errors.
 */
public class PasswordPolicyContextFactory implements LDAPAuthContextFactory
{
  public LDAPAuthContext createAuthContext(LDAPServerConfig config, String url)
  {
    return new LDAPAuthContext(config, url, new PasswordPolicyErrorHandler());
  }
}
