package blackboard.platform.integration.extension.vista;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.service.IntegrationEventListener;

import java.sql.Connection;

public class VistaContextPoolListener implements IntegrationEventListener {

  /**
   * Do nothing. IntegrationEventListener method
   * 
   * @see blackboard.platform.integration.service.IntegrationEventListener#integrationDeleted(blackboard.persist.Id,
   *      java.sql.Connection)
   */
  public void integrationDeleted(Id integrationId, Connection con) throws PersistenceException {
    // no-op
  }

  /**
   * Do nothing. IntegrationEventListener method
   * 
   * @see blackboard.platform.integration.service.IntegrationEventListener#userDeIntegrated(blackboard.persist.Id,
   *      blackboard.persist.Id)
   */
  public void userDeIntegrated(Id userId, Id integrationId) throws PersistenceException {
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
