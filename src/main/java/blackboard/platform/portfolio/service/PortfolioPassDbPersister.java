package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioPass;

import java.sql.Connection;

/**
 * The DB Persister for the PortfolioPass Object.
 */
public interface PortfolioPassDbPersister extends Persister
{

  /**
   * The name of this persister.
   */
  public static final String TYPE = "PortfolioPassDbPersister";

  /**
   * Creates or updates the PortfolioPass in question. Checks to see if the data being persisted
   * breaks any db constraints.
   * 
   * @param portfolioPass the PortfolioPass to persist.
   */
  void persist(PortfolioPass portfolioPass)
    throws ValidationException, PersistenceException;
  
  /**
   * Creates or updates the PortfolioPass in question. Checks to see if the data being persisted
   * breaks any db constraints.
   * 
   * @param portfolioPass the PortfolioPass to persist.
   * @param connection the Connection to use for this persistence operation.
   */
  void persist(PortfolioPass portfolioPass, Connection connection)
    throws ValidationException, PersistenceException;
  
  /**
   * Deletes an PortfolioPass by Id.
   * 
   * @param portfolioPassId the Id of the PortfolioPass to delete.
   */
  void deleteById(Id portfolioPassId)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Deletes an PortfolioPass by Id.
   * 
   * @param portfolioPassId the Id of the PortfolioPass to delete.
   * @param connection the Connection to use for this persistence operation.
   */
  void deleteById(Id portfolioPassId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The default implementations for this persister.
   */
  public final class Default
  {
    /**
     * Returns the default instance of this persister.
     * 
     * @return the default instance of this portfolio pass persister.
     */
    public static PortfolioPassDbPersister getInstance() throws PersistenceException
    {
      // Looked up on every call. No instance is cached here.
      BbPersistenceManager pm =
        PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The persister registered under TYPE must implement this interface, or the cast fails.
      return (PortfolioPassDbPersister)pm.getPersister(TYPE);
    }
  }
}
