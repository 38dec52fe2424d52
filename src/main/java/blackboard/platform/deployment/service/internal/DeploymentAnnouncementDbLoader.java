package blackboard.platform.deployment.service.internal;

import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeploymentAnnouncement;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface DeploymentAnnouncementDbLoader extends IdentifiableDbLoader<DeploymentAnnouncement>
  {
    /**
     * Key that the persistence manager uses to find the registered loader; it must match the
     * registration name.
     */
    final static String TYPE = "DeploymentAnnouncementDbLoader"; //$NON-NLS-1$

    /**
     * Loads announcements related to deployment specified.
     *
     * @param deploymentId id of deployment
     * @return list of deployment announcements.
     * @throws KeyNotFoundException if no deployment exists with the provided id
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    List<DeploymentAnnouncement> loadByDeploymentId(Id deploymentId) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Loads announcements related to deployment specified, using the given connection.
     *
     * @param deploymentId id of deployment
     * @param connection connection to DB
     * @return list of deployment announcement
     * @throws KeyNotFoundException if no deployment exists with the provided id
     * @throws PersistenceException if there is a problem loading the object(s)
     */
    List<DeploymentAnnouncement> loadByDeploymentId(Id deploymentId,Connection connection) throws KeyNotFoundException, PersistenceException;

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
      public static DeploymentAnnouncementDbLoader getInstance() throws PersistenceException
      {
        // The cast fails with ClassCastException if whatever is registered under TYPE does not
        // implement this interface.
        return (DeploymentAnnouncementDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getLoader(TYPE);
      }
    }
  }
