package blackboard.platform.deployment.service.internal;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persists Deployment objects, in the database.
 */
public interface DeploymentDbPersister extends Persister
{
    /**
     * Lookup key for the registered persister implementation; it must match the name the
     * persistence configuration registers it under.
     */
    final static String TYPE = "DeploymentDbPersister"; //$NON-NLS-1$

    /**
     * Persists provided deployment object.
     *
     * @param deployment deployment object
     * @throws ValidationException ValidationException
     * @throws PersistenceException PersistenceException
     */
    void persist(Deployment deployment) throws ValidationException, PersistenceException;
    
    /**
     * See {@link DeploymentDbPersister#persist(Deployment)}.
     */
    void persist(Deployment deployment, Connection connection) throws ValidationException, PersistenceException;

    /**
     * Deletes deployment represented by the specified id.
     *
     * @param deploymentId id of the deployment to delete
     * @throws KeyNotFoundException if no deployment exists with the provided id
     * @throws PersistenceException if there is a problem saving the object(s)
     */
    void deleteById(Id deploymentId) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Deletes deployment represented by the specified id.
     *
     * @param deploymentId id of the deployment to delete
     * @param connection Connection connection to DB
     * @throws KeyNotFoundException if no deployment exists with the provided id
     * @throws PersistenceException if there is a problem saving the object(s)
     */
    void deleteById(Id deploymentId,Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes all deployment of a given collection key.
     *
     * @param deploymentCollectionKey key from metadata for all DeploymentDefs saved.
     * @param contextId id of context the DeploymentDefs belong to or null if DeploymentDefs belong to system.
     * @throws KeyNotFoundException KeyNotFoundException
     * @throws PersistenceException PersistenceException
     */
    void deleteByDeploymentCollectionKey(String deploymentCollectionKey, Id contextId) throws KeyNotFoundException,
        PersistenceException;

    /**
     * See {@link DeploymentDbPersister#deleteByDeploymentCollectionKey(String, Id)}.
     */
    void deleteByDeploymentCollectionKey(String deploymentCollectionKey, Id contextId, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * A static class used to retrieve an instance of this persister. See {@link Default#getInstance()}.
     */
    public static final class Default
    {
      /**
       * Simple static method for retrieving an instance of this persister.
       *
       * @return an instance of this persister
       */
      public static DeploymentDbPersister getInstance() throws PersistenceException
      {
        // The Connection overloads on the returned persister let callers run several writes inside
        // one transaction they manage themselves.
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        // Throws ClassCastException if the object registered under TYPE is not a
        // DeploymentDbPersister.
        return (DeploymentDbPersister) pm.getPersister(TYPE);
      }
    }
  }
