/*
 * Loads id mappings from the database and keeps them in the shared id-mapping cache. The
 * three-argument load reads the cache first and queries only on a miss. The two-argument load
 * ignores SIS type and always queries. Both put any row found into the cache, so a later
 * three-argument lookup with the same values hits it.
 */
package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleCachedDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.dataintegration.mapping.DataIntegrationIdMapping;

public class DataIntegrationIdMappingDAO extends SimpleCachedDAO<DataIntegrationIdMapping>
{
  public DataIntegrationIdMappingDAO()
  {
    // The cache passed here is the shared singleton, so every DAO instance sees the same cached
    // mappings.
    super(DataIntegrationIdMapping.class, DataIntegrationIdMappingCache.getInstance());
  }
  
  public DataIntegrationIdMapping loadMapping(String learnObjType, String batchUID)
  {
    DataIntegrationIdMapping result = null;
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("learnObjectType", learnObjType);
    query.addWhere("batchUID", batchUID);

    try
    {
      result = getDAOSupport().load(query);
      if (result != null)
      {
        _cache.put(result);
      }
      return result;
    }
    catch (KeyNotFoundException e)
    {
      // Only no match returns null; a query error propagates as PersistenceRuntimeException.
      return null;
    }
  }

  public DataIntegrationIdMapping loadMapping(String sisObjType, String learnObjType,
      String batchUID)
  {
    // The cast holds because the constructor supplies a DataIntegrationIdMappingCache.
    DataIntegrationIdMapping result = ((DataIntegrationIdMappingCache) _cache).getMapping(
        sisObjType, learnObjType, batchUID);
    
    if (null == result)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
      query.addWhere("sisObjectType", sisObjType);
      query.addWhere("learnObjectType", learnObjType);
      query.addWhere("batchUID", batchUID);
      try
      {
        result = getDAOSupport().load(query);
        if (result != null)
        {
          _cache.put(result);
        }
        return result;
      }
      catch (KeyNotFoundException e)
      {
        // A missing row yields null, as in the two-argument form; other query failures are not
        // caught here.
        return null;
      }
    }
    
    return result;
  }
}
