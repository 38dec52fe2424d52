package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioTemplate;

import java.sql.Connection;

/**
 * PortfolioTemplateDbPersister provides methods to
 * persist and delete portfolio templates from the database.
 */
public interface PortfolioTemplateDbPersister
    extends Persister
{
  /**
   * The key under which this persister is registered with the database persistence manager.
   * getInstance depends on it.
   */
  String TYPE = "PortfolioTemplateDbPersister";
  
  /**
   * Persist an Portfolio Template to the database.
   * 
   * @param template The template to persist
   * @throws ValidationException Thrown if the object fails to pass validation.
   * @throws PersistenceException Thrown if there is an error persisting the object.
   */
  void persist(PortfolioTemplate template)
      throws ValidationException, PersistenceException;
  
  /**
   * Persist an Portfolio Template to the database.
   * 
   * @param template The template to persist
   * @param conn Database connection to use.
   * @throws ValidationException Thrown if the object fails to pass validation.
   * @throws PersistenceException Thrown if there is an error persisting the object.
   */
  void persist(PortfolioTemplate template, Connection conn)
      throws ValidationException, PersistenceException;

  /**
   * Delete an Portfolio Template from the database.
   * 
   * @param templateId The unique ID of the template to delete.
   * 
   * @throws KeyNotFoundException Thrown if the supplied template ID was not found
   * @throws PersistenceException Thrown if a persistence error occurs in the transaction
   */
  void deleteById(Id templateId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Delete a Portfolio Template from the database.
   * 
   * @param templateId The unique ID of the template to delete.
   * @param conn       Database connection to use.
   * 
   * @throws KeyNotFoundException Thrown if the supplied template ID was not found
   * @throws PersistenceException Thrown if a persistence error occurs in the transaction
   */
  void deleteById(Id templateId, Connection conn)
      throws KeyNotFoundException, PersistenceException;

  /**
   * A helper class to get an instance of this persister via the 
   * Blackboard persistence framework.
   */
  final class Default
  {
    /**
     * Returns the persister registered under TYPE. The cast fails if a different type was
     * registered under that key.
     */
    public static PortfolioTemplateDbPersister getInstance()
        throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortfolioTemplateDbPersister) pm.getPersister(TYPE);
    }
  }
}
