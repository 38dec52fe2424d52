package blackboard.platform.integration.service;

import blackboard.persist.PersistenceException;

/**
 * Implementations are found through the extension point named below.
 */
public interface ConfigEventListener
{
  /**
   * This key must match the extension point registration, or listeners are not found.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.configEventListener";
  
  /**
   * Update a configuration setting.
   * 
   * @param name Name of the attribute being updated<br/>
   * @param value Value to store.
   * @throws PersistenceException
   */
  public void updateSetting(String name, String value) throws PersistenceException;

}
