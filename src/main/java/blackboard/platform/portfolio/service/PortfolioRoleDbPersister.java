package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioRole;

import java.sql.Connection;

/**
 * The DB Persister for the PortfolioRole Object.
 */
public interface PortfolioRoleDbPersister extends Persister
{

  /**
   * The name of this persister.
   */
  public static final String TYPE = "PortfolioRoleDbPersister";

  /**
   * Creates or updates the PortfolioRole in question. Checks to see if the data being persisted
   * breaks any db constraints.
   * 
   * @param portfolioRole the PortfolioRole to persist.
   */
  void persist(PortfolioRole portfolioRole)
    throws ValidationException, PersistenceException;
  
  /**
   * Creates or updates the PortfolioRole in question. Checks to see if the data being persisted
   * breaks any db constraints.
   * 
   * @param portfolioRole the PortfolioRole to persist.
   * @param connection the Connection to use for this persistence operation.
   */
  void persist(PortfolioRole portfolioRole, Connection connection)
    throws ValidationException, PersistenceException;
  
  /**
   * Deletes an PortfolioRole by Id.
   * 
   * @param portfolioRoleId the Id of the PortfolioRole to delete.
   */
  void deleteById(Id portfolioRoleId)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Deletes an PortfolioRole by Id.
   * 
   * @param portfolioRoleId the Id of the PortfolioRole to delete.
   * @param connection the Connection to use for this persistence operation.
   */
  void deleteById(Id portfolioRoleId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The default implementations for this persister.
   */
  public final class Default
  {
    /**
     * Returns the default instance of this persister.
     * 
     * @return the default instance of this portfolio role persister.
     */
    public static PortfolioRoleDbPersister getInstance() throws PersistenceException
    {
      // Looked up on every call. No instance is cached here.
      BbPersistenceManager pm =
        PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The persister registered under TYPE must implement this interface, or the cast fails.
      return (PortfolioRoleDbPersister)pm.getPersister(TYPE);
    }
  }
}
