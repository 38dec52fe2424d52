/*
 * Loads object mappings for a data integration, optionally narrowed to one SIS object type,
 * through the list cache. Each load checks the cache, queries on a miss and stores the result.
 * persist clears the affected lists after every save, so cached lists do not outlive a change.
 */
package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleCachedDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;

import java.util.List;

public class DataIntegrationObjectMappingDAO extends SimpleCachedDAO<DataIntegrationObjectMapping>
{
  public DataIntegrationObjectMappingDAO()
  {
    super(DataIntegrationObjectMapping.class, DataIntegrationObjectMappingCache.getInstance());
  }


  public List<DataIntegrationObjectMapping> loadByDataIntegration(Id dataIntegrationId)
  {
    // A null from the cache is treated as a miss; only then is the database queried.
    List<DataIntegrationObjectMapping> result = ((DataIntegrationObjectMappingCache)_cache).getByDataIntegrationId(dataIntegrationId);
    
    if(null == result)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "dom");
      query.addWhere("dataIntegrationId", dataIntegrationId);
      result = getDAOSupport().loadList(query);
      
      // cache result
      if(null != result)
      {
        ((DataIntegrationObjectMappingCache)_cache).cacheByDataIntegration(dataIntegrationId, result);
      }
    }
    
    return result;

  }
  
 
  public List<DataIntegrationObjectMapping> loadByDataIntegrationAndSISObjectType(Id dataIntegrationId, String sisObjectType)
  {
    List<DataIntegrationObjectMapping> result = ((DataIntegrationObjectMappingCache)_cache).getByDataIntegrationIdAndSISObjType(dataIntegrationId, sisObjectType);
    
    if(null == result)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "dom");
      query.addWhere("dataIntegrationId", dataIntegrationId);
      // Both conditions are added, so only rows matching the integration and this exact SIS type
      // string are loaded and cached under that pair.
      query.addWhere("sisObjectType", sisObjectType);
      result = getDAOSupport().loadList(query);
      
      // cache result
      if(null != result)
      {
        ((DataIntegrationObjectMappingCache)_cache).cacheByDataIntegrationAndSISObjType(dataIntegrationId, sisObjectType, result);
      }
    }
    
    
    return result;
  }
  
  /**
   * flushLists runs in finally, so the lists are cleared even if the save throws, and the
   * exception still propagates afterwards.
   */
  @Override
  public void persist(DataIntegrationObjectMapping t) throws PersistenceRuntimeException
  {
    try
    {
      super.persist(t);
    }
    finally
    {
      ((DataIntegrationObjectMappingCache)_cache).flushLists(t);
    }
  }

}
