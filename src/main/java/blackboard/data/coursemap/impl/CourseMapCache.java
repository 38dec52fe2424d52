package blackboard.data.coursemap.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;

import net.sf.ehcache.Element;

/**
 * Course Map Data cache
 */
public class CourseMapCache {

  /* CourseMapData objects are cached per course in the cache managed by this class. A cached entry
   * should be flushed when a change is made to the Course map that must be reflected in the cached map data.
   */

  private static final String CACHE_NAME = "courseMapCache";

  private static final String COURSE_MAP_DATA_PREFIX = "courseMapData:";

  private static final String VIRTUAL_INSTALLATION = "vi:bbuid:";

  private static CourseMapCache _instance = null;

  private String _viBbUid = "bb_bb60";

  private CourseMapCache() {
    CacheEh cache = CacheEh.getInstance();
    try {
      CacheProperties cp = new CacheProperties(CACHE_NAME);
      cache.addCache(CACHE_NAME, cp.getCacheProperties());
    }
    catch (Exception e) {
      LogServiceFactory.getInstance().logError("Problem instantiating CourseMap cache", e);
    }
  }

  public static synchronized CourseMapCache getInstance() {
    if (_instance == null) {
      _instance = new CourseMapCache();
    }
    return _instance;
  }

  public CourseMapData getCourseMapData(Id courseId) {
    CourseMapData result = null;
    try {
      Element cachedEl = CacheEh.getInstance().getCacheEntry(CACHE_NAME, getCacheKey(courseId));
      if (cachedEl != null) {
        result = (CourseMapData) cachedEl.getObjectValue();
      }
    }
    catch (Exception e) {
      LogServiceFactory.getInstance().logError("Error getting course map data from cache", e);
    }
    return result;
  }

  /**
   * Adds the CourseMapData to the cache, keyed by the course id
   */
  public void setCourseMapData(Id courseId,
                               CourseMapData data) {
    try {
      CacheEh.getInstance().putEntryInCache(CACHE_NAME, getCacheKey(courseId), data);
    }
    catch (Exception e) {
      LogServiceFactory.getInstance().logError("Error adding course map data to cache", e);
    }
  }

  public void flushCourseMapData(Id courseId) {
    try {
      CacheEh.getInstance().flushEntry(CACHE_NAME, getCacheKey(courseId));
    }
    catch (Exception e) {
      LogServiceFactory.getInstance().logError("Error clearing invalidating course map cache", e);
    }
  }

  /**
   * Sets the VirtualInstallation Id for this instance. It becomes part of the key
   * of every later cache lookup.
   * 
   * @param vi_bbuid
   *          - the VirtualInstallation Id.
   */
  public void setVIBbUID(String vi_bbuid) {
    _viBbUid = vi_bbuid;
  }

  private String getCacheKey(Id courseId) {
    StringBuilder result = new StringBuilder(VIRTUAL_INSTALLATION);
    result.append(_viBbUid).append(":").append(COURSE_MAP_DATA_PREFIX).append(courseId.toExternalString());
    return result.toString();
  }
}
