/*
 * Reads deployments by building a SimpleSelectQuery over the loader map from
 * DeploymentMappingFactory and adding equality conditions on deployment properties: the id; name
 * with type and context; the parent deployment; the collection key with context; or the context
 * alone. Each overload without a Connection passes null to the overload that takes one.
 * loadBySearch instead starts from a caller-built DeploymentDefSearch query and narrows it.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class DeploymentDbLoaderImpl extends NewBaseDbLoader<Deployment> implements DeploymentDbLoader
{
    public DeploymentDbLoaderImpl()
    {
    }

    @Override
    public Deployment loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        query.addWhere("id", id);
        // Whatever loadObject throws when no row matches propagates to the caller, unlike in load
        // below.
        return loadObject(query, con);
    }
    
    @Override
    public Deployment load(String name, String type, Id contextId, Connection con) throws PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        query.addWhere(DeploymentDef.NAME, name);
        query.addWhere(DeploymentDef.INSTRUMENT_TYPE, type);
        query.addWhere(DeploymentDef.CONTEXT_ID, contextId);
        // A KeyNotFoundException from loadObject is turned into a null return, so callers of load
        // check for null instead of catching.
        try {
			return loadObject(query, con);
		} catch (KeyNotFoundException e) {
			return null;
		}
    }
    
    @Override
    public List<Deployment> loadChildDeployments(Id parentId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
        query.addWhere(DeploymentDef.PARENT_DEPLOYMENT_ID, parentId);
        return loadList(query, con);

    }

    
    public Deployment loadById(Id id) throws KeyNotFoundException, PersistenceException {
    	return loadById(id, null);
    }
    
	public List<Deployment> loadByDeploymentCollectionKey(String deploymentCollectionKey, Id contextId) throws KeyNotFoundException, PersistenceException {
		return loadByDeploymentCollectionKey(deploymentCollectionKey, contextId, null);
	}
	
	public List<Deployment> loadByDeploymentCollectionKey(String deploymentCollectionKey,
			Id contextId, Connection con) throws KeyNotFoundException, PersistenceException {
		SimpleSelectQuery query = new SimpleSelectQuery(
				DeploymentMappingFactory.getLoaderMap());
		// Some queries here use DeploymentDef constants and others literal strings such as
		// "deploymentCollectionKey"; both must match the property names in the loader map.
		query.addWhere("deploymentCollectionKey", deploymentCollectionKey);
		query.addWhere("contextId", contextId);
		return loadList(query, con);
	}

	
	public List<Deployment> loadBySearch(String deploymentCollectionKey,
			Id contextId, DeploymentDefSearch search) throws KeyNotFoundException, PersistenceException {
		return loadBySearch(deploymentCollectionKey, contextId, search, null);
	}
	
	public List<Deployment> loadBySearch(String deploymentCollectionKey,
			Id contextId, DeploymentDefSearch search, Connection con) throws KeyNotFoundException, PersistenceException {
		// The search's own query object is modified, not copied: each call adds these two
		// conditions to it, so conditions from an earlier call remain when the same
		// DeploymentDefSearch is reused. Name or description conditions the caller added are
		// combined with these through the same Criteria.
		SimpleSelectQuery query = search.getQuery();
		Criteria c = query.getCriteria();
		c.add(c.createBuilder().equal("deploymentCollectionKey", deploymentCollectionKey));
		c.add(c.createBuilder().equal("contextId", contextId));
		return loadList(query, con);
	}
	
	public List<Deployment> loadByContextId(Id contextId) throws KeyNotFoundException, PersistenceException {
		return loadByContextId(contextId, null);		
	}

	public List<Deployment> loadByContextId(Id contextId, Connection con) throws KeyNotFoundException, PersistenceException {
		SimpleSelectQuery query = new SimpleSelectQuery(
				DeploymentMappingFactory.getLoaderMap());
		query.addWhere("contextId", contextId);
		return loadList(query, con);	
	}

}
