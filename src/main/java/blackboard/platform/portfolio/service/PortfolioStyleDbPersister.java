package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioStyle;

import java.sql.Connection;

/**
 * Database persister for PortfolioStyle. Unlike the other persisters here, it can also copy a
 * style given only its Id.
 */
public interface PortfolioStyleDbPersister extends Persister
{

  /**
   * The name of this persister.
   */
  public static final String TYPE = "PortfolioStyleDbPersister";

  /**
   * Creates or updates the PortfolioStyle in question. Checks to see if the data being persisted
   * breaks any db constraints.
   *
   * @param portfolioStyle the PortfolioStyle to persist.
   */
  void persist(PortfolioStyle portfolioStyle)
    throws ValidationException, PersistenceException;

  /**
   * Creates or updates the PortfolioStyle in question. Checks to see if the data being persisted
   * breaks any db constraints.
   *
   * @param portfolioStyle the PortfolioStyle to persist.
   * @param connection the Connection to use for this persistence operation.
   */
  void persist(PortfolioStyle portfolioStyle, Connection connection)
    throws ValidationException, PersistenceException;

  /**
   * Creates a copy of a PortfolioStyle based on the id of the Style passed in.
   * 
   * @param portfolioStyleId the Id of the PortfolioStyle to copy
   * @return PortfolioStyle copy of the passed in style
   * @throws blackboard.data.ValidationException validation exception
   * @throws blackboard.persist.PersistenceException persistence exception
   */
  PortfolioStyle copy(Id portfolioStyleId)
    throws ValidationException, PersistenceException;

  /**
   * Creates a copy of a PortfolioStyle based on the id of the Style passed in.
   *
   * @param portfolioStyleId the Id of the PortfolioStyle to copy
   * @param connection the Connection to use for this persistence operation.
   * @return PortfolioStyle copy of the passed in style
   * @throws blackboard.data.ValidationException validation exception
   * @throws blackboard.persist.PersistenceException persistence exception
   */
  PortfolioStyle copy(Id portfolioStyleId, Connection connection)
    throws ValidationException, PersistenceException;

  /**
   * Deletes an PortfolioStyle by Id.
   *
   * @param portfolioStyleId the Id of the PortfolioStyle to delete.
   */
  void deleteById(Id portfolioStyleId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes an PortfolioStyle by Id.
   *
   * @param portfolioStyleId the Id of the PortfolioStyle to delete.
   * @param connection the Connection to use for this persistence operation.
   */
  void deleteById(Id portfolioStyleId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The default implementations for this persister.
   */
  public final class Default
  {
    /**
     * Returns the default instance of this persister.
     *
     * @return the default instance of this portfolio style persister.
     */
    public static PortfolioStyleDbPersister getInstance() throws PersistenceException
    {
      // Looked up on every call. Whatever is registered under TYPE must implement this interface,
      // or the cast throws ClassCastException.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortfolioStyleDbPersister)pm.getPersister(TYPE);
    }
  }
}
