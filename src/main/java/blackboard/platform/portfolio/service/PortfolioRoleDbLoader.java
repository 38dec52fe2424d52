package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioRole;

import java.sql.Connection;
import java.util.List;

/**
 * The DB Loader for the PortfolioRole Object.
 */
public interface PortfolioRoleDbLoader extends Loader
{

  /**
   * The name of this loader.
   */
  public static final String TYPE = "PortfolioRoleDbLoader";

  /**
   * Returns a PortfolioRole based on Id.
   * 
   * @param Id the Id number of the PortfolioRole to retrieve.
   * @return a PortfolioRole object that can be modified or passed to a persister.
   */
  PortfolioRole loadById(Id Id)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a PortfolioRole based on Id.
   * 
   * @param Id the Id number of the PortfolioRole to retrieve.
   * @param connection the database Connection to use for this load operation.
   * @return a PortfolioRole object that can be modified or passed to the remove
   * method of this loader.
   */
  PortfolioRole loadById(Id Id, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieve all of the PortfolioRoles in the system.
   * 
   * @return All of the PortfolioRoles in the system
   */
  List<PortfolioRole> loadAll()
    throws PersistenceException;

  /**
   * Retrieve all of the PortfolioRoles in the system.
   * 
   * @param connection the database Connection to use for this load operation.
   * @return All of the PortfolioRoles in the system
   */
  List<PortfolioRole> loadAll(Connection connection)
    throws PersistenceException;

  /**
   * Given a PortfolioId, retrieve all of the portfolioRoles
   * 
   * @param portfolioId
   * @return The PortfolioRoles for the PortfolioId provided.
   */
  List<PortfolioRole> loadByPortfolioId(Id portfolioId)
    throws PersistenceException;

  /**
   * Given a PortfolioId, retrieve all of the portfolioRoles
   * 
   * @param portfolioId
   * @return The PortfolioRoles for the PortfolioId provided.
   */
  List<PortfolioRole> loadByPortfolioId(Id portfolioId, Connection connection)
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
    public static PortfolioRoleDbLoader getInstance() throws PersistenceException
    {
      // Looked up on every call from the database persistence manager.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The loader registered under TYPE must implement this interface, or this cast throws
      // ClassCastException.
      return (PortfolioRoleDbLoader)pm.getLoader(TYPE);
    }
  }


}
