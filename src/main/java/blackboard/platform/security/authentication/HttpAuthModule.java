/*
 * Contract for an authentication scheme. HttpAuthManager picks one by type at startup, asks
 * doAuthenticate for a username, calls doLogout and requestAuthenticate, and compares getAuthType
 * values.
 */
package blackboard.platform.security.authentication;

import blackboard.platform.config.ConfigurationService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpAuthModule
{
  public void init(ConfigurationService config)
    throws IllegalStateException;

  /**
   * An empty result counts as not validated unless portal direct entry turns it into a guest
   * login.
   */
  public String doAuthenticate(HttpServletRequest req,
                               HttpServletResponse res)
    throws BbSecurityException,
           BbAuthenticationFailedException,
           BbCredentialsNotFoundException;

  public void doLogout(HttpServletRequest req,
                       HttpServletResponse res)
    throws BbSecurityException;

  public void requestAuthenticate(HttpServletRequest req,
                                  HttpServletResponse res)
    throws BbSecurityException;

  public String getAuthType();

  public String[] getPropKeys();

  public void setConfig(HttpAuthConfig cfg);

  boolean suppressFirstLoadError(HttpServletRequest request);
}
