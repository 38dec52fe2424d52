/*
 * Declares the persister for DeploymentAnnouncement objects, whose operations come from
 * IdentifiableDbPersister, and a Default holder that looks up the registered implementation by
 * TYPE.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeploymentAnnouncement;
import blackboard.platform.persistence.PersistenceServiceFactory;

public interface DeploymentAnnouncementDbPersister extends IdentifiableDbPersister<DeploymentAnnouncement>
{
    final static String TYPE = "DeploymentAnnouncementDbPersister"; //$NON-NLS-1$

  public static final class Default
  {
    public static DeploymentAnnouncementDbPersister getInstance() throws PersistenceException
    {
      // The cast fails with ClassCastException if the persister registered under TYPE does not
      // implement this interface.
      return (DeploymentAnnouncementDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
      .getPersister(TYPE);
    }
  }
}
