package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;

import java.sql.Connection;
import java.util.List;

/**
 * Read access to PortfolioPageTemplate records and their content template links. Each method has a
 * form that uses the caller's Connection.
 */
public interface PortfolioPageTemplateDbLoader extends Loader
{
  
  /**
   * The name of this loader.
   */
  public static final String TYPE = "PortfolioPageTemplateDbLoader";
  
  /**
   * Returns a PortfolioPageTemplate based on Id.
   * 
   * @param pageTemplateId the Id number of the PortfolioPageTemplate to retrieve.
   * @return a PortfolioPageTemplate object that can be modified or passed to the remove
   * method of this loader.
   */
  PortfolioPageTemplate loadById(Id pageTemplateId)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a PortfolioPageTemplate based on Id.
   * 
   * @param pageTemplateId the Id number of the PortfolioPageTemplate to retrieve.
   * @param connection the database Connection to use for this load operation.
   * @return a PortfolioPageTemplate object that can be modified or passed to the remove
   * method of this loader.
   */
  PortfolioPageTemplate loadById(Id pageTemplateId, Connection connection)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a List of PortfolioPageTemplates based on related PortfolioTemplate Id.
   * 
   * @param portfolioTemplateId the Id of the related PortfolioTemplate
   * @return a List of PortfolioPageTemplates, objects that can be modified or passed to the remove
   * method of this loader.
   */
  List<PortfolioPageTemplate> loadByPortfolioTemplateId(Id portfolioTemplateId)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a List of PortfolioPageTemplates based on related PortfolioTemplate Id.
   * 
   * @param portfolioTemplateId the Id of the related PortfolioTemplate
   * @param connection the database Connection to use for this load operation.
   * @return a List of PortfolioPageTemplates, objects that can be modified or passed to the remove
   * method of this loader.
   */
  List<PortfolioPageTemplate> loadByPortfolioTemplateId(Id portfolioTemplateId, Connection connection)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a List of All PortfolioPageTemplates
   * 
   * @return a List of PortfolioPageTemplate objects.
   */
  List<PortfolioPageTemplate> loadAll()
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a List of All PortfolioPageTemplates
   * 
   * @param connection the database Connection to use for this load operation.
   * @return a List of PortfolioPageTemplate objects.
   */
  List<PortfolioPageTemplate> loadAll(Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieves a ordered list of PortfolioPageTemplates for a given PortfolioTemplateId.
   * 
   * @param portfolioTemplateId the Id of the PortfolioTemplate
   * @return List of PortfolioPageTemplate objects for particular PortfolioTemplate
   */
  List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(Id portfolioTemplateId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a list of PortfolioPageContentTemplateLink associated with a PortfolioPageTemplate
   * @param pageTemplateId
   * @return List of PortfolioPageContentTemplateLinks
   * @throws PersistenceException  If there is a db error.
   */
  List<PortfolioPageContentTemplateLink> loadContent(Id pageTemplateId)
    throws PersistenceException;

  /**
   * Returns a list of PortfolioPageContentTemplateLink associated with a PortfolioPageTemplate
   * @param pageTemplateId
   * @param connection
   * @return List of PortfolioPageContentTemplateLinks
   * @throws PersistenceException  If there is a db error.
   */
  List<PortfolioPageContentTemplateLink> loadContent(Id pageTemplateId, Connection connection)
    throws PersistenceException;

  /**
   * Retrieves a ordered list of PortfolioPageTemplates for a given PortfolioTemplateId.
   *
   * @param portfolioTemplateId the Id of the PortfolioTemplate
   * @param connection the database Connection to use for this load operation.
   * @return List of PortfolioPageTemplate objects for particular PortfolioTemplate
   */
  List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(Id portfolioTemplateId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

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
    public static PortfolioPageTemplateDbLoader getInstance() throws PersistenceException
    {
      // Looked up on every call from the database persistence manager.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The loader registered under TYPE must implement this interface, or this cast throws
      // ClassCastException.
      return (PortfolioPageTemplateDbLoader)pm.getLoader(TYPE);
    }
  }
}
