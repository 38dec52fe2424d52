package blackboard.platform.integration.extension;

import blackboard.persist.Id;
import blackboard.platform.integration.provider.IntegrationProvider;
import blackboard.platform.integration.service.IntegrationContext;
import blackboard.platform.integration.service.IntegrationService;
import blackboard.platform.integration.service.IntegrationServiceFactory;

/**
 * Base integration provider holding the integration ID and service.
 * 
 */
public class IntegrationProviderImpl implements IntegrationProvider
{
  /**
   * Null until the setters run; subclasses read these fields directly, so both setters must be
   * called before any provider method.
   */
  protected Id                _integrationId;
  protected IntegrationService _integrationService;

  /**
   * Creates a new IntegrationProvider implementation.
   */
  public IntegrationProviderImpl()
  {
  }

  /**
   * Sets the integration ID for this implementation
   * 
   * @param iId
   *          the integrationId
   */
  public void setIntegrationId(Id iId)
  {
    _integrationId = iId;
  }

  /**
   * Sets the integration service for this implementation
   * 
   * @param svc
   *          the integration service
   */
  public void setIntegrationService(IntegrationService svc)
  {
    _integrationService = svc;
  }

  /**
   * Binds this provider to the context's integration and to a new integration service.
   * 
   * @param context
   *          the context for this provider
   */
  public void initializeProvider(IntegrationContext context)
  {
    setIntegrationId(context.getIntegrationId());
    setIntegrationService(IntegrationServiceFactory.getInstance());
  }
}
