/*
 * Handler for the built-in username/password provider. It reports the USER_PASS mode, takes a
 * localized display name from the "auth_provider" bundle, and gives each caller a
 * DefaultUsernamePasswordValidator bound to the provider passed in. The provider always has the
 * fixed id "_1_1". The annotations mark it as neither deletable nor creatable.
 */
package blackboard.platform.authentication.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.authentication.AbstractAuthenticationProviderHandler;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.AuthenticationProviderHandler;
import blackboard.platform.authentication.UsernamePasswordValidator;
import blackboard.util.BundleUtil;

/**
 * The default authentication provider.
 *
 */
@NotDeletable
@NotCreatable
public class DefaultAuthenticationProvider extends AbstractAuthenticationProviderHandler 
{
  public DefaultAuthenticationProvider() {
    // do nothing.
  }
  
  /*
   * (non-Javadoc)
   * @see blackboard.platform.authentication.AuthenticationProviderHandler#getAuthenticationMode()
   */
  @Override
  public AuthenticationMode getAuthenticationMode()
  {
    return AuthenticationProviderHandler.AuthenticationMode.USER_PASS;
  }


  /**
   * @return the display name of the default authentication provider.
   */
  @Override
  public String getDisplayName() {
    return BundleUtil.getMessage("auth_provider", "default.provider.display.name");
  }


  /*
   * (non-Javadoc)
   * @see blackboard.platform.authentication.AbstractAuthenticationProviderHandler#getUsernamePasswordValidator(blackboard.platform.authentication.AuthenticationProvider)
   */
  @Override
  public UsernamePasswordValidator getUsernamePasswordValidator(AuthenticationProvider ap)
  {
    // A new validator is built on each call and bound to the given provider, so its results name
    // that provider.
    return new DefaultUsernamePasswordValidator(ap);
  }
  
  /** Extension id of the default authentication provider */
  public static final String EXTENSION_ID = "blackboard.platform.defaultAuthProviderType";

  @Override
  public String getExtensionId()
  {
    // The registry key of this handler type, which is distinct from the persisted provider id
    // built in getId.
    return EXTENSION_ID;
  }
  
  public static Id getId() {
    try {
      // The provider id is always "_1_1" under the provider data type. DefaultAuthMigrationHook
      // loads the provider by this id to enable it. The checked PersistenceException is rethrown
      // unchecked, so callers need no throws clause.
      return Id.generateId(AuthenticationProvider.DATA_TYPE, "_1_1");
    }
    catch(PersistenceException pe) {
      throw new PersistenceRuntimeException(pe);
    }
  }
}
