package blackboard.data.gradebook.impl;

import blackboard.data.course.Course;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

import net.sf.ehcache.Element;

/**
 * Caches the outcome definitions of a course, keyed by course id.
 */
public final class OutcomeDefinitionCache
{
  
  public static final String CACHE_NAME = "courseOutComeDefinitionCache";
  private static String ID_KEY_PREFIX = "course:id:";
  private final CacheEh _internalCache;

  /**
   * Registers the named cache on the shared persistence cache. A failure to add it is only logged,
   * so the instance still holds the shared cache, and later calls still address CACHE_NAME.
   */
  private OutcomeDefinitionCache()
  {
    // Get a reference to the cache
    CacheEh cache = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getCache();

    try {
      // Create a new Cache
      CacheProperties cp = new CacheProperties(CACHE_NAME);
      cache.addCache(CACHE_NAME, cp);
    }
    catch(Exception e) {
      LogServiceFactory.getInstance().logError("Problem instantiating outcomeDefinitions Cache");
    }

    _internalCache = cache;
  }

  /**
   * Each call builds a new wrapper and repeats the registration; every wrapper uses the one
   * persistence-manager cache.
   */
  public static synchronized OutcomeDefinitionCache getInstance()
  {
    return new OutcomeDefinitionCache();
  }

  /**
   * Gets outcomeDefinitions in the cache
   */
  @SuppressWarnings ("unchecked") public List<OutcomeDefinition> getOutcomeDefinitionsByCourseId(String id) throws Exception
  {
    List<OutcomeDefinition> result;
    Element el = null;
    try {
      // The key is "course:id:" plus the id exactly as passed, so callers must pass the same
      // external string form that putOutcomeDefinitionInCache uses.
      el = _internalCache.getCacheEntry(CACHE_NAME, ID_KEY_PREFIX + id);
    }
    catch(Exception e) {
      // Failed to lookup outcomeDefinitions in cache
      throw e;
    }

    if (el != null) {
      result = (List<OutcomeDefinition>)el.getObjectValue();
      return result;
    }
    else {
      // Null means there is no entry. An entry holding an empty list comes back as that empty
      // list.
      return null;
    }

  }
  
  /**
   * Puts outcomeDefinitions in cache
   */
  public void putOutcomeDefinitionInCache(Course course, List<OutcomeDefinition> outcomeDefinitions)
  {
    // Key example: "course:id:" followed by course.getId().toExternalString().
    String cacheIdKey = ID_KEY_PREFIX + course.getId().toExternalString();
    try {
      _internalCache.putEntryInCache(CACHE_NAME, cacheIdKey, outcomeDefinitions);
    }
    catch(Exception e) {
      LogServiceFactory.getInstance().logError("Error putting outcomeDefinitions in cache", e);
    }
  }

  /**
   * Flushes outcomeDefinitions from Cache by id
   */
  public void flushOutcomeDefinitionByCourseId(String id) throws Exception
  {
    CacheEh cache = _internalCache;
    String cacheIdKey = ID_KEY_PREFIX + id;
    // The flush happens only when an entry exists. A lookup failure propagates to the caller.
    Element el = cache.getCacheEntry(CACHE_NAME, cacheIdKey);
    if (el != null) {
      cache.flushEntry(CACHE_NAME, cacheIdKey);
    }
  }

  /**
   * Flushes outcomeDefinitions from Cache
   */
  public void flushAlloutcomeDefinitions() throws Exception
  {
    // Remove all elements from the cache
    _internalCache.flushAll(CACHE_NAME);
  }
}
