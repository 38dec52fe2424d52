/*
 * Loads the announcement rows linked to one deployment, using the shared
 * DeploymentAnnouncementDbMap for both the table and its mappings. The one-argument method is a
 * shortcut for the two-argument one.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.deployment.DeploymentAnnouncement;
import blackboard.platform.deployment.service.internal.DeploymentAnnouncementDbLoader;

import java.sql.Connection;
import java.util.List;

public class DeploymentAnnouncementDbLoaderImpl extends DefaultIdentifiableDbLoader<DeploymentAnnouncement> implements DeploymentAnnouncementDbLoader {

    
    public DeploymentAnnouncementDbLoaderImpl() {
        super(DeploymentAnnouncementDbMap.MAP);        
    }
    
    @Override
    public List<DeploymentAnnouncement> loadByDeploymentId(Id deploymentId) throws KeyNotFoundException, PersistenceException {
    	// Delegates with a null Connection to the overload below.
    	return loadByDeploymentId(deploymentId, null);
    }
    
    @Override
    public List<DeploymentAnnouncement> loadByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(DeploymentAnnouncementDbMap.MAP, "da");
        // "deploymentId" must be the property name registered in DeploymentAnnouncementDbMap,
        // which maps it to the deployment_pk1 column.
        query.addWhere("deploymentId", deploymentId);
        
        // Returns every matching announcement as a list rather than a single object, since one
        // deployment can have several announcements.
        return super.loadList(query, con);

    }

    
}
