package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.security.AccessException;

/**
 * Entitlement-aware manager for portfolio templates. Unlike the loader and persister, its read and
 * save methods report refused access through AccessException.
 */
public interface EPortfolioTemplateManager
{
  /**
   * Loads a portfolio template domain object using the provided id.
   *
   * @param portfolioTemplateId
   * @return a portfolio template object
   * @throws AccessException
   * @throws KeyNotFoundException
   */
  EPortfolioTemplate loadById(Id portfolioTemplateId) throws AccessException, KeyNotFoundException;

  /**
   * Delete portfolio template.
   *
   * @param portfolioTemplateId
   * @throws PersistenceException
   */
  void deleteById(Id portfolioTemplateId) throws PersistenceException;

  /**
   * Saves portfolio template.
   * If the portfolio template is not entitled security access exception is
   * thrown.
   *
   * @param ePortfolioTemplate
   * @throws AccessException
   * @throws ValidationException
   */
  void persist(EPortfolioTemplate ePortfolioTemplate) throws AccessException, ValidationException;

  /**
   * Loads a portfolio template object using a response id.
   *
   * @param responseId
   * @return an ePortfolioTemplate object
   * @throws AccessException
   */
  EPortfolioTemplate loadByResponseId(Id responseId) throws AccessException;

}
