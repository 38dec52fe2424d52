/*
 * Holds only the integration id, and each getter looks its value up afresh on every call.
 * getUserId reads the user of the current context from ContextManagerFactory. The integration and
 * the user link are fetched through LmsIntegrationManagerFactory and
 * UserIntegrationManagerFactory, so nothing is cached here.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.IntegrationContext;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;

/**
 * Implementation of {@link IntegrationContext} bound to one integration id.
 */
public class IntegrationContextImpl implements IntegrationContext
{
  private Id _integrationId;

  public IntegrationContextImpl(Id integrationId)
  {
    _integrationId = integrationId;
  }

  public Id getIntegrationId()
  {
    return _integrationId;
  }

  public Id getUserId()
  {
    return ContextManagerFactory.getInstance().getContext().getUserId();
  }

  public LmsIntegration getLmsIntegration()
  {
    return LmsIntegrationManagerFactory.getInstance().getIntegrationById(_integrationId);
  }

  public UserLmsIntegration getUserIntegration(Id id)
  {
    // The argument is the user id; it is paired with the stored integration id.
    return UserIntegrationManagerFactory.getInstance().getUserLmsIntegrationByUserId(_integrationId, id);
  }
}
