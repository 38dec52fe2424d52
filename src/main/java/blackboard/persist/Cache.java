package blackboard.persist;

import blackboard.platform.BbServiceManager;
import blackboard.platform.log.LogService;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Holds two separate stores. The first is an OSCache administrator for String keys with optional
 * groups, locked on cacheAdmin. The second is a map of CacheEntry objects, locked on _mainCache
 * for reads and writes.
 */
public class Cache {

   private static LogService log = (LogService) BbServiceManager.safeLookupService(LogService.class);
   GeneralCacheAdministrator cacheAdmin;
   Map _mainCache;

   public Cache() {

      // Create the cache admin
      cacheAdmin = new GeneralCacheAdministrator(createCacheProperties());

      // log cache properties
      log.log("cache memory:" + cacheAdmin.getProperty("cache.memory"), LogService.Verbosity.DEBUG);
      log.log("cache capacity:" + cacheAdmin.getProperty("cache.capacity"), LogService.Verbosity.DEBUG);
      log.log("cache event listeners:" + cacheAdmin.getProperty("cache.event.listeners"), LogService.Verbosity.DEBUG);
      log.log("cache disk:" + cacheAdmin.getProperty("cache.unlimited.disk"), LogService.Verbosity.DEBUG);
      log.log("cache persist class:" + cacheAdmin.getProperty("cache.persistence.class"), LogService.Verbosity.DEBUG);
      log.log("cache path:" + cacheAdmin.getProperty("cache.path"), LogService.Verbosity.DEBUG);

      _mainCache = new HashMap();

   }

   /**
    * Copies only the bbconfig.cache.* settings that are present, without the prefix. An unset key
    * leaves the library default; values are not checked here.
    */
   private Properties createCacheProperties() {

      Properties bbprops = BbServiceManager.getConfigurationService().getBbProperties();
      Properties cacheprops = new Properties();

      String memory = (String) bbprops.get("bbconfig.cache.memory");
      if (memory != null) {
         cacheprops.put("cache.memory", memory);
      }

      String capacity = (String) bbprops.get("bbconfig.cache.capacity");
      if (capacity != null) {
         cacheprops.put("cache.capacity", capacity);
      }

      String algorithm = (String) bbprops.get("bbconfig.cache.algorithm");
      if (algorithm != null) {
         cacheprops.put("cache.algorithm", algorithm);
      }

      String blocking = (String) bbprops.get("bbconfig.cache.blocking");
      if (blocking != null) {
         cacheprops.put("cache.blocking", blocking);
      }

      String disk = (String) bbprops.get("bbconfig.cache.unlimited.disk");
      if (disk != null) {
         cacheprops.put("cache.unlimited.disk", disk);
      }

      String persistclass = (String) bbprops.get("bbconfig.cache.persistence.class");
      if (persistclass != null) {
         cacheprops.put("cache.persistence.class", persistclass);
      }

      String path = (String) bbprops.get("bbconfig.cache.path");
      if (path != null) {
         cacheprops.put("cache.path", path);
      }

      String eventlisteners = (String) bbprops.get("bbconfig.cache.event.listeners");
      if (eventlisteners != null) {
         cacheprops.put("cache.event.listeners", eventlisteners);
      }

      String clustermip = (String) bbprops.get("bbconfig.cache.cluster.multicast.ip");
      if (clustermip != null) {
         cacheprops.put("cache.cluster.multicast.ip", clustermip);}

      String clusterprops = (String) bbprops.get("bbconfig.cache.cluster.properties");
      if (clusterprops != null) {
         cacheprops.put("cache.cluster.properties", clusterprops);}

      return cacheprops;

   }

   /**
    * clears all entries out of the cache where filter.passesFilters(key)
    * returns true
    * @param filter filter class, if passesFilters() returns true, the object will be removed
    */
   public void clear(FilterCacheByLoader filter) {

      // Keys are removed through the iterator while holding the lock. Removing through the map
      // during iteration would throw ConcurrentModificationException.
      synchronized (_mainCache) {
         Iterator i = _mainCache.keySet().iterator();
         Object obj;
         while (i.hasNext()) {
             obj = i.next();
            if (filter.passesFilters(obj)) {
               i.remove();
            }
         }
      }

      // for each loader name, clear the cache group
      Iterator it = filter.getLoaderNames().iterator();
      while (it.hasNext()) {
         String loadername = (String) it.next();
         cacheAdmin.flushGroup(loadername);
      }
   }

   public Object getValue(Object key) {
      CacheEntry ce = getEntry(key);
      if (ce != null) {
         Object obj = ce.getValue();
         return obj;
      }
      return null;
   }

   public Object getFromCache(String key) {
      log.log("cache get key:" + key, LogService.Verbosity.DEBUG);
      try {
         Object o = null;
         // Every access to cacheAdmin locks on it, so all cache calls through this object run one
         // at a time.
         synchronized(cacheAdmin) {
            o = cacheAdmin.getFromCache(key);
         }
         log.log("cache hit:" + key, LogService.Verbosity.DEBUG);
         return o;
      } catch (NeedsRefreshException nre) {
         log.log("cache miss", LogService.Verbosity.DEBUG);
         // A miss must call cancelUpdate for the key. Otherwise, with blocking enabled, other
         // threads requesting the same key keep waiting for an update that never comes.
         cacheAdmin.cancelUpdate(key);
         return null;
      }
   }

   /**
    * gets a cached entry from this cache object, if it exists. If it exists but it is
    * not valid, it will be removed
    * @param key
    * @return a valid cache entry, or null if none exists in the cache
    */
   public CacheEntry getEntry(Object key) {
      // Reads and removal both lock on the main map.
      CacheEntry ce;
      synchronized (_mainCache) {
         ce = (CacheEntry) _mainCache.get(key);
      }

      if (ce == null) {
         return null;
      }

      // An invalid entry is removed on the first read that finds it, and the caller sees a miss.
      if (!ce.isValid()) {
         // lock on the main map when we remove
         // remove only if the map still holds this invalid entry, not a newer one
         synchronized (_mainCache) {
            if (_mainCache.get(ce.getKey()) == ce) {
               _mainCache.remove(ce.getKey());
            }
         }
         return null;
      }

      return ce;
   }

   public void putInCache(String key, Object value) {
      this.putInCache(key, value, null);
   }

   public void putInCache(String key, Object value, String[] groups) {
      boolean updated = false;
      try {
         if (groups == null) {
            synchronized( cacheAdmin ) {
                cacheAdmin.putInCache(key, value);
            }
         }
         else {
             synchronized( cacheAdmin ) {
                 cacheAdmin.putInCache(key, value, groups);
             }
         }

         updated = true;
         log.log("Cache put success:" + key, LogService.Verbosity.DEBUG);
      } finally {
         if (!updated) {
            cacheAdmin.cancelUpdate(key);
            log.log("Cache put failed:" + key, LogService.Verbosity.DEBUG);
         }
      }

   }

   /**
    * add this CacheEntry to the cache
    * @param ce
    */
   public void addEntry(CacheEntry ce) {
      synchronized(_mainCache) {
         // Replaces any existing entry with the same key.
         _mainCache.put(ce.getKey(), ce);
      }
   }

   public void flushEntry(String key) {
      log.log("Cache flushing entry:" + key, LogService.Verbosity.DEBUG);
      synchronized(cacheAdmin) {
         cacheAdmin.flushEntry(key);
      }
   }

   public void flushGroup(String key) {
      log.log("Cache flushing group:" + key, LogService.Verbosity.DEBUG);
      synchronized(cacheAdmin) {
         cacheAdmin.flushGroup(key);
      }
   }

   public void flushAll() {
      log.log("Cache flushing all", LogService.Verbosity.DEBUG);
      synchronized(cacheAdmin) {
         cacheAdmin.flushAll();
      }
   }

   public void setAlgorithmClass(String classname) {
      synchronized (cacheAdmin) {
         cacheAdmin.setAlgorithmClass(classname);
      }
   }

}
