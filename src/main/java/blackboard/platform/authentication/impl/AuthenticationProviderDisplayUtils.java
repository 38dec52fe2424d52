package blackboard.platform.authentication.impl;

import blackboard.platform.authentication.AuthenticationProvider;

/**
 * How authentication providers are named in logs and pages.
 */
public class AuthenticationProviderDisplayUtils
{
  /**
   * @return the provider's name, null without a provider
   */
  public static String getAuthProviderDisplayName(AuthenticationProvider provider)
  {
    return (provider == null) ? null : provider.getName();
  }
}
