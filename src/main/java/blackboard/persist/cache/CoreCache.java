package blackboard.persist.cache;

import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * 
 * Singleton wrapper around the catch-all core cache.
 *
 */
public class CoreCache extends SimpleCache
{
    // Local logging instance.
    private static final LogService LOG = LogServiceFactory.getInstance();
    
    private static final String CACHE_NAME  = "coreCache";
    private static CoreCache INSTANCE;
    
    
    /**
     * Constructor
     * 
     */
    private CoreCache()
    {
        super(CACHE_NAME);
    }

    /**
     * Get the singleton instance of this class
     * 
     * @return CoreCache
     */
    public static CoreCache getInstance()
    {
        if (null == INSTANCE)
        {
            INSTANCE = new CoreCache();
        }

        return INSTANCE;
    }
    
    /**
     * A version of the getValue method that should be used.
     * 
     * @param key
     * @return Object
     */
    public Object getValue(String key)
    {
        // Reads through Element.getObjectValue, as getValue(CacheKey) does.
        Element el = getCache().getElement(CACHE_NAME,key);
        if(el == null)
        {
            return null;
        }

        Object obj = el.getObjectValue();
        
        return obj;
    }
    
    public Object getValue(CacheKey key)
    {
        // CacheKey entries are stored under their hash key string, so they share the key space of
        // the String overloads.
        return getCache().get(CACHE_NAME, key.getHashKey());
    }
    
    /**
     * A version of the putInCache method that should be used.
     * 
     * @param key
     * @param value
     */
    public void putInCache(String key, Object value)
    {
        getCache().put(CACHE_NAME, key, value);
    }
    
    public void addEntry(CacheKey key, Object value)
    {
        getCache().put(CACHE_NAME, key.getHashKey(), value);
    }
    
    /**
     * A version of the flushEntry method that should be used.
     * 
     * @param key
     */
    public void flushEntry(String key)
    {
        getCache().flush(CACHE_NAME, key);
    }
    
    /**
     * A version of the flushAll method that should be used.
     */
    public void flushAll()
    {
        LOG.log("Default Cache flushing all", LogService.Verbosity.DEBUG);
        getCache().flushAll(CACHE_NAME);
    }
    
    public void clear(FilterCacheByLoader filter) {
      
      // getCache() registers coreCache first; null remains possible if the cache was removed from
      // the manager later.
      Cache thiscache = (Cache)getCache().getCache(CACHE_NAME);
      if (thiscache == null)
        return;
      
      // Matching keys are collected first and removed in a second loop, not while the key list is
      // being read.
      List keys = thiscache.getKeys();
      Object obj = null;
      List keysToRemove = new ArrayList();
      
      for (int i = 0; i < keys.size(); i++) {
        
        obj = keys.get(i);
        // A key is removed if it passes the filter, or else if its text contains any loader name.
        // A non-String key reaching the loader check throws ClassCastException. A key matching
        // several loader names is listed more than once, and removing it again is harmless.
        if (filter.passesFilters(obj)) {
          keysToRemove.add(obj);
        }
        else { 
          Iterator iter = filter.getLoaderNames().iterator();
          
          while (iter.hasNext()) {
            
            String loadername = (String)iter.next();
            if (((String)obj).indexOf(loadername) >= 0) {

              keysToRemove.add(obj);
              
            }
          }
        }
          
      }
      
      for (Iterator iter = keysToRemove.iterator(); iter.hasNext();) {
        
        thiscache.remove(iter.next());
        
      }
    }
}
