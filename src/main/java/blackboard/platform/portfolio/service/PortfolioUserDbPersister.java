package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioUser;

import java.sql.Connection;

/**
 * Persists and deletes the mappings between portfolios and users.
 */
public interface PortfolioUserDbPersister
    extends Persister
{
  /**
   * The key this persister is registered under with the database persistence manager.
   */
  String TYPE = "PortfolioUserDbPersister"; 
  
  /**
   * Persists a PortfolioUser object to the database.
   * 
   * @param portfolioUser The PortfolioUser object to persist.
   * @throws ValidationException Thrown if the object fails to pass validation.
   * @throws PersistenceException Thrown if there is a general exception.
   */
  void persist(PortfolioUser portfolioUser)
      throws ValidationException, PersistenceException;
  
  /**
   * Persists a PortfolioUser object to the database using the supplied database connection.
   * 
   * @param portfolioUser The PortfolioUser object to persist.
   * @param conn The connection to use for the update(s).
   * @throws ValidationException Thrown if the object fails to pass validation.
   * @throws PersistenceException Thrown if there is a general exception.
   */
  void persist(PortfolioUser portfolioUser, Connection conn)
      throws ValidationException, PersistenceException;
  
  /**
   * Deletes a PortfolioUser from the database.
   * 
   * @param userId The id of the PortfolioUser to delete.
   * @throws ValidationException Thrown if the supplied id is invalid.
   * @throws PersistenceException Thrown if there is a general exception.
   */
  void deleteById(Id userId)
      throws ValidationException, PersistenceException;

  
  /**
   * Deletes a PortfolioUser from the database using the supplied database connection.
   *  
   * @param userId The id of the PortfolioUser to delete.
   * @param conn The connection to use to delete the instance.
   * @throws ValidationException Thrown if the supplied id invalid.
   * @throws PersistenceException Thrown if there is a general exception.
   */
  void deleteById(Id userId, Connection conn)
      throws ValidationException, PersistenceException;

  /**
   * Deletes the PortfolioUser from the database with the matching userId and portfolioId.
   * 
   * @param userId The userId of the PortfolioUser to delete.
   * @param portfolioId the portfolioId of the PortfolioUser to delete.
   * @throws ValidationException Thrown if the supplied parameters are invalid.
   * @throws PersistenceException Thrown if there is a general exception.
   */
  void deleteByUserIdAndPortfolioId(Id userId, Id portfolioId)
      throws ValidationException, PersistenceException;

  /**
   * Deletes the PortfolioUser from the database with the matching userId and portfolioId using the supplied connection.
   * 
   * @param userId The userId of the PortfolioUser to delete.
   * @param portfolioId the portfolioId of the PortfolioUser to delete.
   * @param conn The connection be used to retrieve the matching PortfolioUser.
   * @throws ValidationException Thrown if the supplied parameters are invalid.
   * @throws PersistenceException Thrown if there is a general exception.
   */
  void deleteByUserIdAndPortfolioId(Id userId, Id portfolioId, Connection conn)
      throws ValidationException, PersistenceException;
  
  /**
   * A helper class to get an instance of this persister via the 
   * Blackboard persistence framework.
   */
  final class Default
  {
    public static PortfolioUserDbPersister getInstance()
        throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Casts the persister registered under TYPE. It fails if that key is bound to another type.
      return (PortfolioUserDbPersister) pm.getPersister(TYPE);
    }
  }
}
