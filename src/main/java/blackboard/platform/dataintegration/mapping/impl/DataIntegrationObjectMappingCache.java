/*
 * Caches lists of object mappings per data integration, and per integration plus SIS object type,
 * under string keys built from a prefix and the integration's external id. The DAO reads a list
 * with a get method and, on a miss, stores its query result with the matching cache method. After
 * a mapping is saved it calls flushLists, so both kinds of list are rebuilt from the database on
 * the next read.
 */
package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.AbstractObjectCache;
import blackboard.persist.Id;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;

import java.util.ArrayList;
import java.util.List;

public class DataIntegrationObjectMappingCache extends AbstractObjectCache<DataIntegrationObjectMapping>
{
  private static final DataIntegrationObjectMappingCache _instance = new DataIntegrationObjectMappingCache();

  private static final String CACHE_NAME = "dataIntegrationObjectMapping";

  private static final String LOAD_BY_DATA_INTEGRATION = "loadByDataIntegrationId:";
  private static final String LOAD_BY_DI_AND_SIS = "loadByDISIS:";

  public static final DataIntegrationObjectMappingCache getInstance()
  {
    return _instance;
  }
  
  @Override
  protected String getCacheName()
  {
    return CACHE_NAME;
  }

  public List<DataIntegrationObjectMapping> getByDataIntegrationId(Id dataIntegrationId)
  {
    // Returns null when nothing is cached under the key, which the DAO treats as a miss. Key
    // example: external id "_5_1" gives "loadByDataIntegrationId:_5_1".
    return getList(LOAD_BY_DATA_INTEGRATION + dataIntegrationId.toExternalString());
  }
  
  public void cacheByDataIntegration(Id dataIntegrationId, List<DataIntegrationObjectMapping> list)
  {
    putList(LOAD_BY_DATA_INTEGRATION + dataIntegrationId.toExternalString(), list);
  }
  
  public List<DataIntegrationObjectMapping> getByDataIntegrationIdAndSISObjType(Id dataIntegrationId, String sisObjType)
  {
    // Key example: id "_5_1" and type "Person" give "loadByDISIS:_5_1:Person"; the same string
    // must be built when storing and reading.
    return getList(LOAD_BY_DI_AND_SIS + dataIntegrationId.toExternalString() + ":" + sisObjType);
  }
  
  public void cacheByDataIntegrationAndSISObjType(Id dataIntegrationId, String sisObjType, List<DataIntegrationObjectMapping> list)
  {
    putList(LOAD_BY_DI_AND_SIS + dataIntegrationId.toExternalString() + ":" + sisObjType, list);
  }
  
  /**
   * Drops the lists that can hold this mapping: the integration's list and every SIS-type list of
   * the integration, since the mapping may have held another SIS type before this change.
   */
  public void flushLists(DataIntegrationObjectMapping mapping)
  {
    flushList(LOAD_BY_DATA_INTEGRATION + mapping.getDataIntegrationId().toExternalString());
    // The trailing colon limits matches to this integration. For "_5_1" the prefix is
    // "loadByDISIS:_5_1:", which a key for "_5_10" does not start with.
    String sisPrefix = LOAD_BY_DI_AND_SIS + mapping.getDataIntegrationId().toExternalString() + ":";
    // The keys are copied into a new list first, so flushing entries inside the loop does not
    // change the collection being iterated.
    for (Object key : new ArrayList<Object>(getCache().getCache(getCacheName()).getKeys()))
    {
      // Cache keys are plain Objects, so keys that are not strings are skipped before the prefix
      // test.
      if (key instanceof String && ((String) key).startsWith(sisPrefix))
      {
        flushList((String) key);
      }
    }
  }
}
