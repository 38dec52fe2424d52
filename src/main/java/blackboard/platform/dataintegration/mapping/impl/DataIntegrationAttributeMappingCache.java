/*
 * Singleton cache of attribute-mapping lists, each stored under a key built from the id of the
 * object mapping they belong to; callers read a list with getAttributeMapping, store one with
 * cacheAttributeMapping and drop it with flushMappingList after a change.
 */
package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.AbstractObjectCache;
import blackboard.persist.Id;
import blackboard.platform.dataintegration.mapping.DataIntegrationAttributeMapping;

import java.util.List;

public class DataIntegrationAttributeMappingCache extends AbstractObjectCache<DataIntegrationAttributeMapping>
{
	private static final DataIntegrationAttributeMappingCache _instance = new DataIntegrationAttributeMappingCache();
	private static final String CACHE_NAME = "dataIntegrationAttributeMapping";
	private static final String LOAD_ATTR_MAPPING_PREFIX = "loadByObjMappingId";

	public static final DataIntegrationAttributeMappingCache getInstance()
	{
		return _instance;
	}

	@Override
	protected String getCacheName()
	{
		return CACHE_NAME;
	}
	
	public List<DataIntegrationAttributeMapping> getAttributeMapping(Id dataIntegrationObjId)
	{
		// The key is the prefix joined to the id's external string, so get, put and flush must
		// build it the same way to reach the same entry.
		return getList(LOAD_ATTR_MAPPING_PREFIX + dataIntegrationObjId.toExternalString());
	}
	
	public void cacheAttributeMapping(Id dataIntegrationObjId, List<DataIntegrationAttributeMapping> list)
	{
		putList(LOAD_ATTR_MAPPING_PREFIX + dataIntegrationObjId.toExternalString(), list);
	}
	
	public void flushMappingList(Id dataIntegrationObjId)
	{
		flushList(LOAD_ATTR_MAPPING_PREFIX + dataIntegrationObjId.toExternalString());
	}
}
