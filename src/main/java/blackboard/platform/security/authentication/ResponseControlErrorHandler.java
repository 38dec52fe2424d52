package blackboard.platform.security.authentication;

import blackboard.platform.security.SecurityUtil;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.ldap.Control;

/**
 * Uses the response controls returned by the LDAP server to determine the cause of the authentication failure.
 * <p/>
 * Note: only the password expired control is checked; grace logins are not tracked.
 */
public class ResponseControlErrorHandler implements LDAPAuthErrorHandler
{

  /**
   * Matched by exact string equality against each control's ID.
   */
  private static final String PASSWORD_EXPIRED_OID = "2.16.840.1.113730.3.4.4";

  /**
   * A null array means the server sent no controls, and nothing happens. The first matching
   * control throws, so later controls are not examined.
   */
  protected void processResponseControls(Control[] respControls, AuthenticationException cause)
          throws BbBindException
  {
    if(respControls != null)
    {
      for(Control respControl : respControls)
      {
        processResponseControl(respControl, cause);
      }
    }
  }

  protected void processResponseControl(Control control, AuthenticationException cause) throws BbBindException
  {
    if(control.getID().equals(PASSWORD_EXPIRED_OID))
    {
      throw new PasswordExpiredBindException(
              SecurityUtil.getBundle().getString("auth.impl.ldap.bind.password.expired"), cause);
    }
  }

  /**
   * Always throws: PasswordExpiredBindException if the expired control is present, otherwise the
   * general BbBindException. An error while reading the controls is logged at debug level only.
   */
  public void handleAuthenticationException(LDAPAuthContext context, AuthenticationException cause)
          throws BbBindException
  {
    try
    {
      processResponseControls(context.getLdapContext().getResponseControls(), cause);
    }
    catch(NamingException err)
    {
      context.getLogger().logDebug(err.getMessage(), err);
    }

    throw new BbBindException(SecurityUtil.getBundle().getString("auth.impl.ldap.bind.general.exception"), cause);
  }

}
