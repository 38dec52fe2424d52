package blackboard.platform.telephony;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;

/**
 * Synchronizes the users with the telephony provider's contact list, and keeps the settings of
 * that synchronization.
 */
public interface ConnectSynchronizationManager
{
  /**
   * @return the saved settings, or null when they are not (fully) configured
   */
  ConnectSynchronizationData getSynchronizationData() throws PersistenceException;

  void performFullSynchronization(ConnectSynchronizationData data) throws SynchronizationException;

  void saveSynchronizationData(ConnectSynchronizationData info) throws PersistenceException, ValidationException;

  void deleteSynchronizationData() throws PersistenceException;

  /**
   * Removes the user mapping and the settings of the synchronization.
   */
  void cleanupAllConnectData() throws PersistenceException;
}
