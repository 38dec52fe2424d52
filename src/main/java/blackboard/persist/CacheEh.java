package blackboard.persist;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.EhCacheStatisticsTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

/** 
 * Utilities for accessing the cache. Expired elements are evicted periodically
 * and cache statistics can optionally be collected by a timer task.
 */
public class CacheEh
{

    /**
     * Shared by every instance, including those built by getNewInstance, and used from the expiry
     * timer thread as well.
     */
    private static LogService log = LogServiceFactory.getInstance();

    private CacheManager manager = null;
    /**
     * The application-wide instance; set lazily by getInstance under the class lock, so only one
     * is built.
     */
    private static CacheEh cache = null;
    /**
     * Every instance ever built, including the shared one, so flushAllCaches can reach each cache
     * manager; guarded by locking the list itself.
     */
    private static List<CacheEh> _internalList = new ArrayList<CacheEh>();
    private static String DEFAULT_CACHE = "coreCache";

    private List<Cache> _cacheList = new CopyOnWriteArrayList<Cache>();
    private AsyncExpiryCheckerTask task = null;
    private EhCacheStatisticsTask statisticsTask = null;

    private CacheEh()
    {
        ConfigurationService cs = ConfigurationServiceFactory.getInstance();
        File configFile = new File(cs.getBlackboardDir(),
                "config/internal/ehcache.xml");
        // CacheManager.create returns a single manager per JVM, so every CacheEh built here shares
        // the same underlying caches.
        manager = CacheManager.create(configFile.getAbsolutePath());

        Properties bbprops = cs.getBbProperties();
        // In seconds, defaults to a 5 minute checker interval
        String expiryTaskIntervalSeconds = (String)bbprops.get("bbconfig.cache.expirychecker.task.interval");
        // In seconds, disabled if not set
        String statisticTaskIntervalSeconds=(String)bbprops.get("bbconfig.cache.statistic.task.interval");

        // Expiry interval in seconds; 300 gives a 5 minute period once multiplied to 300000 ms for
        // the timer.
        int seconds = 300;
        // disabled by default
        int statisticInterval = 0;
        if(expiryTaskIntervalSeconds != null){
            // A non-numeric value throws NumberFormatException out of the constructor; unlike the
            // statistics setting, this one is not trimmed.
            seconds = Integer.parseInt(expiryTaskIntervalSeconds);
        }
        if(statisticTaskIntervalSeconds != null && statisticTaskIntervalSeconds.trim().length()>0){
            statisticInterval = Integer.parseInt(statisticTaskIntervalSeconds.trim());
        }

        // Start a Timer task to remove expired elements in the caches.
        // We don't care to run this on startup...
        task = new AsyncExpiryCheckerTask(_cacheList);
        // A daemon timer, so the expiry and statistics tasks never keep the JVM alive at shutdown.
        Timer timer = new Timer(true);
        // wait 2.5 minutes and run task at interval specified in properties. 300 seconds by default
        timer.scheduleAtFixedRate(task, 150000, seconds * 1000);
        // Start Timer task for cache statistics.
        // disabled by default
        if (statisticInterval > 0 && !EhCacheStatisticsTask.isExist()){
            // The statistics task is only started when no other instance has already started one.
            statisticsTask = new EhCacheStatisticsTask(manager);
            // wait 10 seconds and run task at interval specified in properties.
            timer.scheduleAtFixedRate(statisticsTask, 10000, statisticInterval * 1000);
        }
    }

    /**
     * Flush all the caches at once.
     * WARNING: use just in case of emergency! you may be in the wrong place!
     * Behind the scene flushAllCaches will clear every cache of each cache manager.
     */
    public static void flushAllCaches()
    {
        // The shared instance is also held in the internal list, so it is cleared twice; that is
        // harmless because clearing is idempotent. A null shared instance is skipped.
        if (cache != null)
        {
            flushCache(cache);
        }
        synchronized (_internalList)
        {
            for (CacheEh entry : _internalList)
            {
                flushCache(entry);
            }
        }
    }

    /**
     * Locks the wrapper for the duration of the clear; the getter and put methods do not take this
     * lock.
     */
    private static void flushCache(CacheEh entry)
    {
        synchronized (entry)
        {
            entry.manager.clearAll();
        }
    }

    /**
     * Lazily creates the shared instance and empties every cache it holds the first time it is
     * requested.
     */
    public static synchronized CacheEh getInstance()
    {
        if (cache != null)
        {
            return cache;
        }

        // The cache is an application scope element.  We will init only once.
        cache = getNewInstance();
        // Start out with empty caches
        cache.manager.clearAll();

        return cache;
    }

    /**
     * Builds an instance with the default core cache and registers it for flushAllCaches. A
     * failure to load the default settings is only printed, leaving the instance without a core
     * cache.
     */
    public static CacheEh getNewInstance()
    {
        CacheEh newCache = new CacheEh();
        try
        {
            CacheProperties cp = new CacheProperties(DEFAULT_CACHE);
            // loadProperties returns null when the settings file cannot be read, so addCache
            // throws and the handler below catches it.
            newCache.addCache(DEFAULT_CACHE, cp.loadProperties());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Problem instantiating Default Cache");
        }

        synchronized (_internalList)
        {
            _internalList.add(newCache);
        }
        return newCache;
    }

    /**
     * Adds a cache given an already existing @see Configuration object, unless a cache
     * with that name already exists. The cache is then added to the internal list of
     * caches. Since no cache properties are explicitly set, all defaults for the cache are
     * set based on the configuration.
     * @param cacheName
     * @param conf
     * @throws Exception
     */
    public void addCache(String cacheName, Configuration conf) throws Exception
    {
        // An existing cache of the same name is left untouched and not added to the expiry list
        // again.
        if (manager.getCache(cacheName) == null)
        {
            CacheConfiguration cc = conf.getDefaultCacheConfiguration();
            Cache cacheToAdd =
                new Cache(cacheName, cc.getMaxElementsInMemory(),
                cc.getMemoryStoreEvictionPolicy(), cc.isOverflowToDisk(),
                null, cc.isEternal(), cc.getTimeToLiveSeconds(),
                cc.getTimeToIdleSeconds(),
                cc.isDiskPersistent(),
                cc.getDiskExpiryThreadIntervalSeconds(),null);

            manager.addCache(cacheToAdd);
            // Registers the cache with the expiry timer task, which iterates over this same list.
            _cacheList.add(cacheToAdd);
        }
    }

    /**
     * As the other overload, but every setting is supplied by the caller; the disk store path and
     * listeners are passed as null.
     */
    public void addCache(String cacheName, int maxElementsInMemory,
                         boolean diskPersistent, boolean overflowToDisk,
                         int timeToIdle, int timeToLive, boolean isEternal,
                         int diskExpiryThreadSeconds, int maxElementsOnDisk,
                         MemoryStoreEvictionPolicy policy) throws Exception
    {
        if (manager.getCache(cacheName) == null)
        {
            // create cache here...
            Cache cacheToAdd =
                new Cache(cacheName, maxElementsInMemory, policy,
                          overflowToDisk, null, isEternal,timeToLive, timeToIdle,
                          diskPersistent,diskExpiryThreadSeconds,
                          null,null,maxElementsOnDisk);
            manager.addCache(cacheToAdd);
            _cacheList.add(cacheToAdd);
        }
    }

    public void putEntryInCache(String cacheName, String key,
                                Object value) throws Exception
    {
        Element el = new Element(key, value);

        try
        {
            // An unknown cache name yields a null cache and a NullPointerException, which is
            // logged and rethrown.
            manager.getCache(cacheName).put(el);
        }
        catch (Exception e)
        {
            log.logError("Unable to add element with key " + key +
                         " in Cache " + cacheName);
            throw e;
        }
    }

    public Element getCacheEntry(String cacheName, String key) throws Exception
    {
        // Throws NullPointerException when no cache has the given name.
        return ((Element)manager.getCache(cacheName).get(key));
    }

    /**
     * Returns null for a missing entry and also for any failure, such as an unknown cache name, so
     * a null result does not prove the key is absent.
     */
    public Object silentGet(String cacheName, String key)
    {
        try
        {
            Element element = ((Element)manager.getCache(cacheName).get(key));
            if(element == null)
            {
                return null;
            }
            return element.getObjectValue();
        }
        catch (Exception e)
        {
            // the cache is in an abnormal state but the method should not propagate the exception
            // and the persistence logic should continue.
            log.logError(cacheName + ":" + key,e);
        }
        return null;
    }
    
    /**
     * Put that only logs a failure and never throws.
     */
    public void silentPut(String cacheName, String key, Object value)
    {
        Element el = new Element(key, value);

        try
        {
            manager.getCache(cacheName).put(el);
        }
        catch (Exception e)
        {
            log.logError("Unable to add element with key " + key +
                         " in Cache " + cacheName,e);
        }
    }
    

    public void flushEntry(String cacheName, String key) throws Exception
    {
        try
        {
            manager.getCache(cacheName).remove(key);
        }
        catch (Exception e)
        {
            log.logError("Unable to flush element with key " + key +
                         " in Cache " + cacheName);
            throw e;
        }
    }

    public void flushAll(String cacheName)
    {
        try
        {
            manager.getCache(cacheName).removeAll();
        }
        catch (Exception e)
        {
            log.logError("Unable to flush all elements in Cache " + cacheName);
            throw e;
        }
    }

    //Inner class for task to clear out expired elements in Caches
    public class AsyncExpiryCheckerTask extends TimerTask
    {
        List<Cache> checkList = null;

        public AsyncExpiryCheckerTask(List<Cache> cacheList)
        {
            checkList = cacheList;
        }

        public void run()
        {
            // Iterates a snapshot of the list; a cache added while this loop is running is
            // checked on the next run.
            for (Cache c : checkList)
            {
                try
                {
                    c.evictExpiredElements();
                }
                catch (Exception e)
                {
                    log.logError("Unable to evict expired elements " +
                                 "in Cache " + c.getName());
                }
            }
        }
    }

    /****************************************
     * The methods below are convenience    *
     * methods for accessing the default    *
     * coreCache                            *
     ***************************************/
    public Object getValue(String key) throws Exception
    {

        Element el = getCacheEntry(DEFAULT_CACHE, key);
        if (el != null)
        {
            // Uses getObjectValue, as getEntry does.
            Object obj = el.getObjectValue();
            return obj;
        }
        else
        {
            return null;
        }
    }

    public Object getFromCache(String key) throws Exception
    {

        Element el = getCacheEntry(DEFAULT_CACHE, key);
        if (el != null)
        {
            Object obj = el.getObjectValue();
            return obj;
        }
        else
        {
            return null;
        }
    }

    public Object getValue(CacheKey key) throws Exception
    {
        return getEntry(key);
    }

    public Object getEntry(CacheKey key) throws Exception
    {
        // Looks up the string hash key rather than the CacheKey itself, so two keys with the same
        // loader name and hash sum share an entry.
        Element ce = getCacheEntry(DEFAULT_CACHE, key.getHashKey());
        if (ce == null)
        {
            return null;
        }
        else
        {
            return ce.getObjectValue();
        }
    }

    public void putInCache(String key, Object value) throws Exception
    {
        putEntryInCache(DEFAULT_CACHE, key, value);
    }

    public void addEntry(CacheKey key, Object value) throws Exception
    {
        putEntryInCache(DEFAULT_CACHE, key.getHashKey(), value);
    }

    public void flushEntry(String key) throws Exception
    {
        flushEntry(DEFAULT_CACHE, key);
    }

    public void flushAll() throws Exception
    {
        log.log("Default Cache flushing all", LogService.Verbosity.DEBUG);
        flushAll(DEFAULT_CACHE);
    }



    /**
     * This method will remove matching keys from the default cache based on the
     * filters provided. Any key that passes the filter or contains one of the
     * filter's loader names will be flushed.
     * This does NOT delete anything from the Datastore.
     * @param filter FilterCacheByLoader object containing criteria of cache objects
     *        to remove.
     */
    public void clear(FilterCacheByLoader filter)
    {
        Cache thiscache = manager.getCache(DEFAULT_CACHE);

        if (thiscache == null)
        {
            return;
        }

        List keys = thiscache.getKeys();

        // Collect the keys that pass the filter or contain a loader name
        Object obj = null;
        // Keys are collected first and removed afterwards so the cache is not changed while its
        // key list is being walked.
        List<Object> keysToRemove = new ArrayList<Object>();
        for (int i = 0; i < keys.size(); i++)
        {
            obj = keys.get(i);
            if (filter.passesFilters(obj))
            {
                keysToRemove.add(obj);
            }
            else
            {
                Iterator<String> it = filter.getLoaderNames().iterator();
                while (it.hasNext())
                {
                    String loadername = (String)it.next();
                    if (((String)obj).indexOf(loadername) >= 0)
                    {
                        // A key matching several loader names is added more than once; removing it
                        // again is harmless.
                        keysToRemove.add(obj);
                    }
                }
            }
        }

        for (Object key : keysToRemove)
        {
            thiscache.remove(key);
        }
    }

    public Cache getCache(String cacheName)
    {
        return (manager.getCache(cacheName));
    }


    /**
     * True if the cache manager holds a cache of the given name.
     */
    public boolean exists(String cacheName)
    {
        return manager.cacheExists(cacheName);
    }

    /**
     * Adds a cache with the settings of its cache properties, unless one of that name exists; a
     * failure is only logged.
     */
    public void addCache(String cacheName)
    {
        try
        {
            addCache(cacheName, new CacheProperties(cacheName));
        }
        catch (Exception e)
        {
            log.logError("Unable to add cache " + cacheName, e);
        }
    }

    public void addCache(String cacheName, CacheProperties cp) throws Exception
    {
        addCache(cacheName, cp.getCacheProperties());
    }

    /**
     * True if the cache is shared by the servers of a cluster, so that its entries outlive any one
     * of them.
     */
    public boolean isPersistent(String cacheName)
    {
        return exists(cacheName) && manager.getCache(cacheName).getCacheConfiguration().isTerracottaClustered();
    }

    /**
     * Returns the value, or null when it is missing or the lookup fails; see silentGet.
     */
    public Object get(String cacheName, String key)
    {
        return silentGet(cacheName, key);
    }

    /**
     * Returns the element, or null when it is missing or the lookup fails.
     */
    public Element getElement(String cacheName, String key)
    {
        try
        {
            return manager.getCache(cacheName).get(key);
        }
        catch (Exception e)
        {
            log.logError(cacheName + ":" + key, e);
        }
        return null;
    }

    /**
     * Put that only logs a failure; see silentPut.
     */
    public void put(String cacheName, String key, Object value)
    {
        silentPut(cacheName, key, value);
    }

    /**
     * Put that only logs a failure; an eternal element never expires.
     */
    public void put(String cacheName, String key, Object value, boolean eternal)
    {
        Element el = new Element(key, value);
        el.setEternal(eternal);
        try
        {
            manager.getCache(cacheName).put(el);
        }
        catch (Exception e)
        {
            log.logError("Unable to add element with key " + key + " in Cache " + cacheName, e);
        }
    }

    /**
     * Removes the element; a failure is only logged.
     */
    public void flush(String cacheName, String key)
    {
        try
        {
            flushEntry(cacheName, key);
        }
        catch (Exception e)
        {
            log.logError("Unable to flush element with key " + key + " in Cache " + cacheName, e);
        }
    }

    /**
     * Empties every cache of this instance's cache manager.
     */
    public void clearAll()
    {
        flushCache(this);
    }

    /**
     * Stops the expiry and statistics tasks and shuts the cache manager down.
     */
    public void stopCache()
    {
        if (task != null)
        {
            task.cancel();
        }
        if (statisticsTask != null)
        {
            statisticsTask.cancel();
        }
        manager.shutdown();
    }

}
