package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleCachedDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.dataintegration.mapping.DataIntegrationAttributeMapping;

import java.util.List;

public class DataIntegrationAttributeMappingDAO extends SimpleCachedDAO<DataIntegrationAttributeMapping>
{
    public DataIntegrationAttributeMappingDAO()
    {
    	super(DataIntegrationAttributeMapping.class, DataIntegrationAttributeMappingCache.getInstance());
    }
    
    /**
     * Loads a list of DataIntegrationAttributeMapping objects from the cache by the id of the data integration
     * object mapping. If the data is not available in the cache, then load from DB.
     * @param dataIntegrationObjectMappingId
     * @return List<DataIntegrationAttributeMapping>
     */
    public List<DataIntegrationAttributeMapping> loadByObjectMappingId(Id dataIntegrationObjectMappingId)
    {
		List<DataIntegrationAttributeMapping> result = ((DataIntegrationAttributeMappingCache) _cache)
				.getAttributeMapping(dataIntegrationObjectMappingId);
		// A null from the cache means nothing is cached for this id, so the list is loaded from
		// the database.
		if (null == result)
		{
			SimpleSelectQuery query = new SimpleSelectQuery(this.getDAOSupport().getMap());
			query.addWhere("dataIntegrationObjectId", dataIntegrationObjectMappingId);
			result = getDAOSupport().loadList(query);
			// Only a non-null result is cached. An empty list is cached, but a null result is not,
			// so the next call queries again.
			if (null != result)
				((DataIntegrationAttributeMappingCache) _cache).cacheAttributeMapping(
						dataIntegrationObjectMappingId,result);
		}
		return result;
    }
    
    /**
     * Persist the object and then flush the list that is cached by the data integration object mapping id.
     */
	@Override
	public void persist(DataIntegrationAttributeMapping t) throws PersistenceRuntimeException
	{
		try
		{
			super.persist(t);
		}
		finally
		{
			((DataIntegrationAttributeMappingCache) _cache).flushMappingList(t.getDataIntegrationObjectId());

		}
	}
}
