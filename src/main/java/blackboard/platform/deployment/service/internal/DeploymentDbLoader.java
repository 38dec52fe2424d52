package blackboard.platform.deployment.service.internal;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.impl.DeploymentDefSearch;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads Deployment objects, from the database.
 */
public interface DeploymentDbLoader extends Loader
{
    /**
     * Lookup key for the registered loader implementation; it must stay in sync with the
     * persistence configuration.
     */
    final static String TYPE = "DeploymentDbLoader"; //$NON-NLS-1$

    /**
     * Loads deployment with the specified ID.
     *
     * @param id id of deployment
     * @return Deployment, or null if not found.
     * @throws KeyNotFoundException if no deployment exists with the provided id
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    Deployment loadById(Id id) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Loads deployment with the specified ID.
     *
     * @param id id of deployment
     * @param connection Connection to the DB
     * @return Deployment, or null if not found.
     * @throws KeyNotFoundException if no deployment exists with the provided id
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    Deployment loadById(Id id,Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads collection of Deployment objects, of a given collection key.
     *
     * @param deploymentCollectionKey key from metadata for all Deployents saved.
     * @param contextId id of context the DeploymentDefs belong to or null if DeploymentDefs belong to system.
     * @return a list of Deployment objects.
     * @throws KeyNotFoundException if no deployment exists with the provided id
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    List<Deployment> loadByDeploymentCollectionKey(String deploymentCollectionKey, Id contextId) throws KeyNotFoundException,
        PersistenceException;
    
    /**
     * Loads the child deployments of the parent deployment specified.
     *
     * @param parentId id of deployment
     * @param connection Connection to the DB
     * @return list of child deployments.
     * @throws KeyNotFoundException if no deployment exists with the provided id
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    List<Deployment> loadChildDeployments(Id parentId,Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * See {@link DeploymentDbLoader#loadByDeploymentCollectionKey(String, Id)}
     *
     * @param connection Connection to the DB
     * @throws KeyNotFoundException if no deployment exists with the provided id
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    List<Deployment> loadByDeploymentCollectionKey(String deploymentCollectionKey, Id contextId, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Loads collection of Deployment objects by providing a search object.
     *
     * @param deploymentCollectionKey key from metadata for all Deployents saved.
     * @param contextId id of context the DeploymentDefs belong to or null if DeploymentDefs belong to system.
     * @param search object specifying the search criteria.
     * @return a list of Deploymentobjects.
     * @throws KeyNotFoundException if no deployment exists with the provided id
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    List<Deployment> loadBySearch(String deploymentCollectionKey, Id contextId, DeploymentDefSearch search)
        throws KeyNotFoundException, PersistenceException;

    /**
     * See {@link DeploymentDbLoader#loadBySearch(String, Id, DeploymentDefSearch)}.
     */
    List<Deployment> loadBySearch(String deploymentCollectionKey, Id contextId, DeploymentDefSearch search,
        Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads list of deployments for the provided context id.
     *
     * @param contextId context id
     * @return list of deployment
     * @throws KeyNotFoundException KeyNotFoundException
     * @throws PersistenceException PersistenceException
     */
    List<Deployment> loadByContextId(Id contextId) throws KeyNotFoundException, PersistenceException;

    /**
     * See {@link DeploymentDbLoader#loadByContextId(Id)}.
     */
    List<Deployment> loadByContextId(Id contextId, Connection connection) throws KeyNotFoundException,
        PersistenceException;

    /**
     * Loads valid deployment.
     *
     * @return Valid Deployment object or null.
     */
    Deployment load(String deploymentCollectionKey, String deploymentKey, Id contextId, Connection connection)
        throws PersistenceException;

    /**
     * A static class used to retrieve an instance of this loader. See
     * {@link Default#getInstance()}.
     *
     */
    public static final class Default
    {
      /**
       * Simple static method for retrieving an instance of this loader.
       *
       * @return an instance of this loader
       */
      public static DeploymentDbLoader getInstance() throws PersistenceException
      {
        // The loader comes from the shared persistence manager and is not created here; the cast
        // assumes the registration under TYPE implements this interface.
        return (DeploymentDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(TYPE);
      }
    }
  }
