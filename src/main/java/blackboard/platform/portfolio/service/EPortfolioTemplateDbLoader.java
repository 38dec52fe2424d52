package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.EPortfolioTemplate;

import java.sql.Connection;
import java.util.List;

/**
 * This interface supports reading EPortfolioTemplate entities from the database.
 *
 */
public interface EPortfolioTemplateDbLoader extends Loader
{

  /**
   * The type used to identify this instance in the PersistenceFactory.
   */
  public static final String TYPE = "EPortfolioTemplateDbLoader";

  /**
   * Retrieve a PortfolioTemplate object by instrumentKey.
   * @param sInstrumentKey The Instrument Key we require the EPortfolioTemplate for.
   * @return The EPortfolioTemplate object for the specified key.
   * @throws KeyNotFoundException Throws exception if the template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public blackboard.platform.portfolio.EPortfolioTemplate loadByInstrumentKey(String sInstrumentKey)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieve a PortfolioTemplate object by instrumentKey using the given connection.
   * @param sInstrumentKey The Instrument Key
   * @param connection the Connection
   * @return The ePortfolioTemplate object for the specified key.
   * @throws KeyNotFoundException Throws exception if the template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public blackboard.platform.portfolio.EPortfolioTemplate loadByInstrumentKey(String sInstrumentKey, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieve a list of existing PortfolioTemplate objects by instrumentKey.
   * @param sInstrumentKey The Instrument Key we require the ePortfolioTemplate for.
   * @return The list of EPortfolioTemplate objects for the specified key
   * @throws KeyNotFoundException Throws exception if the template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public List<blackboard.platform.portfolio.EPortfolioTemplate> loadFamilyByInstrumentKey(String sInstrumentKey)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieve a list of existing PortfolioTemplate objects by instrumentKey.
   * @param sInstrumentKey The Instrument Key we require the ePortfolioTemplate for.
   * @param connection the Connection
   * @return The list of EPortfolioTemplate objects for the specified key
   * @throws KeyNotFoundException Throws exception if the template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public List<blackboard.platform.portfolio.EPortfolioTemplate> loadFamilyByInstrumentKey(String sInstrumentKey,
      Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieve a EPortfolioTemplate object by primary key.
   * @param id The id we require the EPortfolioTemplate for.
   * @return The EPortfolioTemplate object for the specified Id.
   * @throws KeyNotFoundException Throws exception if the template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public blackboard.platform.portfolio.EPortfolioTemplate loadById(blackboard.persist.Id id)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieve a EPortfolioTemplate object by primary key.
   * @param id The id we require the EPortfolioTemplate for.
   * @param connection the Connection
   * @return The EPortfolioTemplate object for the specified Id.
   * @throws KeyNotFoundException Throws exception if the template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public blackboard.platform.portfolio.EPortfolioTemplate loadById(blackboard.persist.Id id, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Will return a List of all EPortfolioTemplates.
   * @return A List of EPortfolioTemplate objects
   * @throws KeyNotFoundException Throws exception if a template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public List<blackboard.platform.portfolio.EPortfolioTemplate> loadAll() throws KeyNotFoundException, PersistenceException;

  /**
   * Will return a List of all EPortfolioTemplates.
   * @param connection the Connection
   * @return A List of EPortfolioTemplate objects
   * @throws KeyNotFoundException Throws exception if a template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public List<blackboard.platform.portfolio.EPortfolioTemplate> loadAll(Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Will return a List of all EPortfolioTemplate with a specified parentId.
   * @param parentId The Parent Id Key
   * @return A List of EPortfolioTemplate objects
   * @throws KeyNotFoundException Throws exception if a template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public List<blackboard.platform.portfolio.EPortfolioTemplate> loadByParentId(blackboard.persist.Id parentId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Will return a List of all EPortfolioTemplate with a specified parentId.
   * @param parentId The Parent Id Key
   * @param connection The Connection
   * @return A List of EPortfolioTemplate objects
   * @throws KeyNotFoundException Throws exception if a template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public List<blackboard.platform.portfolio.EPortfolioTemplate> loadByParentId(blackboard.persist.Id parentId,
      Connection connection) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Will return a List of all parent-level EPortfolioTemplates created by WorkContext.
   * @param workContextId The ID of the owning work context.
   * @return A List of parent-level included EPortfolioTemplate objects.
   * @throws KeyNotFoundException Throws exception if a template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public List<blackboard.platform.portfolio.EPortfolioTemplate> loadParentByWorkContextId(blackboard.persist.Id workContextId)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Will return a List of all parent-level EPortfolioTemplates created by WorkContext.
   * @param workContextId The ID of the owning work context.
   * @param connection The Connection.
   * @return A List of parent-level included EPortfolioTemplate objects.
   * @throws KeyNotFoundException Throws exception if a template doesn't exist.
   * @throws PersistenceException Throws exception if the load fails.
   */
  public List<blackboard.platform.portfolio.EPortfolioTemplate> loadParentByWorkContextId(blackboard.persist.Id workContextId,
      Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Default factory for the EPortfolioTemplateDbLoader.
   *
   */
  public final static class Default
  {

    /**
     * Returns the EPortfolioTemplateDbLoader registered with the persistence manager.
     * @return The EPortfolioTemplateDbLoader.
     * @throws PersistenceException if unable to load the loader
     */
    public static EPortfolioTemplateDbLoader getInstance() throws PersistenceException
    {
      // The loader is looked up by TYPE in the database persistence manager; the cast fails if
      // another kind of loader is registered under that name.
      return (EPortfolioTemplateDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(
          EPortfolioTemplateDbLoader.TYPE);
    }

  }
}
