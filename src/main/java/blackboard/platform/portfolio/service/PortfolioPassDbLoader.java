package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioPass;

import java.sql.Connection;
import java.util.List;

/**
 * The DB Loader for the PortfolioPass Object.
 */
public interface PortfolioPassDbLoader extends Loader
{

  /**
   * The name of this loader.
   */
  public static final String TYPE = "PortfolioPassDbLoader";

  /**
   * Returns a PortfolioPass based on Id.
   * 
   * @param Id the Id number of the PortfolioPass to retrieve.
   * @return a PortfolioPass object that can be modified or passed to a persister.
   */
  PortfolioPass loadById(Id Id)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a PortfolioPass based on Id.
   * 
   * @param Id the Id number of the PortfolioPass to retrieve.
   * @param connection the database Connection to use for this load operation.
   * @return a PortfolioPass object that can be modified or passed to the remove
   * method of this loader.
   */
  PortfolioPass loadById(Id Id, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieve all of the PortfolioPasses in the system.
   * 
   * @return All of the PortfolioPasses in the system
   */
  List<PortfolioPass> loadAll()
    throws PersistenceException;

  /**
   * Retrieve all of the PortfolioPasses in the system.
   * 
   * @param connection the database Connection to use for this load operation.
   * @return All of the PortfolioPasses in the system
   */
  List<PortfolioPass> loadAll(Connection connection)
    throws PersistenceException;

  /**
   * Given a PortfolioId, retrieve all of the PortfolioPasses
   * 
   * @param portfolioId
   * @return The PortfolioPasses for the PortfolioId provided.
   */
  List<PortfolioPass> loadByPortfolioId(Id portfolioId)
    throws PersistenceException;

  /**
   * Given a PortfolioId, retrieve all of the PortfolioPasses
   * 
   * @param portfolioId
   * @return The PortfolioPasses for the PortfolioId provided.
   */
  List<PortfolioPass> loadByPortfolioId(Id portfolioId, Connection connection)
    throws PersistenceException;

  /**
   * The default implementations for this loader.
   */
  public final class Default
  {
    /**
     * Returns the default instance of this loader.
     * 
     * @return the default instance of this loader.
     */
    public static PortfolioPassDbLoader getInstance() throws PersistenceException
    {
      // Looked up on every call from the database persistence manager.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The loader registered under TYPE must implement this interface, or this cast throws
      // ClassCastException.
      return (PortfolioPassDbLoader)pm.getLoader(TYPE);
    }
  }


}
