package blackboard.platform.integration.service.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.Id;
import blackboard.persist.cache.SimpleCache;
import blackboard.platform.integration.LmsIntegration;

/**
 * Implements the LmsIntegration cache
 * 
 */
public final class LmsIntegrationCache extends SimpleCache
{
  
  /**
   * Created lazily in getInstance and only assigned under that method's lock.
   */
  private static LmsIntegrationCache integrationCache = null;

  /**
   * Each lookup attribute gets its own prefix so that, for example, an id and a tab id with the
   * same external string do not collide in the shared named cache.
   */
  private static final String ID_KEY_PREFIX = "lms_integration:id:";
  private static final String GLCID_KEY_PREFIX = "lms_integration:glcid:";
  private static final String DATASOURCEID_KEY_PREFIX = "lms_integration:datasrcid:";
  private static final String TAB_ID_KEY_PREFIX = "lms_integration:tab_id:";
  private static final String DELEGATION_PRIORITY_KEY_PREFIX = "lms_integration:delegation_priority:";
  private static final String CACHE_NAME = "integrationCache";
  
  // If set to true then at least one integration has been registered
  private Boolean systemIntegrated = null;

  private LmsIntegrationCache()
  {
    super(CACHE_NAME);
  }
  
  /**
   * Returns the single instance of this class.
   * @return
   */
  public static synchronized LmsIntegrationCache getInstance()
  {
    if (null == integrationCache)
    {
      integrationCache = new LmsIntegrationCache();
    }
    return integrationCache;
  }
 
  /**
   * Gets an integration by Id.
   * 
   * @param id
   * @return
   * @throws Exception
   */
  public LmsIntegration getIntegrationById(Id id) throws Exception
  {
    String key = ID_KEY_PREFIX + id.toExternalString();
    return (LmsIntegration) getCache().get(CACHE_NAME, key);
  }
    
  /**
   * Gets an integration by glc id.
   * 
   * @param glcId
   * @return
   * @throws Exception
   */
  public LmsIntegration getIntegrationByGlcId(String glcId) throws Exception
  {
    String key = GLCID_KEY_PREFIX + glcId;
    return (LmsIntegration) getCache().get(CACHE_NAME, key);
  }
  
  /**
   * Gets an integration by data source id.
   * 
   * @param dataSrcId
   * @return
   * @throws Exception
   */
  public LmsIntegration getIntegrationByDataSourceId(Id dataSrcId) throws Exception
  {
    String key = DATASOURCEID_KEY_PREFIX + dataSrcId.toExternalString();
    return (LmsIntegration) getCache().get(CACHE_NAME, key);
  }
  
  /**
   * Gets an integration by tab id.
   * 
   * @param tabId
   * @return
   * @throws Exception
   */
  public LmsIntegration getIntegrationByTabId(Id tabId) throws Exception
  {
    String key = TAB_ID_KEY_PREFIX + tabId.getExternalString();
    return (LmsIntegration) getCache().get(CACHE_NAME, key);
  }

  /**
   * Gets an integration by delegation priority.
   * 
   * @param delegationPriority
   * @return
   * @throws Exception
   */
  public LmsIntegration getIntegrationByDelegationPriority(int delegationPriority) throws Exception
  {
    String key = DELEGATION_PRIORITY_KEY_PREFIX + delegationPriority;
    return (LmsIntegration) getCache().get(CACHE_NAME, key);
  }

  /**
   * For each attribute of the provided integration (id, glc id, tab id, etc.), put that
   * integration into the cache using that attribute as the key.
   * 
   * @param integration
   */
  public void cacheIntegration(LmsIntegration integration)
  {
    // The integration must have non-null id, tab id and data source id, because each is
    // dereferenced to build its key.
    if(null == integration)  return;
    
    CacheEh cache = getCache();
    
    // The same object is stored under five keys. flushIntegrationById removes the same five, so a
    // key added here must also be flushed there.
    cache.put( CACHE_NAME, ID_KEY_PREFIX + integration.getId().toExternalString(), integration);
    cache.put( CACHE_NAME, GLCID_KEY_PREFIX + integration.getInstitutionGlcid(), integration);
    cache.put( CACHE_NAME, TAB_ID_KEY_PREFIX + integration.getTabId().toExternalString(), integration);
    cache.put( CACHE_NAME, DELEGATION_PRIORITY_KEY_PREFIX + integration.getDelegationPriority(), integration);
    cache.put( CACHE_NAME, DATASOURCEID_KEY_PREFIX + integration.getDataSourceId().toExternalString(), integration);
  }
  
  /**
   * Removes a specific integration from the cache using the provided integration id.
   * 
   * @param id
   * @throws Exception
   */
  public void flushIntegrationById(Id id) throws Exception
  {
    CacheEh cache = getCache();
    
    // The keys to remove are taken from the stored object rather than the argument, so entries
    // filed under its cached glc id, tab id and other values are removed. If nothing is found by
    // id, nothing is flushed.
    LmsIntegration intToFlush = 
      (LmsIntegration) cache.get(CACHE_NAME, ID_KEY_PREFIX + id.toExternalString());
    
    if(null != intToFlush) {
      cache.flush( CACHE_NAME, ID_KEY_PREFIX + intToFlush.getId().toExternalString());
      cache.flush( CACHE_NAME, GLCID_KEY_PREFIX + intToFlush.getInstitutionGlcid() );
      cache.flush( CACHE_NAME, TAB_ID_KEY_PREFIX + intToFlush.getTabId().toExternalString() );
      cache.flush( CACHE_NAME, DELEGATION_PRIORITY_KEY_PREFIX + intToFlush.getDelegationPriority() );
      cache.flush( CACHE_NAME, DATASOURCEID_KEY_PREFIX + intToFlush.getDataSourceId().toExternalString());
    }
    
  }

  /**
   * Clears the entire cache.
   */
  public void flushAllIntegrations()
  {
    // Reset together with the entries so the integrated state is determined again after a full
    // flush.
    systemIntegrated = null;
    getCache().flushAll( CACHE_NAME ); 
  }

  public Boolean isSystemIntegrated()
  {
    return systemIntegrated;
  }

  protected void setSystemIntegrated(Boolean systemIntegrated)
  {
    this.systemIntegrated = systemIntegrated;
  }

}
