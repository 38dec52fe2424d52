package blackboard.platform.integration.provider;

import blackboard.platform.integration.service.IntegrationContext;

/**
 * The generic provider interface. Based on the metadata, the Java objects for this <br/>
 * Integration connector will be created and associated with the provider methods.<br/>
 */
public interface IntegrationProvider
{

  /**
   * The provider type enumeration.
   */
  public static enum ProviderType
  {
    /**
     * Each constant names one provider interface; renaming a constant changes the key passed to
     * getProviderId.
     */
    Announcement, Authentication, ContentSystem, Navigation, Migration, Portlet, Support, Management
  }

  /**
   * Initialize the provider and associate it with this Connector.
   * 
   * @param context
   *          The context for this provider.
   */
  public void initializeProvider(IntegrationContext context);
}
