/*
 * Decides whether a username/password provider may be tried for a request by asking each filter
 * registered at the filter extension point in turn. The first filter that answers false ends the
 * loop and rejects the provider, and later filters are not asked.
 */
package blackboard.platform.authentication.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.UsernamePasswordAuthenticationProviderFilter;
import blackboard.platform.authentication.UsernamePasswordValidationChain;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/**
 * Applies the filters registered at {@link UsernamePasswordAuthenticationProviderFilter#EXTENSION_POINT}.
 */
public class UsernamePasswordAuthenticationProviderFilterHelper
{
  public static final IFactory<UsernamePasswordAuthenticationProviderFilterHelper> Factory = SingletonFactory.getFactory(UsernamePasswordAuthenticationProviderFilterHelper.class);

  /**
   * @return true if every registered filter lets the request's user try the provider
   */
  public boolean providerPassesFilters(AuthenticationProvider provider, UsernamePasswordValidationChain chain,
                                       HttpServletRequest request)
  {
    Collection<UsernamePasswordAuthenticationProviderFilter> filters =
        ExtensionRegistryFactory.getInstance().getExtensions(UsernamePasswordAuthenticationProviderFilter.EXTENSION_POINT);
    // Filters run in the registry's order; that order changes only which filters get called, not
    // the result, since any single false rejects the provider.
    for (UsernamePasswordAuthenticationProviderFilter filter : filters)
    {
      if (!filter.checkAuthenticationProvider(provider, chain, request))
      {
        return false;
      }
    }
    // With no filters registered the loop does not run and the provider passes.
    return true;
  }
}
