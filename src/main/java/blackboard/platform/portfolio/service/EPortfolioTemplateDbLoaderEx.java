package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.EPortfolioTemplate;

import java.sql.Connection;
import java.util.List;

/**
 * Loader contract for portfolio templates, their deployments and proxy entry points. Each query
 * comes in a pair, and the overload taking a Connection lets a caller run it on its own
 * connection, for example inside a transaction it already holds.
 */
public interface EPortfolioTemplateDbLoaderEx extends EPortfolioTemplateDbLoader
{
  /**
   * Queries ePortfolio Templates by name, description, and context
   *
   * @param search
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplateView> search(EPortfolioTemplateSearch search) throws KeyNotFoundException, PersistenceException;

  /**
   * Queries ePortfolio Templates by name, description, and context
   *
   * @param search
   * @param connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplateView> search(EPortfolioTemplateSearch search, Connection connection)
                                     throws KeyNotFoundException, PersistenceException;

  /**
   * Queries instruments in context
   * 
   * @param portfolioSearchQuery
   * @param connection
   * @return List of Instruments
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<Instrument> searchInstrument(EPortfolioInstrumentSearchQuery portfolioSearchQuery, Connection connection) throws KeyNotFoundException,
  PersistenceException;

  /**
   * Queries instruments in context
   * 
   * @param portfolioSearchQuery
   * @return List of Instruments
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
	List<Instrument> searchInstrument(EPortfolioInstrumentSearchQuery portfolioSearchQuery) throws KeyNotFoundException,
  PersistenceException;


  /**
   * Loads a portfolio template using a response id.
   *
   * @param responseId id to query on
   * @return portfolio template
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  EPortfolioTemplate loadByResponseId(Id responseId) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a portfolio template using a response id.
   *
   * @param responseId
   * @param connection
   * @return ePortfolioTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  EPortfolioTemplate loadByResponseId(Id responseId, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the portfolio template linked to a deployment.
   *
   * @param deploymentId
   * @param connection
   * @return ePortfolioTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  EPortfolioTemplate loadByDeploymentId(Id deploymentId, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Get alternative entry points that proxies the portfolio template.
   *
   * @param search
   * @return a list of ePortfolioTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplate> loadProxyDeployments(EPortfolioProxySearchQuery search) throws KeyNotFoundException,
  PersistenceException;

  /**
   * Get alternative entry points that proxies the portfolio template.
   *
   * @param search
   * @param connection
   * @return a list of ePortfolioTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplate> loadProxyDeployments(EPortfolioProxySearchQuery search,
                                                       Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Gets a list of EPortfolioTemplateDeployment using a PortfolioTemplate id.
   *
   * @param portfolioTemplateId
   * @return a list of EPortfolioTemplateDeployment
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplateDeployment> loadDeploymentsById(Id portfolioTemplateId) throws KeyNotFoundException, PersistenceException;

  /**
   * Gets a list of EPortfolioTemplateDeployment using a PortfolioTemplate id.
   *
   * @param portfolioTemplateId
   * @param connection
   * @return a list of EPortfolioTemplateDeployment
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EPortfolioTemplateDeployment> loadDeploymentsById(Id portfolioTemplateId, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Return a list of Deployments associated with the passed in key.
   *
   * @param key The key to search for
   * @return Return a list of Deployments
   * @throws PersistenceException
   */
  List<Deployment> getDeployments(String key) throws PersistenceException;

  /**
   * Gets a list of deployments.
   *
   * @param key
   * @param connection
   * @return a list of deployments
   * @throws PersistenceException
   */
  List<Deployment> getDeployments(String key, Connection connection) throws PersistenceException;

  /**
   * checks if the proxy exist
   *
   * @param parentId
   * @param deploymentId
   * @return true if proxy exist
   * @throws PersistenceException
   */
  boolean doesProxyExist(Id parentId, Id deploymentId) throws PersistenceException;

  /**
   * Obtains the loader from the database persistence manager instead of constructing it, so
   * callers share whatever implementation is registered there.
   */
  public static final class Default
  {
    /**
     * Retrieves a concrete instance of the interface.
     *
     * @return EPortfolioTemplateDbLoaderEx
     * @throws PersistenceException
     */
    public static EPortfolioTemplateDbLoaderEx getInstance() throws PersistenceException
    {
      // Uses the database persistence manager specifically, so the loader returned runs against
      // the database.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The loader is registered under the base interface's name, so the cast only succeeds if the
      // registered implementation also implements this extended interface; otherwise a
      // ClassCastException is thrown here.
      return (EPortfolioTemplateDbLoaderEx)pm.getLoader("EPortfolioTemplateDbLoader");
    }
  }
}
