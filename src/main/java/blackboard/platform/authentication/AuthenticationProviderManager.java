package blackboard.platform.authentication;

import blackboard.base.IFactory;
import blackboard.persist.Id;

public interface AuthenticationProviderManager
{  
  /**
   * This reuses the AuthenticationProviderManagerEx factory, so this interface and the extended
   * one resolve to the same implementation.
   */
  public static final IFactory<? extends AuthenticationProviderManager> Factory = AuthenticationProviderManagerEx.Factory;
  /**
   * Loads the authentication provider for the id
   */
  public AuthenticationProvider loadAuthenticationProvider(Id id);
  
  /**
   * Persists the authentication provide
   * @param authProviderImpl
   */
  public void persist(AuthenticationProvider authProviderImpl);
  
  /**
   * @param authProviderImplName The implementation name, should be unique
   */
  public AuthenticationProviderHandler getAuthProviderHandler(String authProviderImplName);
}
