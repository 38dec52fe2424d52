/*
 * Caches id mappings in one shared instance and lets them be found by SIS object type, learn
 * object type and batch uid together. getKeys adds that triple as an extra key whenever a mapping
 * is stored, and getMapping reads with the same prefix and concatenation, so the two must build
 * the key identically.
 */
package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.AbstractObjectCache;
import blackboard.platform.dataintegration.mapping.DataIntegrationIdMapping;
import blackboard.util.StringUtil;

import java.util.List;

public class DataIntegrationIdMappingCache extends AbstractObjectCache<DataIntegrationIdMapping>
{
  /**
   * Created once when the class loads; every DAO reaches this same instance through getInstance.
   */
  private static final DataIntegrationIdMappingCache _instance = new DataIntegrationIdMappingCache();
  private static final String CACHE_NAME = "dataIntegrationIdMapping";
  
  private static final String LOAD_MAPPING_PREFIX = "loadMapping";

  public static final DataIntegrationIdMappingCache getInstance()
  {
    return _instance;
  }
  @Override
  protected String getCacheName()
  {
    return CACHE_NAME;
  }
  
  public DataIntegrationIdMapping getMapping(String sisObjType, String learnObjType, String batchUID)
  {
    return getByKey(sisObjType + learnObjType + batchUID, LOAD_MAPPING_PREFIX);
  }

  @Override
  protected List<String> getKeys(DataIntegrationIdMapping t)
  {
    List<String> keys = super.getKeys(t);

    if (t != null)
    {
      String sisObjType = t.getSisObjectType();
      String learnObjType = t.getLearnObjectType();
      String batchUID = t.getBatchUID();
      // A mapping with any empty part gets no triple key, so getMapping never finds it and callers
      // fall through to the database query.
      if (StringUtil.notEmpty(sisObjType) && StringUtil.notEmpty(learnObjType) 
          && StringUtil.notEmpty(batchUID))
      {
        keys.add(LOAD_MAPPING_PREFIX + sisObjType + learnObjType + batchUID);
      }

    }
    return keys;
  }
}
