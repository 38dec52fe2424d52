package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * DB loader for EvidenceAreaTemplate business objects.
 */
public interface EvidenceAreaTemplateDbLoader extends Loader
{
  /**
   * Loads a single EvidenceAreaTemplate by its ID.
   *
   * @param id The ID of the EvidenceAreaTemplate to load
   * @return The loaded EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public EvidenceAreaTemplate loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a single EvidenceAreaTemplate by its ID.
   *
   * @param id The ID of the EvidenceAreaTemplate to load
   * @param con The caller's pre-established database connection
   * @return The loaded EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public EvidenceAreaTemplate loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a single EvidenceAreaTemplate by its Evidence Area Response ID.
   *
   * @param responseId The ID of an Evidence Area Response
   * @return The loaded EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public EvidenceAreaTemplate loadByResponseId(Id responseId) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a single EvidenceAreaTemplate by its Evidence Area Response ID.
   *
   * @param responseId The ID of an Evidence Area Response
   * @param con The caller's pre-established database connection
   * @return The loaded EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public EvidenceAreaTemplate loadByResponseId(Id responseId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a single EvidenceAreaTemplate by its instrument key.
   *
   * @param instrumentKey The evidence area template instrument key to search for
   * @return The loaded EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public EvidenceAreaTemplate loadByInstrumentKey(String instrumentKey) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a single EvidenceAreaTemplate by its instrument key.
   *
   * @param instrumentKey The evidence area template instrument key to search for
   * @param con The caller's pre-established database connection
   * @return The loaded EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public EvidenceAreaTemplate loadByInstrumentKey(String instrumentKey, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a single EvidenceAreaTemplate by its instrument key and all its child EvidenceAreaTemplate.
   *
   * @param instrumentKey The evidence area template instrument key to search for
   * @return List<EvidenceAreaTemplate>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadFamilyByInstrumentKey(String instrumentKey) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a single EvidenceAreaTemplate by its instrument key and all its child EvidenceAreaTemplate.
   *
   * @param instrumentKey The evidence area template instrument key to search for
   * @param con The caller's pre-established database connection
   * @return List<EvidenceAreaTemplate>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadFamilyByInstrumentKey(String instrumentKey, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all EvidenceAreaTemplate objects.
   *
   * @return List<EvidenceAreaTemplate> List of parent EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadAll() throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all EvidenceAreaTemplate objects.
   *
   * @param con The caller's pre-established database connection
   * @return List<EvidenceAreaTemplate> List of parent EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads EvidenceAreaTemplate objects by its parent template id.
   *
   * @param templateId The parent id
   * @return List<EvidenceAreaTemplate> List of child EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException    
  **/
  List<EvidenceAreaTemplate> loadByParentId(Id templateId) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads EvidenceAreaTemplate objects by its parent template id.
   *
   * @param templateId The parent id
   * @param con The caller's pre-established database connection
   * @return List<EvidenceAreaTemplate> List of child EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadByParentId(Id templateId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads parent EvidenceAreaTemplate objects by its work context ID.
   *
   * @param workContextId The work context's pk1
   * @return List<EvidenceAreaTemplate> List of parent EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadParentByWorkContextId(Id workContextId) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads parent EvidenceAreaTemplate objects by its work context ID.
   *
   * @param workContextId The work context's pk1
   * @param con The caller's pre-established database connection
   * @return List<EvidenceAreaTemplate> List of parent EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadParentByWorkContextId(Id workContextId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads parent EvidenceAreaTemplate objects by its parent portfolio template ID.
   *
   * @param portfolioTemplateId The portfolio template's pk1
   * @param con The caller's pre-established database connection
   * @return List<EvidenceAreaTemplate> List of parent EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadByParentPortfolioTemplateId(Id portfolioTemplateId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads parent EvidenceAreaTemplate objects by its parent portfolio page template ID.
   *
   * @param pageTemplateId The page template's pk1
   * @param con The caller's pre-established database connection
   * @return List<EvidenceAreaTemplate> List of parent EvidenceAreaTemplate
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadByParentPortfolioPageTemplateId(Id pageTemplateId, Connection con) throws PersistenceException;

  /**
   * Loads a single EvidenceAreaTemplate by its deployment ID.
   *
   * @param deploymentId The ID of an Evidence Area Submission deployment
   * @return The deployed EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public EvidenceAreaTemplate loadByDeploymentId(Id deploymentId) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a single EvidenceAreaTemplate by its deployment ID.
   *
   * @param deploymentId The ID of an Evidence Area Submission deployment
   * @param con The caller's pre-established database connection
   * @return The deployed EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public EvidenceAreaTemplate loadByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException;


  /**
   * Registry key used by Default and by the extended loader to obtain the persistence loader.
   */
  public static final String TYPE = "EvidenceAreaTemplateDbLoader";

  /**
   * Static accessor that looks the loader up through the persistence service factory on every
   * call.
   */
  final static public class Default
  {
    public static EvidenceAreaTemplateDbLoader getInstance() throws PersistenceException
    {
      // Throws PersistenceException if the loader cannot be obtained; the result is cast, so the
      // registered loader must implement this interface.
      return (EvidenceAreaTemplateDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getLoader( TYPE );
    }
  }
}
