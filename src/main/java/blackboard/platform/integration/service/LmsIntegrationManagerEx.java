package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;

import java.util.Collection;
import java.util.List;

/**
 * Adds some more management functionality for LmsIntegrations to the
 * LmsIntegrationManager interface.
 *
 */
public interface LmsIntegrationManagerEx extends LmsIntegrationManager
{

  /**
   * Choices for users tied to an integration that is being removed.
   */
  public static enum RemoveIntegrationUsers
  {
    ConvertUsers, DeleteUsers, IgnoreUsers
  }

  /**
   * Choices for courses tied to an integration that is being removed.
   */
  public static enum RemoveIntegrationCourses
  {
    ConvertCourses, DeleteCourses, IgnoreCourses
  }

  /**
   * Checks to see if any integration is installed on this platform instance.
   * 
   * @return true if integrated, false otherwise.
   * @throws PersistenceException
   */
  boolean isSystemIntegrated() throws PersistenceException;

  /**
   * Returns an LmsIntegration for the given Id. If no LmsIntegration is found,
   * a null is returned.
   * The Lms Integration within this API does not necessarily have the data source information (eg: Data Source Key) set for it. 
   * If the data source information is necessary as part of the Lms Integration then use the API 
   * LmsIntegrationManager.getIntegrationById()
   *
   * @param id
   * @return LmsIntegration
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  LmsIntegration getIntegrationByIdWithoutDataSourceInfo(Id id) throws KeyNotFoundException,
      PersistenceException;
  
  /**
   * Returns an LmsIntegration for the given tabId. If no LmsIntegration is found,
   * a null is returned.
   * The Lms Integration within this API does not necessarily have the data source information (eg: Data Source Key) set for it. 
   * If the data source information is necessary as part of the Lms Integration then use the API 
   * LmsIntegrationManager.getIntegrationById()
   *
   * @param tabId
   * @return LmsIntegration
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  LmsIntegration getIntegrationByTabId(Id tabId) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Gets a Collection of Integrations that are of the indicated supported
   * connector type.
   * 
   * @param connectorType
   */
  List<LmsIntegration> getIntegrationsByConnectorType(String connectorType);

  /**
   * Adds a given LmsIntegration to the configuration.
   * 
   * @param integration
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Transaction
  void addIntegration(LmsIntegration integration) throws PersistenceException, ValidationException;

  /**
   * Removes an LmsIntegration from Learn. This method optionally allows for
   * deletion, removal, or expansion of Learn Users and Courses that were
   * associated with or created by the LMS.
   * 
   * @param lmsIntegrationId
   * @param foreignUserOption
   * @param foreignCourseOption
   * @throws PersistenceException
   * @throws IntegrationException
   */
  @Transaction
  void removeIntegration(Id lmsIntegrationId, RemoveIntegrationUsers foreignUserOption,
      RemoveIntegrationCourses foreignCourseOption) throws PersistenceException,
      IntegrationException;

  /**
   * Edits an LmsIntegration with values from the given LmsIntegration.
   * 
   * @param integration
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Transaction
  void editIntegration(LmsIntegration integration) throws PersistenceException, ValidationException;

  /**
   * Clears the cache held for LMS Integrations.
   */
  void flushIntegrationCache();
  
  /**
   * Returns a collection of IntegrationEventListener extensions.
   */
  Collection<IntegrationEventListener> getEventListeners();
}
