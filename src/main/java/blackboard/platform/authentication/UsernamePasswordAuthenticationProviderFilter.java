package blackboard.platform.authentication;

import javax.servlet.http.HttpServletRequest;

/**
 * A filter which prevents users from attempting API User / Password authentication  based on the 
 * authentication provider into which the user is attempting to authenticate.
 *  
 */
public interface UsernamePasswordAuthenticationProviderFilter
{ 
  /**
   * This is the extension point id for these filters. Each call covers one provider, so a filter
   * can allow a request for some providers and block it for others.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.authUserPassFilter";

  /**
   * Return false to exclude the given {@link HttpServletRequest}'s user from accessing
   * the authentication provider. Return true to allow the user to access the authentication
   * provider.
   * 
   * @param authProvider the authentication provider being checked
   * @param validationChain the validation chain of the API authentication request
   * @param req {@link HttpServletRequest} associated with the API authentication request
   *
   * @return  true if the given {@link HttpServletRequest}'s user should be allowed to 
   *          access the authentication provider
   */
  public boolean checkAuthenticationProvider(AuthenticationProvider authProvider, 
                                             UsernamePasswordValidationChain validationChain,
                                             HttpServletRequest req);
}
