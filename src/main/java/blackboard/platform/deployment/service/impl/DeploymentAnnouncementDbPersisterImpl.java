/*
 * Saves and deletes deployment announcements through the inherited persister logic, configured
 * only with the shared DeploymentAnnouncementDbMap and a false flag passed to the base
 * constructor.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.platform.deployment.DeploymentAnnouncement;
import blackboard.platform.deployment.service.internal.DeploymentAnnouncementDbPersister;

public class DeploymentAnnouncementDbPersisterImpl extends DefaultIdentifiableDbPersister<DeploymentAnnouncement>
        implements DeploymentAnnouncementDbPersister {

    public DeploymentAnnouncementDbPersisterImpl() {
        super(DeploymentAnnouncementDbMap.MAP, false);
    }
    
}
