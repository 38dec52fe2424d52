/*
 * Filters the username/password provider chain by host, keeping a provider only if it allows the
 * server name the request was addressed to.
 */
package blackboard.platform.authentication.impl;

import blackboard.platform.authentication.AbstractUsernamePasswordAuthenticationProviderFilter;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.UsernamePasswordValidationChain;

import javax.servlet.http.HttpServletRequest;

public class HostnameAuthenticationProviderFilter extends AbstractUsernamePasswordAuthenticationProviderFilter 
{
  @Override
  public boolean checkAuthenticationProvider(
      AuthenticationProvider ap,
      UsernamePasswordValidationChain chain,
      HttpServletRequest request) 
  {
    // Only the request's server name decides; the chain argument is not consulted.
    return ap.isHostAllowed(request.getServerName());
  }
  
  public static final String EXTENSION_ID = "blackboard.platform.hostnameAuthenticationProviderFilter";
}
