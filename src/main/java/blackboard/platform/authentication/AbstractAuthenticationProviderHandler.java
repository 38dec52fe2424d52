/*
 * Gives authentication provider handlers defaults so subclasses need only supply the extension id
 * and authentication mode. The display name is the simple class name. There is no settings URL, no
 * custom links and no logout URL. Credential validation and login redirects throw
 * UnsupportedOperationException until overridden.
 */
package blackboard.platform.authentication;

import blackboard.util.StringUtil;

import java.util.Collections;
import java.util.List;

public abstract class AbstractAuthenticationProviderHandler implements AuthenticationProviderHandler
{
  @Override
  public String getDisplayName()
  {
    return getClass().getSimpleName();
  }

  @Override
  public boolean hasSettingsUrl()
  {
    // Probes with a new, unsaved provider, so an override of getSettingsUrl must cope with empty
    // provider fields.
    String url = getSettingsUrl(new AuthenticationProvider(), false);
    return StringUtil.notEmpty(url);
  }

  @Override
  public String getSettingsUrl(AuthenticationProvider ap, boolean isEdit)
  {
    return null;
  }

  @Override
  public List<AuthenticationProviderHandlerLink> getCustomLinks(AuthenticationProvider ap)
  {
    return Collections.emptyList();
  }

  @Override
  public UsernamePasswordValidator getUsernamePasswordValidator(AuthenticationProvider ap)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getLoginUrl(AuthenticationProvider ap, String returnUrl)
  {
    throw new UnsupportedOperationException("Password validation not implemented by this provider");
  }

  @Override
  public String getLogoutUrl(AuthenticationProvider ap, String returnUrl)
  {
    return null;
  }
}
