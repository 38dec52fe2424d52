package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioPage;

import java.sql.Connection;

/**
 * Database persister contract for PortfolioPage records. Each operation comes in two forms: one
 * without a Connection and one that uses the Connection the caller passes in. The second form lets
 * several writes share the caller's connection.
 */
public interface PortfolioPageDbPersister extends Persister
{
  
  /**
   * The name of this persister.
   */
  public static final String TYPE = "PortfolioPageDbPersister";
  
  /**
   * Creates or updates the PortfolioPage in question. Checks to see if the data being persisted
   * breaks any db constraints.
   * 
   * @param portfolioPage the PortfolioPage to persist.
   */
  void persist(PortfolioPage portfolioPage)
    throws ValidationException, PersistenceException;
  
  /**
   * Creates or updates the PortfolioPage in question. Checks to see if the data being persisted
   * breaks any db constraints.
   * 
   * @param portfolioPage the PortfolioPage to persist.
   * @param connection the Connection to use for this persistence operation.
   */
  void persist(PortfolioPage portfolioPage, Connection connection)
    throws ValidationException, PersistenceException;
  
  /**
   * Deletes an PortfolioPage by Id.
   * 
   * @param portfolioPageId the Id of the PortfolioPage to delete.
   */
  void deleteById(Id portfolioPageId)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Deletes an PortfolioPage by Id.
   * 
   * @param portfolioPageId the Id of the PortfolioPage to delete.
   * @param connection the Connection to use for this persistence operation.
   */
  void deleteById(Id portfolioPageId, Connection connection)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Performs a shallow copy on a PortfolioPage and returns this copy
   * 
   * @param portfolioPage portfolioPage to copy
   * @param strategy is how this object gets copied. true is copy it, false is reference it
   */
  PortfolioPage copy(PortfolioPage portfolioPage, boolean strategy)
    throws ValidationException, PersistenceException;
  
  /**
   * Performs a shallow copy on a PortfolioPage and returns this copy
   * @param portfolioPage portfolioPage to copy
   * @param strategy is how this object gets copied. true is copy it, false is reference it
   * @param connection the Connection to use for this persistence operation.
   */
  PortfolioPage copy(PortfolioPage portfolioPage, boolean strategy, Connection connection)
    throws ValidationException, PersistenceException;

  
  /**
   * The default implementations for this persister.
   */
  public final class Default
  {
    /**
     * Returns the default instance of this persister.
     * 
     * @return the default instance of this page persister.
     */
    public static PortfolioPageDbPersister getInstance() throws PersistenceException
    {
      // The instance is looked up from the platform's database persistence manager on every call,
      // not cached here. The name used for the lookup is TYPE.
      BbPersistenceManager pm =
        PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Whatever is registered under TYPE must implement this interface, or this cast throws
      // ClassCastException.
      return (PortfolioPageDbPersister)pm.getPersister(TYPE);
    }
  }
}
