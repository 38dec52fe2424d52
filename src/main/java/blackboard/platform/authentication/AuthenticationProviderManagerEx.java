package blackboard.platform.authentication;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.authentication.impl.AuthenticationProviderManagerImpl;

import java.util.List;

public interface AuthenticationProviderManagerEx extends AuthenticationProviderManager
{
  /**
   * SingletonFactory over AuthenticationProviderManagerImpl. Callers of this interface and of
   * AuthenticationProviderManager share one manager instance, including any state it keeps.
   */
  public static final IFactory<? extends AuthenticationProviderManagerEx> Factory = SingletonFactory.getFactory(AuthenticationProviderManagerImpl.class);
  
  /**
   * Whether legacy authentication is in use
   */
  public boolean isUsingLegacyAuth();
  
  /**
   * Allows AuthenticationProviderHandlers to flag completing validations even with errors.
   * 
   * @param continueOnError
   */
  public void setContinueOnError(boolean continueOnError);
  /**
   * Allows AuthenticationProviderHandlers to flag completing validations even with errors.
   * 
   * @return boolean
   */
  public boolean isContinueOnError();
    
  /**
   * return all define {@link AuthenticationProvider}'s ordered by {@link AuthenticationProvider#getOrderId()}
   */
  public List<AuthenticationProvider> loadAllAuthenticationProviders();
  
  /**
   * return all define {@link AuthenticationProvider}'s ordered by {@link AuthenticationProvider#getOrderId()}
   * which are enabled.
   */
  public List<AuthenticationProvider> loadEnabledAuthenticationProviders();
  
  /**
   * These are the providers that validate a username and password, as opposed to the
   * redirect-based ones. A value of true for enabledOnly leaves out disabled providers.
   */
  public List<AuthenticationProvider> loadUserPassAuthenticationProviders(boolean enabledOnly);
  
  /**
   * Return redirect based {@link AuthenticationProvider}'s ordered by {@link AuthenticationProvider#getOrderId()}
   * @param enabledOnly
   */
  public List<AuthenticationProvider> loadRedirectAuthenticationProviders(boolean enabledOnly);

  
  /**
   * Deletes the given {@link AuthenticationProvider}.
   * 
   * @param authProvider the provider to delete
   */
  public void delete(AuthenticationProvider authProvider);
  
  public List<AuthenticationProviderHandler> getAllAuthProviderHandlers();
  
  public boolean isHostnameAllowed(AuthenticationProvider provider, String remoteAddress);
  
  /**
   * Loads the username/password {@link AuthenticationProvider}'s for reordering
   */
  public List<AuthenticationProvider> loadUserPassAuthenticationProvidersForReorder();
}
