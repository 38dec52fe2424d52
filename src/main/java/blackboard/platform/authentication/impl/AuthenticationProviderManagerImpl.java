package blackboard.platform.authentication.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.AuthenticationProviderHandler;
import blackboard.platform.authentication.AuthenticationProviderManagerEx;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the authentication providers (table auth_provider) and finds the handlers registered for
 * them at {@link AuthenticationProviderHandler#EXTENSION_POINT}. Lists come in the providers'
 * order of position.
 */
public class AuthenticationProviderManagerImpl implements AuthenticationProviderManagerEx
{
  private final SimpleDAO<AuthenticationProvider> _dao = new SimpleDAO<AuthenticationProvider>(AuthenticationProvider.class);

  private volatile boolean _continueOnError = false;

  private static final Comparator<AuthenticationProvider> BY_POSITION = new Comparator<AuthenticationProvider>()
  {
    public int compare(AuthenticationProvider a, AuthenticationProvider b)
    {
      Integer pa = a.getPosition();
      Integer pb = b.getPosition();
      if (pa == null)
      {
        return (pb == null) ? 0 : 1;
      }
      return (pb == null) ? -1 : pa.compareTo(pb);
    }
  };

  /**
   * @return the provider, null if there is none with this id
   */
  public AuthenticationProvider loadAuthenticationProvider(Id id)
  {
    try
    {
      return _dao.loadById(id);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  public void persist(AuthenticationProvider authProvider)
  {
    _dao.persist(authProvider);
  }

  public void delete(AuthenticationProvider authProvider)
  {
    _dao.deleteById(authProvider.getId());
  }

  public AuthenticationProviderHandler getAuthProviderHandler(String extensionId)
  {
    return ExtensionRegistryFactory.getInstance().getExtension(extensionId);
  }

  public List<AuthenticationProviderHandler> getAllAuthProviderHandlers()
  {
    return new ArrayList<AuthenticationProviderHandler>(
        ExtensionRegistryFactory.getInstance().<AuthenticationProviderHandler>getExtensions(AuthenticationProviderHandler.EXTENSION_POINT));
  }

  public List<AuthenticationProvider> loadAllAuthenticationProviders()
  {
    List<AuthenticationProvider> providers = new ArrayList<AuthenticationProvider>(_dao.loadAll());
    Collections.sort(providers, BY_POSITION);
    return providers;
  }

  /**
   * @return the providers that are enabled and configured
   */
  public List<AuthenticationProvider> loadEnabledAuthenticationProviders()
  {
    List<AuthenticationProvider> providers = new ArrayList<AuthenticationProvider>();
    for (AuthenticationProvider provider : loadAllAuthenticationProviders())
    {
      if (provider.isAvailable())
      {
        providers.add(provider);
      }
    }
    return providers;
  }

  public List<AuthenticationProvider> loadUserPassAuthenticationProviders(boolean enabledOnly)
  {
    return loadByMode(AuthenticationProviderHandler.AuthenticationMode.USER_PASS, enabledOnly);
  }

  public List<AuthenticationProvider> loadRedirectAuthenticationProviders(boolean enabledOnly)
  {
    return loadByMode(AuthenticationProviderHandler.AuthenticationMode.REDIRECT, enabledOnly);
  }

  /**
   * The username/password providers in the order in which they are tried, for reordering them.
   */
  public List<AuthenticationProvider> loadUserPassAuthenticationProvidersForReorder()
  {
    return loadUserPassAuthenticationProviders(false);
  }

  /**
   * The providers whose handler works in the given mode; a provider without a registered handler
   * is left out.
   */
  private List<AuthenticationProvider> loadByMode(AuthenticationProviderHandler.AuthenticationMode mode, boolean enabledOnly)
  {
    List<AuthenticationProvider> all = enabledOnly ? loadEnabledAuthenticationProviders() : loadAllAuthenticationProviders();
    List<AuthenticationProvider> providers = new ArrayList<AuthenticationProvider>();
    for (AuthenticationProvider provider : all)
    {
      AuthenticationProviderHandler handler = provider.getHandler();
      if (handler != null && handler.getAuthenticationMode() == mode)
      {
        providers.add(provider);
      }
    }
    return providers;
  }

  /**
   * @return whether an enabled provider uses the legacy authentication modules
   */
  public boolean isUsingLegacyAuth()
  {
    for (AuthenticationProvider provider : loadEnabledAuthenticationProviders())
    {
      if (LegacyAuthenticationProvider.EXTENSION_ID.equals(provider.getExtensionId()))
      {
        return true;
      }
    }
    return false;
  }

  public void setContinueOnError(boolean continueOnError)
  {
    _continueOnError = continueOnError;
  }

  /**
   * @return whether a login goes on to the next provider when one fails with an error
   */
  public boolean isContinueOnError()
  {
    return _continueOnError;
  }

  /**
   * A provider without restricted hosts allows every host; otherwise the host must be one of them.
   */
  public boolean isHostnameAllowed(AuthenticationProvider provider, String host)
  {
    List<String> restrictedHosts = provider.getRestrictedHostsAsList();
    restrictedHosts.removeAll(Collections.singleton(""));
    if (restrictedHosts.isEmpty())
    {
      return true;
    }
    return host != null && restrictedHosts.contains(host.toLowerCase());
  }
}
