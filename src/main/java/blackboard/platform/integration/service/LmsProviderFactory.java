package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.extension.NullSupportProvider;
import blackboard.platform.integration.provider.AnnouncementProvider;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.provider.ContentSystemProvider;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.provider.IntegrationProvider;
import blackboard.platform.integration.provider.ManagementProvider;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.integration.provider.NavigationProvider;
import blackboard.platform.integration.provider.PortletProvider;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.integration.service.impl.IntegrationContextImpl;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtils;

/**
 * Produces {@link IntegrationProvider} objects associated with a particular
 * LmsIntegration.
 */
public class LmsProviderFactory
{
  /**
   * Returns an AnnouncementProvider for the given LmsIntegration.
   * 
   * @param integrationId
   * @return {@link AnnouncementProvider} relative to the LmsIntegration specified
   *         by the given id.
   */
  public static AnnouncementProvider getAnnouncementProvider(Id integrationId)
  {
    // Each provider getter resolves integration, connector, provider id and extension afresh and
    // initializes a new context. A blank provider id gives null, and an unknown integration throws
    // IntegrationException.
    return (AnnouncementProvider) getProviderImpl(
        integrationId, IntegrationProvider.ProviderType.Announcement);
  }

  /**
   * Returns an AuthenticationProvider for the given LmsIntegration.
   * 
   * @param integrationId
   * @return {@link AuthenticationProvider} relative to the LmsIntegration
   *         specified by the given id.
   */
  public static AuthenticationProvider getAuthenticationProvider(Id integrationId)
  {
    return (AuthenticationProvider) getProviderImpl(
        integrationId, IntegrationProvider.ProviderType.Authentication);
  }

  /**
   * Returns a PortletProvider for the given LmsIntegration.
   * 
   * @param integrationId
   * @return {@link PortletProvider} relative to the LmsIntegration specified by
   *         the given id.
   */
  public static PortletProvider getPortletProvider(Id integrationId)
  {
    return (PortletProvider) getProviderImpl(
        integrationId, IntegrationProvider.ProviderType.Portlet);
  }

  /**
   * Returns a NavigationProvider for the given LmsIntegration.
   * 
   * @param integrationId
   * @return {@link NavigationProvider} relative to the LmsIntegration specified
   *         by the given id.
   */
  public static NavigationProvider getNavigationProvider(Id integrationId)
  {
    return (NavigationProvider) getProviderImpl(
        integrationId, IntegrationProvider.ProviderType.Navigation);
  }

  /**
   * Returns a SupportProvider for the given LmsIntegration, or a
   * NullSupportProvider if the connector cannot be found.
   * 
   * @param integrationId
   * @return {@link SupportProvider} relative to the LmsIntegration specified by
   *         the given id.
   */
  public static SupportProvider getSupportProvider(Id integrationId)
  {
    // Only this getter absorbs a missing connector or integration; the others let
    // IntegrationException propagate.
    try
    {
      return (SupportProvider) getProviderImpl(
          integrationId, IntegrationProvider.ProviderType.Support);
    }
    catch(IntegrationException ie)
    {
      LogServiceFactory.getInstance().logInfo(
          "Connector cannot be found - Feature is not supported by default. ", ie);
    }
    return new NullSupportProvider();
  }

  /**
   * Returns an ContentSystemProvider for the given LmsIntegration.
   * 
   * @param integrationId
   * @return {@link ContentSystemProvider} relative to the LmsIntegration
   *         specified by the given id.
   */
  public static ContentSystemProvider getContentSystemProvider(Id integrationId)
  {
    return (ContentSystemProvider) getProviderImpl(
        integrationId, IntegrationProvider.ProviderType.ContentSystem);
  }

  /**
   * Returns an MigrationProvider for the given LmsIntegration.
   * 
   * @param integrationId
   * @return {@link MigrationProvider} relative to the LmsIntegration specified
   *         by the given id.
   */
  public static MigrationProvider getMigrationProvider(Id integrationId)
  {
    return (MigrationProvider) getProviderImpl(
        integrationId, IntegrationProvider.ProviderType.Migration);
  }

  /**
   * Returns the ManagementProvider for the given LmsIntegration, or null if its connector has none.
   */
  public static ManagementProvider getManagementProvider(Id integrationId)
  {
    return (ManagementProvider) getProviderImpl(
        integrationId, IntegrationProvider.ProviderType.Management);
  }

  private static IntegrationExtension getExtension(Id integrationId)
  {
    // A null id resolves to the hidden integration. If that is also missing, getConnectorType
    // throws NullPointerException.
    LmsIntegration integration = getLmsIntegration(integrationId);
    return IntegrationUtils.getIntegrationExtensionForConnectorType(integration.getConnectorType());
  }

  /**
   * Loads the provider extension registered under the given id.
   * 
   * @param extensionId
   * @return the provider, or null if the id is blank
   */
  private static IntegrationProvider loadProvider(String extensionId)
  {
    // Connectors that do not offer a provider type return a blank id, and the caller then gets
    // null instead of an exception.
    if (StringUtils.isBlank(extensionId))
    {
      return null;
    }
    
    // Provider ids are relative. For example, "foo.auth" resolves to
    // "blackboard.platform.integration.foo.auth".
    String fullExtensionId = "blackboard.platform.integration." + extensionId;
    return (IntegrationProvider) ExtensionRegistryFactory.getInstance()
        .getExtension(fullExtensionId);
  }


  private static IntegrationProvider getProviderImpl(Id integrationId, 
      IntegrationProvider.ProviderType providerType)
  {
    String extensionId = getExtension(integrationId).getProviderId(providerType);
    return initializeProvider(integrationId,loadProvider(extensionId));
  }
  
  private static IntegrationProvider initializeProvider(Id integrationId, IntegrationProvider integrationProvider)
  {
    // The provider is bound to the integration id before use; a null id stays null in the context.
    if (null != integrationProvider)
      integrationProvider.initializeProvider(new IntegrationContextImpl(
          integrationId));
    return integrationProvider;
  }

  private static LmsIntegration getLmsIntegration(Id integrationId)
  {
    LmsIntegrationManager lmsIntMgr = LmsIntegrationManagerFactory
        .getInstance();
    
    if (null == integrationId)
    {
      // A null id means the hidden integration, which may itself be null.
      return lmsIntMgr.getHiddenIntegration();
    }

    LmsIntegration integration = lmsIntMgr.getIntegrationById(integrationId);
    
    if(null == integration)
    {
      // Turns the manager's null result into an exception, so provider getters never work against
      // a missing integration.
      throw new IntegrationException("Could not find integration " + integrationId.toExternalString());
    }
    
    return integration;
  }

}
