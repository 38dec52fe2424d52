package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;

import java.util.List;

/**
 * The public methods that can be invoked by client application.
 */
public interface LmsIntegrationManager
{

  /**
   * Returns an LmsIntegration for the given Id. If no LmsIntegration is found,
   * a null is returned.
   *
   * @param id
   * @return LmsIntegration
   * @throws IntegrationException
   */
  public LmsIntegration getIntegrationById(Id id)
      throws IntegrationException;

  /**
   * Returns an LmsIntegration for the given Glc ID. If no LmsIntegration is found,
   * a null is returned.
   *
   * @param glcId
   * @return LmsIntegration
   * @throws IntegrationException
   */
  public LmsIntegration getIntegrationByGlcId(String glcId)
      throws IntegrationException;

  /**
   * Returns a list of all the LmsIntegrations in the Learn database.
   *
   * @return A List of LmsIntegrations.
   * @throws IntegrationException
   */
  public List<LmsIntegration> getAllIntegrations() throws IntegrationException;
  
  /**
   * Returns the hidden LmsIntegration. If it doesn't exist, returns null.
   * @throws IntegrationException
   */
  public LmsIntegration getHiddenIntegration() throws IntegrationException;
}
