/*
 * Switches content integration on or off on the remote LMS by calling the SDK module service under
 * an institution-admin session.
 */
package blackboard.platform.integration.extension.vista;

import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.provider.ContentSystemProvider;
import blackboard.platform.integration.service.IntegrationSettings;
import blackboard.platform.log.LogServiceFactory;

import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.integration.service.ModuleService;

/**
 * - Turns Content Integration on and off
 */
public class VistaContentSystemProvider extends IntegrationProviderImpl implements
    ContentSystemProvider {

  
  
  public void updateContentSystemAvailability(boolean available) {
    updateContentSystemItemAvailable(available);
  }

  /**
   * Gets the admin session through VistaHelper, which reuses a cached one when it can. Any
   * failure, including a failed admin login, is logged and reported as false instead of being
   * thrown.
   */
  public boolean updateContentSystemItemAvailable(boolean availability) {
    ModuleService moduleService = 
      new ModuleService();
    IntegrationSettings iSettings = VistaHelper.getIntegrationSettings(_integrationService, _integrationId);
    try {
      SessionVO sessionVO = VistaHelper.getTrustedAdminSessionVO(iSettings);
      return moduleService.updateContentSetting(sessionVO, availability);
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Unexpected exception", e);
      return false;
    }
  }

}
