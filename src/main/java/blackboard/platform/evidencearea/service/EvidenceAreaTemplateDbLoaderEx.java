package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Exposes extended methods from the EvidenceAreaTemplate loader.
 */
public interface EvidenceAreaTemplateDbLoaderEx extends EvidenceAreaTemplateDbLoader
{
  /**
   * Loads the deployments which a single EvidenceAreaTemplate is associated with.
   * This will include all child EvidenceAreaTemplateResponse objects.
   *
   * @param id The ID of the EvidenceAreaTemplate to load
   * @return List deployments associated with this EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplateDeployment> loadDeploymentsById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the deployments which a single EvidenceAreaTemplate is associated with.
   * This will include all child EvidenceAreaTemplateResponse objects.
   *
   * @param id The ID of the EvidenceAreaTemplate to load
   * @param con The caller's pre-established database connection
   * @return List deployments associated with this EvidenceAreaTemplate
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplateDeployment> loadDeploymentsById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all deployments, associated with the instruments in the EvidenceAreaProxySearchQuery
   * Use this method to determine if the specified instruments support proxy for the context.
   *
   * @param query The EvidenceAreaProxySearchQuery to search with
   * @return List all deployments associated with the proxy query
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadProxyDeployments(EvidenceAreaProxySearchQuery query) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all deployments, associated with the instruments in the EvidenceAreaProxySearchQuery
   * Use this method to determine if the specified instruments support proxy for the context.
   *
   * @param query The EvidenceAreaProxySearchQuery to search with
   * @param con The caller's pre-established database connection
   * @return List all deployments associated with the proxy query
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplate> loadProxyDeployments(EvidenceAreaProxySearchQuery query, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Searches for EvidenceAreaTemplate objects.
   *
   * @param search The EvidenceAreaTemplateSearch query to search with
   * @return List of matching EvidenceAreaTemplateView objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch search) throws KeyNotFoundException, PersistenceException;

  /**
   * Searches for EvidenceAreaTemplate objects.
   *
   * @param search The EvidenceAreaTemplateSearch query to search with
   * @param con The caller's pre-established database connection
   * @return List of matching EvidenceAreaTemplateView objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch search, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Searchs for Instrument objects given the user id.
   *
   * @param query The EvidenceAreaInstrumentSearchQuery to search with
   * @return List of instruments created by the user
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<Instrument> searchInstrument(EvidenceAreaInstrumentSearchQuery query) throws KeyNotFoundException, PersistenceException;

  /**
   * Searchs for Instrument objects given the user id.
   *
   * @param query The EvidenceAreaInstrumentSearchQuery to search with
   * @param con The caller's pre-established database connection
   * @return List of instruments owned by the user
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<Instrument> searchInstrument(EvidenceAreaInstrumentSearchQuery query, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /**
   * Checks to see if a proxy already exists for the assignment and user
   *
   * @param assignmentId The task/assignment id being checked
   * @param userId The user being checked
   * @return True if the proxy already exists
   * @throws PersistenceException
   */
  boolean doesProxyExist(Id assignmentId, Id userId) throws PersistenceException;

  /**
   * Loads one or more EvidenceAreaTemplateResponse objects from a learning unit deployment.
   * This method will return response-level templates associated with the tasks in the
   * given learning unit.
   *
   * @param deploymentId The deployment ID
   * @param parentId The parent evidence area response ID
   * @param con The caller's pre-established database connection
   * @return List of responses for the specified deployment
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplateResponse> loadDeployedEvidenceAreaChildTemplates(Id deploymentId, Id parentId, Connection con) throws PersistenceException;

  /**
   * Accessor for the extended loader, fetched under the base loader's registry key.
   */
  final static public class Default
  {
    public static EvidenceAreaTemplateDbLoaderEx getInstance() throws PersistenceException
    {
      // Uses EvidenceAreaTemplateDbLoader.TYPE and casts, so this works only when the loader
      // registered under that key also implements the extended interface; otherwise a
      // ClassCastException is thrown.
      return (EvidenceAreaTemplateDbLoaderEx)PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getLoader( EvidenceAreaTemplateDbLoader.TYPE );
    }
  }
}
