package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;

/**
 * Event listeners for all of the otherwise unsupported actions. These include <br/>
 * connector deletes, user removals, etc...
 */
public interface IntegrationEventListener
{
  /**
   * Listeners are found under this key, so it must match their registration exactly.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.integration.integrationEventListener";
  
  /**
   * Generate whatever messages may need to be delivered for clean up.
   * 
   * @param id The Integration that has been deleted.
   */
  public void integrationDeleted(Id id) throws IntegrationException;

  /**
   * De-Integrates a user and performs any necessary cleanup. 
   * 
   * @param id
   *          The Integration user ID to be removed
   * @throws IntegrationException
   */
  public void userDeintegrated(Id id) throws IntegrationException;

}
