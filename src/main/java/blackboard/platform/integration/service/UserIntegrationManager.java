/*
 * Declares user-level operations for LMS integrations: whether a user is owned by an integration
 * or has any integration, reading and setting a user's LMS username, finding a user by that
 * username, and loading, listing, saving and removing per-user UserLmsIntegration records.
 */
package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.UserLmsIntegration;

import java.util.List;

public interface UserIntegrationManager
{
  public boolean isUserOwnedByIntegration(Id userId);

  public boolean doesUserHaveIntegrations(Id userId);

  public String getLmsUsername(Id integrationId, Id userId) throws KeyNotFoundException, PersistenceException;

  public void setLmsUsername(Id integrationId, Id userId, String lmsUsername)
      throws KeyNotFoundException, ValidationException, PersistenceException;

  /**
   * This overload names the user by source and id rather than by Id, and declares no
   * KeyNotFoundException.
   */
  public void setLmsUsername(Id integrationId, String source, String id, String lmsUsername)
      throws ValidationException, PersistenceException;

  public User getUserByLmsUsername(Id integrationId, String lmsUsername) throws KeyNotFoundException, PersistenceException;

  public UserLmsIntegration getUserLmsIntegrationByUserId(Id integrationId, Id userId);

  public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId);

  public void saveUserIntegration(UserLmsIntegration userLmsIntegration);

  public void removeUserFromLmsIntegration(Id userId, Id lmsIntegrationId, boolean heavy);
}
