package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.EPortfolioTemplate;

import java.sql.Connection;

/**
 * Persister contract for portfolio templates. As with the loader, each operation has an overload
 * that takes a Connection so it can join a caller's transaction.
 */
public interface EPortfolioTemplateDbPersister extends Persister
{
  /**
   * Key under which the implementation is registered with the persistence manager. Renaming it
   * breaks lookup in Default.getInstance.
   */
  public static final String TYPE = "EPortfolioTemplateDbPersister";

  /**
   * Persists a portfolio template.
   *
   * @param portfolioTemplate
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(EPortfolioTemplate portfolioTemplate) throws ValidationException, PersistenceException;

  /**
   * Persists a portfolio template.
   *
   * @param portfolioTemplate
   * @param connection
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(EPortfolioTemplate portfolioTemplate, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes a portfolio template.
   *
   * @param id the id of the portfolio template.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a portfolio template.
   *
   * @param id the id of the portfolio template.
   * @param connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a template by the work context id.
   *
   * @param id the work context id to query by
   * @throws PersistenceException
   */
  void deleteByWorkContextId(Id id) throws PersistenceException;

  /**
   * Deletes a template by the work context id.
   *
   * @param id the work context id to query by
   * @param connection
   * @throws PersistenceException
   */
  void deleteByWorkContextId(Id id, Connection connection) throws PersistenceException;

  /**
   * Creates a association of a portfolio template to an alternative content id
   * by the deployment id
   *
   * @param portfolioTemplateId
   * @param deploymentId
   * @throws PersistenceException
   */
  void addPortfolioDeployment(Id portfolioTemplateId, Id deploymentId) throws PersistenceException,
                                                                    ValidationException;

  /**
   * Creates a association of a portfolio template to an alternative content id
   * by the deployment id
   *
   * @param portfolioTemplateId
   * @param deploymentId
   * @param connection
   * @throws PersistenceException
   */
  void addPortfolioDeployment(Id portfolioTemplateId, Id deploymentId, Connection connection)
                             throws PersistenceException, ValidationException;

  /**
   * Updates the workcontext id.
   *
   * @param portfolioTemplate
   * @param workContextId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void updateWorkContextId(Id portfolioTemplate, Id workContextId) throws KeyNotFoundException,
                                                                  PersistenceException;

  /**
   * Updates the workcontext id.
   *
   * @param portfolioTemplate
   * @param workContextId
   * @param connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void updateWorkContextId(Id portfolioTemplate, Id workContextId, Connection connection) throws KeyNotFoundException,
                                                                                           PersistenceException;

  /**
   * Looks up the registered persister rather than constructing one, so every caller gets the
   * implementation bound to TYPE.
   */
  public static final class Default
  {
    /**
     * Retrieves a concrete instance of the interface.
     *
     * @return EportfolioTemplateDbPersister
     * @throws PersistenceException
     */
    public static EPortfolioTemplateDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails at runtime if whatever is registered under TYPE does not implement this
      // interface.
      return (EPortfolioTemplateDbPersister)pm.getPersister(TYPE);
    }
  }
}
