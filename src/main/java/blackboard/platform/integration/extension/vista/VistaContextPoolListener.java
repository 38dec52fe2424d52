package blackboard.platform.integration.extension.vista;

import blackboard.persist.Id;
import blackboard.platform.integration.service.IntegrationEventListener;

public class VistaContextPoolListener implements IntegrationEventListener {

  /**
   * Do nothing. IntegrationEventListener method
   * 
   * @see blackboard.platform.integration.service.IntegrationEventListener#integrationDeleted(blackboard.persist.Id)
   */
  public void integrationDeleted(Id integrationId) {
    // no-op
  }

  /**
   * Do nothing. IntegrationEventListener method
   * 
   * @see blackboard.platform.integration.service.IntegrationEventListener#userDeintegrated(blackboard.persist.Id)
   */
  public void userDeintegrated(Id userId) {
    // no-op
  }

  /**
   * Flush the cached sessions, cookies, pools and settings. IntegrationEventListener method
   * 
   * @see blackboard.platform.integration.service.IntegrationEventListener#integrationCacheFlushed()
   */
  public void integrationCacheFlushed() {
    // Clears the authentication provider's sessions, cookies and SDK pools as well as the settings
    // cache, so changed integration settings are read again.
    VistaAuthenticationProvider.flushCaches();
    VistaSettingsHelper.flushCache();
  }
}
