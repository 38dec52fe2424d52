package blackboard.platform.security.authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p/>
 * Title: BbShibbolethAuthModule
 * </p>
 * <p/>
 * Description: Blackboard's implementation of an Authentication Module for shibboleth.
 *
 */
public class BbShibbolethAuthModule extends ExternalAuthModule
{

  /** Default properties keys for Shibboleth auth module properties */
  private static final String SHIB_AUTH_TYPE = "shib";
  private static final String SHIB_REMOTE_USER_KEY = "shib-ep-bbuser-name";
  private static final String[] PROP_KEYS = { "impl", 
      ExternalAccountManagementOption.AUTH_PROPS_KEY_USER_ACCOUNT,
      AUTH_PROPS_DEF_KEY };

  /**
   * Return the auth type defined for this module
   * 
   * @return
   */
  public String getAuthType()
  {
    return SHIB_AUTH_TYPE;
  }
  
  /**
   * Return the request header key used to pass in the remote user value.
   * 
   * @return 
   */
  protected String getRemoteUserKey()
  {
    return SHIB_REMOTE_USER_KEY;
  }
  
  /**
   * Get the required registration property keys used when loading per-instance configuration properties for this
   * implementation.
   */
  public String[] getPropKeys()
  {
    return PROP_KEYS;
  }

  /**
   * Indicates whether or not an external authentication error should fall back
   * to the the Authentication Module configured by the 'impl' property.
   */
  public boolean getErrorFallbackToBb()
  {
    return true;
  }
  
  /**
   * Indicates whether or not an external authentication users not found should fall back
   * to the the Authentication Module configured by the 'impl' property.
   */
  public boolean getUserNotFoundFallbackToBb()
  {
    return false;
  }  

  /**
   * No external logout is performed for this module.
   */
  @Deprecated
  public void doExternalLogout(HttpServletRequest request, HttpServletResponse response) throws BbSecurityException
  {
  }  
}
