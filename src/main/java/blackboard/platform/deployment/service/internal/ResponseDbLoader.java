package blackboard.platform.deployment.service.internal;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Response;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads Deployment Response objects.
 */
public interface ResponseDbLoader
{
    /**
     * Key for finding the registered implementation. This interface does not extend Loader, so the
     * cast below relies on the registered object implementing it.
     */
    final static String TYPE = "ResponseDbLoader"; //$NON-NLS-1$

    /**
     * Loads a deployment response object with the specified ID.
     *
     * @param id deployment response id
     * @param connection connection to the DB
     * @return Response deployment response.
     * @throws KeyNotFoundException if no deployment response exists with the provided id
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    Response loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads all deployment responses by status
     *
     * @param deploymentId id of the deployment
     * @param status status of deployment response
     * @param connection connection to the DB
     * @return list of responses
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    List<Response> loadByStatus(Id deploymentId, Response.Status status, Connection connection) throws PersistenceException;
    
    /**
     * Loads a deployment response object with the specified token.
     *
     * @param token unique deployment response token
     * @param connection connection to DB
     * @return Response deployment response
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    Response loadByToken(String token,  Connection connection) throws PersistenceException;

    /**
     * A static class used to retrieve an instance of this loader. See {@link Default#getInstance()}.
     */
    public static final class Default
    {
      /**
       * Simple static method for retrieving an instance of this loader.
       *
       * @return an instance of this loader
       */
      public static ResponseDbLoader getInstance() throws PersistenceException
      {
        // All methods take an explicit Connection, so lookups run inside the caller's transaction.
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        // Throws ClassCastException if the object registered under TYPE is not a ResponseDbLoader.
        return (ResponseDbLoader) pm.getLoader(TYPE);
      }
    }
  }
