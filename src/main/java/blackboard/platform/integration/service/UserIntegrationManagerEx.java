/*
 * Extends UserIntegrationManager with per-integration user counts, highest-priority integration
 * lookups for a user, lookups by a user's source and id, and id listings. It also adds bulk
 * conversion of users named by username and a check for whether an integration's users are owned
 * by it.
 */
package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.impl.LmsUserConversionResult;
import blackboard.platform.log.Log;

import java.util.List;
import java.util.Set;

public interface UserIntegrationManagerEx extends UserIntegrationManager
{
  public int getNumberOfIntegratedUsers(Id integrationId) throws PersistenceException;

  public int getNumberOfIntegrationSpecificUsers(Id integrationId) throws PersistenceException;

  /**
   * Returns the id form; the next method returns the LmsIntegration itself.
   */
  public Id getUsersHighestPriorityLmsIntegrationId(Id userId) throws KeyNotFoundException, PersistenceException;

  public LmsIntegration getUsersHighestPriorityLmsIntegration(Id userId) throws KeyNotFoundException, PersistenceException;

  public List<LmsIntegration> getIntegrationsByUsersSourcedId(String source, String id)
      throws KeyNotFoundException, PersistenceException;

  public List<UserLmsIntegration> getUserLmsIntegrationsBySourcedid(String source, String id)
      throws KeyNotFoundException, PersistenceException;

  public UserLmsIntegration getUserLmsIntegrationBySourcedid(Id integrationId, String source, String id);

  public List<Id> getAllIntegrationIdsByUserId(Id userId, boolean allEntriesIncludingASIntegration)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Overloads the inherited getAllIntegrationsByUserId with a hidden-integration flag and, unlike
   * it, declares checked exceptions.
   */
  public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId, boolean includeHiddenIntegration)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Takes usernames and returns one LmsUserConversionResult set; the caller supplies the audit Log
   * and the changeDataSource flag.
   */
  public Set<LmsUserConversionResult> convertUsers(Set<String> userNames, Log auditLog, boolean changeDataSource)
      throws PersistenceException;

  public boolean areUsersOwnedByIntegration(Id integrationId) throws PersistenceException;
}
