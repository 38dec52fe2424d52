/*
 * Writes and deletes deployment rows through the persister map from DeploymentMappingFactory.
 * persist hands the whole object to doPersist, deleteById removes one row by its id property, and
 * deleteByDeploymentCollectionKey removes every row sharing a collection key within one context.
 * Each overload without a Connection passes null to its counterpart.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;

import java.sql.Connection;

public class DeploymentDbPersisterImpl extends NewBaseDbPersister<Deployment> implements DeploymentDbPersister {

	
	public DeploymentDbPersisterImpl() {
		super(false);
	}
	
    @Override
    public void persist(Deployment deployment) throws ValidationException, PersistenceException {
    	persist(deployment, null);
    }
    
    @Override
    public void persist(Deployment deployment, Connection con) throws ValidationException, PersistenceException {
    	doPersist(DeploymentMappingFactory.getPersisterMap(), deployment, con);
    }

    
    @Override
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
    	deleteById(id, null);
    }

    @Override
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        // The "id" property must be mapped in the persister map, since the delete is built from it
        // and not from the loader map.
        runQuery(new DeleteByIdQuery(DeploymentMappingFactory.getPersisterMap(), "id", id), con);
    }

	public void deleteByDeploymentCollectionKey(String deploymentCollectionKey, Id contextId) throws KeyNotFoundException, PersistenceException {
		deleteByDeploymentCollectionKey(deploymentCollectionKey, contextId, null);
	}
    
	public void deleteByDeploymentCollectionKey(String deploymentCollectionKey, Id contextId, Connection con) throws KeyNotFoundException, PersistenceException {

		SimpleDeleteQuery sdq = new SimpleDeleteQuery(
				DeploymentMappingFactory.getPersisterMap());
		sdq.addWhere("deploymentCollectionKey", deploymentCollectionKey);
		// Both conditions are applied, so rows with the same collection key in other contexts are
		// not deleted.
		sdq.addWhere("contextId", contextId);
		runQuery(sdq, con);
		
	}

}
