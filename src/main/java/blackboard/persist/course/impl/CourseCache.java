/*
 * Wraps a named region of the persistence manager's shared cache and stores each Course under
 * three keys, one per identifier: its primary id, its course id and its batch uid.
 * putCourseInCache writes all three entries. Each getter reads one key and returns null on a miss,
 * and flushCourseById finds the cached course by its primary id so it can remove all three.
 * Instances hold no course state themselves; every entry lives in the shared cache.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import net.sf.ehcache.Element;

  public class CourseCache
  {
    public static final String CACHE_NAME = "courseCache";
    /**
     * Each prefix is joined to one identifier, so a course with course id BIO101 is stored under
     * "course:course_id:BIO101".
     */
    private static String COURSE_ID_KEY_PREFIX = "course:course_id:";// Secondary key
    private static String ID_KEY_PREFIX = "course:id:";              // Primary key 
    private static String BATCH_UID_KEY_PREFIX = "course:batch_uid:";// Secondary key 
    private CacheEh _internalCache;
  
    private CourseCache() {
      // Get the Blackboard Common Cache from the  Persistence Manager instance.
      CacheEh cache = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getCache();
      try {
        
      // Add the Course Cache to the Common Cache. 
      CacheProperties cp = new CacheProperties(CACHE_NAME);
      // If registering the region fails, the error is only logged and the shared cache is still
      // kept, so later calls go to it anyway.
      cache.addCache(CACHE_NAME, cp.getCacheProperties());
      
      } catch  (Exception e) {
        LogServiceFactory.getInstance().logError("Problem instantiating Course Cache", e);
        }
       
        _internalCache = cache;  
    }

    public static synchronized CourseCache getInstance()
    {
      // Each call constructs a new wrapper, and the constructor runs the registration again.
      return new CourseCache();
    }

    public Course getCourseById(String id)
      throws Exception
    {
      Element el = null;
      try {
        // The id must be the same string that putCourseInCache gets from the course Id's
        // toExternalString, or the key will not match.
        el = _internalCache.getCacheEntry(this.CACHE_NAME,ID_KEY_PREFIX + id);
        }
      catch(Exception e)
        {
          throw e;
        }
      if(el != null)
        return (Course)el.getObjectValue();
      else
        return null;
    }
  
    public Course getCourseByCourseId(String courseid)
      throws Exception
    {
      Element el = null;
      try {
        el = _internalCache.getCacheEntry(this.CACHE_NAME,COURSE_ID_KEY_PREFIX + courseid);
          }
      catch(Exception e)
        {
          throw e;
        }
      if(el != null)
        return (Course)el.getObjectValue();
      else
        return null;
    }
  
    public Course getCourseByBatchUid(String batchuid)
      throws Exception
    {
      Element el = null;
      try {
        el = _internalCache.getCacheEntry(this.CACHE_NAME,BATCH_UID_KEY_PREFIX + batchuid);
        }
      catch(Exception e)
      {
        throw e;
      }
      if(el != null)
        return (Course)el.getObjectValue();
      else
        return null;
    }
  
  
    public void putCourseInCache(Course course)
    {
      String cacheIdKey =  ID_KEY_PREFIX + course.getId().toExternalString();
      String cacheCourseIdKey = COURSE_ID_KEY_PREFIX + course.getCourseId();
      String cacheBatchUidKey = BATCH_UID_KEY_PREFIX + course.getBatchUid();
      try {
        // All three entries hold the same Course object. A failure on any put is logged and not
        // rethrown, so the course may end up stored under only some of its keys.
        _internalCache.putEntryInCache(this.CACHE_NAME, cacheIdKey, course);
        _internalCache.putEntryInCache(this.CACHE_NAME, cacheCourseIdKey, course);
        _internalCache.putEntryInCache(this.CACHE_NAME, cacheBatchUidKey, course);
        }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError("Error putting course in cache", e);
       }
    }
  
  
    public void flushCourseById(String id)
      throws Exception
    {
      CacheEh cache = _internalCache;
      String cacheIdKey = ID_KEY_PREFIX + id;
      // The secondary keys are rebuilt from the cached course rather than taken from the caller,
      // so they match what was stored. If the course has no entry under its primary key, entries
      // under its other keys are left as they are.
      Element el = cache.getCacheEntry(this.CACHE_NAME, cacheIdKey);
    
      if(el != null) {
        // course already in the cache so get all cache Id's for the course
        Course course = (Course)el.getObjectValue();
        String cacheCourseIdKey = COURSE_ID_KEY_PREFIX + course.getCourseId();
        String cacheBatchUidKey = BATCH_UID_KEY_PREFIX + course.getBatchUid();
      
        // flush all the ids for the cached course
        cache.flushEntry(this.CACHE_NAME, cacheIdKey);
        cache.flushEntry(this.CACHE_NAME, cacheCourseIdKey);
        cache.flushEntry(this.CACHE_NAME, cacheBatchUidKey);
      }
      else   {
        return;    // no need to flush anything, because the course isn't in the cache
    
      }
    }
  
  
  
    public void flushAllCourses()
      throws Exception
    {
      // Removes every entry in the course region, whatever its key.
      _internalCache.flushAll(this.CACHE_NAME);
    }
  
  }
