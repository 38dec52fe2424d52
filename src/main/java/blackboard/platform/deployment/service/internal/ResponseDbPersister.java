package blackboard.platform.deployment.service.internal;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Response;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persists Response objects.
 */
public interface ResponseDbPersister
{
    /**
     * Lookup key for the registered persister. This interface does not extend Persister, so the
     * registered object must implement it directly.
     */
    final static String TYPE = "ResponseDbPersister"; //$NON-NLS-1$

    /**
     * Persists a deployment response.
     *
     * @param deploymentResponse the deployment response to persist
     * @param connection connection to DB
     * @throws ValidationException if the object is invalid and cannot be persisted to the database
     * @throws PersistenceException if there is a problem saving the object(s)
     */
    void persist(Response deploymentResponse, Connection connection) throws ValidationException,
        PersistenceException;

    /**
     * Deletes a deployment response with the specified ID.
     *
     * @param deploymentResponseId id of the deployment response
     * @param connection connection to DB
     * @throws PersistenceException if there is a problem saving the object(s)
     */
    void deleteById(Id deploymentResponseId, Connection connection) throws PersistenceException;

    /**
     * Deletes unused tokens.
     *
     * @param deploymentId deployment id
     */
    void deleteUnusedResponses(Id deploymentId, Connection connection) throws PersistenceException;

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
      public static ResponseDbPersister getInstance() throws PersistenceException
      {
        // The caller supplies the Connection, so these writes commit or roll back with the
        // caller's transaction.
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        // Throws ClassCastException if the object registered under TYPE is not a
        // ResponseDbPersister.
        return (ResponseDbPersister) pm.getPersister(TYPE);
      }
    }
  }
