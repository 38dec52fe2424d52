package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioUser;

import java.sql.Connection;
import java.util.List;

/**
 * Loads the mappings between portfolios and users.
 */
public interface PortfolioUserDbLoader
    extends Loader
{
  /**
   * The key this loader is registered under. getInstance casts whatever object is found under it.
   */
  String TYPE = "PortfolioUserDbLoader"; 
  
  /**
   * Retrieves a PortfolioUser id from the database.
   * 
   * @param id The unique PortfolioUser object id.
   * @return The PortfolioUser mapped user identified by the supplied id; null a user with the spplied id is not found.
   * @throws KeyNotFoundException Thrown if the PortfolioUser is not found.
   * @throws PersistenceException Thrown if there is a general persistence error.
   */
  PortfolioUser loadById(Id id)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Retrieves a PortfolioUser id from the database.
   * 
   * @param id The unique PortfolioUser object id.
   * @param conn The connection to use to retrieve the user.
   * @return The PortfolioUser mapped user identified by the supplied id; null a user with the spplied id is not found.
   * @throws KeyNotFoundException Thrown if the PortfolioUser is not found.
   * @throws PersistenceException Thrown if there is a general persistence error.
   */
  PortfolioUser loadById(Id id, Connection conn)
      throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Loads all the the PortfolioUser objects in the database.
   * 
   * @return All PortfolioUser objects in the database; empty if none were found.
   * @throws PersistenceException Thrown if there is a general persistence error.
   */
  List<PortfolioUser> loadAll()
      throws PersistenceException;
  
  /**
   * Loads all the the PortfolioUser objects in the database over the supplied connection.
   * 
   * @param conn The connection to use to retrieve all PortfolioUser objects.
   * @return All PortfolioUser objects in the database; empty if none were found.
   * @throws PersistenceException Thrown if there is a general persistence error.
   */
  List<PortfolioUser> loadAll(Connection conn)
      throws PersistenceException;

  /**
   * Loads all the PortfolioUser objects in the database with a matching portfolio id.
   * 
   * @param portfolioId The portfolio id to match against.
   * @return All PortfolioUser objects in the database that have a portfolio id that matches the supplied one; empty if none were found.
   * @throws PersistenceException Thrown if there is a general persistence error.
   */
  List<PortfolioUser> loadByPortfolioId(Id portfolioId)
      throws PersistenceException;
  

  /**
   * Loads all the PortfolioUser objects in the database with a matching portfolio id.
   * 
   * @param portfolioId The portfolio id to match against.
   * @param conn The connection to use to retrieve all matching PortfolioUser objects.
   * @return All PortfolioUser objects in the database that have a portfolio id that matches the supplied one; empty if none were found.
   * @throws PersistenceException Thrown if there is a general persistence error.
   */
  List<PortfolioUser> loadByPortfolioId(Id portfolioId, Connection conn)
      throws PersistenceException;
  
  /**
   * Loads all PortfolioUser objects in the database that match the supplied portfolio and user ids.
   * 
   * @param portfolioId The portfolio id to match.
   * @param userId The user id to match.
   * @return A PortfolioUser instance that matches the supplied parameters; null is none were found.
   * @throws PersistenceException Thrown if there is a general persistence error.
   */
  PortfolioUser loadByPortfolioIdAndUserId(Id portfolioId, Id userId)
      throws PersistenceException;
  
  /**
   * Loads all PortfolioUser objects in the database that match the supplied portfolio and user ids over the supplied connection.
   * 
   * @param portfolioId The portfolio id to match.
   * @param userId The user id to match.
   * @param conn The connection to use to retrieve the PortfolioUser instance.
   * @return A PortfolioUser instance that matches the supplied parameters; null is none were found.
   * @throws PersistenceException Thrown if there is a general persistence error.
   */
  PortfolioUser loadByPortfolioIdAndUserId(Id portfolioId, Id userId, Connection conn)
      throws PersistenceException;
  
  /**
   * Retrieves all Portfolios that a user is mapped to with the given the user id & portfolio type.
   * 
   * @param userId The id of the user being searched for
   * @param basicType A boolean indicating whether to search for basic portfolio types.
   * @return All Portfolios the supplied user id is mapped to for the supplied portfolio type.
   * @throws PersistenceException Thrown if there is a general persistence error.
   */
  public List<PortfolioUser> loadByUserIdAndType(Id userId, boolean basicType)
      throws PersistenceException;


  /**
   * Retrieves all Portfolios that a user is mapped to with the given the user id & portfolio type.
   * 
   * @param userId The id of the user being searched for
   * @param basicType A boolean indicating whether to search for basic portfolio types.
   * @param conn The connection to use to retrieve the list of PortfolioUser objects.
   * @return All Portfolios the supplied user id is mapped to for the supplied portfolio type.
   * @throws PersistenceException Thrown if there is a general persistence error.
   */
  List<PortfolioUser> loadByUserIdAndType(Id userId, boolean basicType, Connection conn)
      throws PersistenceException;

  /**
   * A helper class to get an instance of this loader via the 
   * Blackboard persistence framework.
   */
  final class Default
  {
    public static PortfolioUserDbLoader getInstance()
        throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Casts the loader registered under TYPE. It fails if that key is bound to another type.
      return (PortfolioUserDbLoader) pm.getLoader(TYPE);
    }
  }      
}
