package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.security.AccessException;

/**
 * Portfolio Template Entitled Manager
 */
public interface PortfolioTemplateManager
{

  /**
   * Loads a Portfolio Template by its BbPersistence ID.
   * 
   * @param id The unique template id.
   * @return Portfolio template instance.
   * @throws blackboard.platform.security.AccessException Thrown if user is not entitled to view a Portfolio Template.
   * @throws blackboard.persist.KeyNotFoundException Thrown if template was not found.
   */
  PortfolioTemplate loadById(Id id)
      throws AccessException, KeyNotFoundException;

  /**
   * Deletes a Portfolio Template by its id.
   */
  void deleteById(Id id);

  /**
   * Persist a Portfolio Template to the database.
   * 
   * @param templateToSave The template to persist
   * 
   * @throws blackboard.platform.security.AccessException Thrown if user is not entitled to persist.
   * @throws blackboard.data.ValidationException Thrown if the object fails to pass validation.
   */
  void persist(PortfolioTemplate templateToSave)
      throws AccessException, ValidationException;
}
