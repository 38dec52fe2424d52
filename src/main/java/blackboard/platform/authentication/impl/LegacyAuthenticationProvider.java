/*
 * Handler for the legacy provider, marked as not deletable, creatable or editable. It has no
 * authentication mode, takes a localized display name, and always uses the fixed id "_2_1". Its
 * single custom link points to the legacy properties page, built from a navigation item.
 */
package blackboard.platform.authentication.impl;

import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.authentication.AbstractAuthenticationProviderHandler;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.AuthenticationProviderHandler;
import blackboard.platform.authentication.AuthenticationProviderHandlerLink;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.BundleUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The legacy authentication provider.
 *
 */
@NotDeletable
@NotCreatable
@NotEditable
public class LegacyAuthenticationProvider extends AbstractAuthenticationProviderHandler 
{
  static private final String LEGACY_PROPS = "authentication_config";
  
  /** 
   * {@inheritDoc} 
   * @see blackboard.platform.authentication.AuthenticationProviderHandler#getAuthenticationMode()
   */
  @Override
  public AuthenticationProviderHandler.AuthenticationMode getAuthenticationMode()
  {
    // Any caller that asks this handler for its mode gets this unchecked exception instead of a
    // value.
    throw new UnsupportedOperationException("The legacy authentication provider does not support AuthenticationModes.");
  }

  /**
   * {@inheritDoc} 
   * @see blackboard.platform.authentication.AuthenticationProviderHandler#getDisplayName()
   */
  @Override
  public String getDisplayName() {
    return BundleUtil.getMessage("auth_provider", "legacy.provider.display.name");
  }
  
  /** Extension id of the legacy authentication provider */
  public static final String EXTENSION_ID = "blackboard.platform.legacyAuthProviderType";

  @Override
  public String getExtensionId()
  {
    return EXTENSION_ID;
  }
  
  
  public static Id getId()
  {
    try {
      // The fixed id "_2_1" is the one DefaultAuthMigrationHook loads and disables.
      return Id.generateId(AuthenticationProvider.DATA_TYPE, "_2_1");
    }
    catch(PersistenceException pe) {
      throw new PersistenceRuntimeException(pe);
    }
  }
  
  
  @Override
  public List<AuthenticationProviderHandlerLink> getCustomLinks(AuthenticationProvider ap)
  {
    NavigationItemControl ni;
    try
    {
      // The link's URL and label both come from the "authentication_config" navigation item.
      ni = NavigationItemControl.createInstance(LEGACY_PROPS);
    }
    catch (Exception e) {
      LogServiceFactory.getInstance().logError("There was a problem loading the navigation item '" + LEGACY_PROPS + "'", e);
      // On any load failure the error is logged and null is returned, not an empty list.
      return null;
    }
    
    AuthenticationProviderHandlerLink legacyPropertiesPage = new AuthenticationProviderHandlerLink(ni.getUrl(), ni.getDisplayLabel());
    // The result is a fixed-size, one-element list.
    return Arrays.asList(legacyPropertiesPage);
  }
}
