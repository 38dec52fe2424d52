package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioTemplate;

import java.sql.Connection;
import java.util.List;

/**
 * PortfolioTemplateDbLoader DB-specific loader operations.
 */
public interface PortfolioTemplateDbLoader
    extends Loader
{
  /**
   * The key under which the persistence manager registers this loader. PortfolioTemplateDbLoaderEx
   * looks up the same key, so one implementation has to provide both interfaces.
   */
  String TYPE = "PortfolioTemplateDbLoader";

  /**
   * Loads a Portfolio Template by its db ID.
   * 
   * @param id The unique template id.
   * 
   * @return The Portfolio Template instance with the given id.
   * 
   * @throws KeyNotFoundException Thrown if no template with the given id can be found.
   * @throws PersistenceException Thrown if there is an error loading the template.
   */
  PortfolioTemplate loadById(Id id)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads a Portfolio Template by its db ID.
   * 
   * @param id The unique template id.
   * @param conn The database connection to use.
   * 
   * @return The Portfolio Template instance with the given id.
   * 
   * @throws KeyNotFoundException Thrown if no template with the given id can be found.
   * @throws PersistenceException Thrown if there is an error loading the template.
   */
  PortfolioTemplate loadById(Id id, Connection conn)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads all portfolio templates.
   * 
   * @return A List<PortfolioTemplate> of all templates.
   *          
   * @throws KeyNotFoundException Thrown if no templates can be found.
   * @throws PersistenceException Thrown if there is an error loading the templates.
   */
  List<PortfolioTemplate> loadAll()
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads all portfolio templates.
   * 
   * @param conn the database connection to use.
   * @return A List<PortfolioTemplate> of all templates.
   * @throws KeyNotFoundException Thrown if no templates can be found.
   * @throws PersistenceException Thrown if there is an error loading the templates.
   */
  List<PortfolioTemplate> loadAll(Connection conn)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * A helper class to get an instance of this loader via the 
   * Blackboard persistence framework.
   */
  final class Default
  {
    /**
     * Fetches the loader from the database persistence manager. The cast fails if the object
     * registered under TYPE does not implement this interface.
     */
    public static PortfolioTemplateDbLoader getInstance()
        throws PersistenceException
    {
      return (PortfolioTemplateDbLoader) PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager()
          .getLoader(TYPE);
    }
  }
}
