package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;

/**
 * Interface for contexts used in Integration service providers. This is needed to obtain other providers,
 * etc..
 */
public interface IntegrationContext
{
  // Returns the integration ID for this Integration LMS
  public Id getIntegrationId();

  // Returns the current user's connector Id.
  public Id getUserId();

  /**
   * Get the underlying LMS Integration definition.
   * 
   * @return The underlying integration connector definition
   */
  public LmsIntegration getLmsIntegration();

  /**
   * Get the user integration for the specified user.
   * 
   * @param id The ID for the user
   * @return The user for this id
   */
  public UserLmsIntegration getUserIntegration(Id id);
}
