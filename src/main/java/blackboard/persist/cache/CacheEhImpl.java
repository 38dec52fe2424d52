package blackboard.persist.cache;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.cache.CacheMonitorService;
import blackboard.platform.monitor.cache.CacheMonitorServiceFactory;
import blackboard.platform.monitor.impl.MonitorUtil;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.distribution.CacheManagerPeerListener;
import net.sf.ehcache.distribution.RMICacheReplicatorFactory;
import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.RegisteredEventListeners;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

/**
 * The cache implementation.
 */
public class CacheEhImpl implements CacheEh {
    private static final LogService LOG = LogServiceFactory.getInstance();

    /**
     * Optional bb.prop specifying the cache configuration to be used. If not specified,
     * by default ehcache-standalone.xml will be used.
     */
    private static final String CONFIG_FILE_PARAM = "blackboard.service.persistence.param.cache-config-file";

    protected final CacheManager _manager; // The cache manager itself.
    private final boolean _distributedCachingEnabled;

    /**
     * Caches created through addCache, shared by reference with the expiry checker task. Caches
     * defined only in the XML file are never added here, so the checker does not purge them.
     */
    private final List<Cache> _cacheList = new ArrayList<Cache>();

    private Timer _timer; // Runs the expiry checker task; cancelled in stopCache.

    /**
     * This class instantiates the CacheManager based on the cache configuration
     * file configured in bb.properties. The XML file is looked up under
     * config/internal in the Blackboard directory, or else loaded as a resource.
     */
    protected CacheEhImpl() {
        ConfigurationService cs = ConfigurationServiceFactory.getInstance();
        // The property holds only a file name. It is resolved under config/internal, first in the
        // Blackboard directory and then on the system classpath.
        String configFileName = cs.getBbProperty(CONFIG_FILE_PARAM, "ehcache-standalone.xml");
        File configFile = new File(cs.getBlackboardDir(),"config/internal/" + configFileName);

        // The configuration file does not exist in the file system so attempt to load from the jar
        if (!configFile.exists()) {
            // Fallback for when no file is deployed under the Blackboard directory.
            _manager = CacheManager.create(ClassLoader.getSystemResourceAsStream("config/internal/" + configFileName));
        } else { // Load from configuration file
            _manager =  CacheManager.create(configFile.getAbsolutePath());
        }

        // Replication listeners are attached to new caches only when the configuration declares an
        // "RMI" peer provider.
        _distributedCachingEnabled = (null != _manager.getCacheManagerPeerProvider("RMI"));

        // The checker timer starts as soon as the manager exists, so a bad interval property makes
        // construction fail.
        createCheckerTask();
    }

    /**
     * Failures are logged rather than thrown, unlike the two-argument overload, which throws
     * RuntimeException. Settings come from CacheProperties built from the name alone.
     */
    public void addCache(String cacheName) {
        try {
            // Unlocked fast path. The synchronized overload checks the name again under the lock.
            if (null != getCache(cacheName)) 
                return;

            CacheProperties cp = new CacheProperties(cacheName);

            addCache(cacheName, cp);
        } catch (Exception e) {
            LOG.logError("Failed to create cache " + cacheName, e);
        }
    }

    /**
     * Add a new Cache object with the given name and properties.
     * 
     * @param cacheName  Unique name of the cache.
     * @param cp         Encapsulates the cache properties.
     */
    public synchronized void addCache(String cacheName, CacheProperties cp) {
        if (null != getCache(cacheName))
            return;
        try {
            Configuration conf = cp.getCacheProperties();
            // Only the default cache configuration of the supplied Configuration is used; named
            // cache entries in it are ignored.
            final CacheConfiguration cc = conf.getDefaultCacheConfiguration();
            // We need to elevate our privilege for cache creation. BUT
            // ONLY INTERNALLY to this calling method.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                public Object run() throws Exception {
                    Thread t = Thread.currentThread();
                    ClassLoader cl = t.getContextClassLoader();
                    try {
                        // The cache is created with this class's loader as context loader. The
                        // finally block restores the caller's loader even if creation throws, so
                        // the calling thread is left unchanged.
                        t.setContextClassLoader(CacheEhImpl.class.getClassLoader());
                        addCache(cacheName,
                                    cc.getMaxElementsInMemory(),
                                    cc.isDiskPersistent(),
                                    cc.isOverflowToDisk(),
                                    cc.getTimeToIdleSeconds(),
                                    cc.getTimeToLiveSeconds(),
                                    cc.isEternal(),
                                    cc.getDiskExpiryThreadIntervalSeconds(),
                                    cc.getMaxElementsOnDisk(),
                                    cc.getMemoryStoreEvictionPolicy(),
                                    cc.getDiskSpoolBufferSizeMB(),
                                    cp.needsClusterInvalidation(),
                                    cp.getReplicateAsynchronously());
                    } finally {
                        t.setContextClassLoader(cl);
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            // Checked failures from the privileged action surface here as unchecked exceptions.
            throw new RuntimeException("Failed to create cache " + cacheName, e);
        }
    }

    /**
     * Create a new Cache object with the given name and properties and register it with the
     * cache manager.
     */
    private void addCache(String cacheName, int maxElementsInMemory, boolean diskPersistent,
            boolean overflowToDisk, long timeToIdle, long timeToLive, boolean isEternal,
            long diskExpiryThreadSeconds, int maxElementsOnDisk, MemoryStoreEvictionPolicy policy,
            int diskSpoolBufferSizeMB, boolean needsClusterInvalidation, String replicateAsynchronously)
    throws Exception {
        if (null != getCache(cacheName))
            return;

        // No disk store path, listeners or bootstrap loader are given, so any replication listener
        // must be registered below, before the cache is added.
        Cache cacheToAdd =  new Cache(cacheName,
                                        maxElementsInMemory,
                                        policy,
                                        overflowToDisk,
                                        null, // diskStorePath
                                        isEternal,
                                        timeToLive,
                                        timeToIdle,
                                        diskPersistent,
                                        diskExpiryThreadSeconds,
                                        null, // listenerset
                                        null, // bootstrapset
                                        maxElementsOnDisk,
                                        diskSpoolBufferSizeMB);

        // Both conditions are required: the cache must ask for invalidation and an RMI peer
        // provider must exist.
        if (needsClusterInvalidation && _distributedCachingEnabled) {
            // Register a listener for cache-invalidation
            RegisteredEventListeners rel = cacheToAdd.getCacheEventNotificationService();
            Properties properties = new Properties();

            // The cache that experienced the change needs to send the change to the rest of the cache network
            properties.setProperty("replicatePuts", "false");
            properties.setProperty("replicateUpdates", "true");
            properties.setProperty("replicateUpdatesViaCopy", "false");
            properties.setProperty("replicateRemovals", "true");
            properties.setProperty("replicateAsynchronously", replicateAsynchronously);
            // Used only when replicateAsynchronously is "true": changes are batched and sent every
            // 1000 ms.
            properties.setProperty("asynchronousReplicationIntervalMillis", "1000");

            CacheEventListener rmiReplicatorListener = new RMICacheReplicatorFactory().createCacheEventListener(properties);
            rel.registerListener(rmiReplicatorListener);
        }

        // Registered with the manager first, so a failing addCache keeps the cache out of the
        // checker list.
        _manager.addCache(cacheToAdd);
        synchronized (_cacheList) {
            _cacheList.add(cacheToAdd);
        }
    }

    public void removeCache(String cacheName) {
        // The cache is dropped from _cacheList so the checker no longer calls evictExpiredElements on it.
        Cache removed = getCache(cacheName);
        synchronized (_cacheList) {
            _cacheList.remove(removed);
        }
        _manager.removeCache(cacheName);

        try {
            CacheMonitorService monitorService = CacheMonitorServiceFactory.getInstance();
            CacheMonitor monitor = monitorService.getMonitor(cacheName);
            MonitorUtil.closeMonitor(monitor, monitorService);
        } catch (IllegalArgumentException e) {
            LogServiceFactory.getInstance().logDebug("No monitor found", e);
        }
    }

    public void put(String cacheName, String key, Object value) {
        try {
            // An unknown cache name makes getCache return null. The resulting exception is logged
            // and the put is dropped.
            getCache(cacheName).put(new Element(key, value));
        } catch (Exception e) {
            LOG.logError("Unable to add element with key " + key + " to cache " + cacheName, e);
        }
    }

    public Element getElement(String cacheName, String key) {
        try {
            return getCache(cacheName).get(key);
        } catch (Exception e) {
            LOG.logError("Unable to get element with key " + key + " from cache " + cacheName, e);
        }

        return null;
    }

    public Object get(String cacheName, String key) {
        Element element = getElement(cacheName, key);
        // Null means missing, expired, unknown cache or lookup failure; a stored null value looks
        // the same.
        return (element == null) ? null : element.getObjectValue();
    }

    public void flush(String cacheName, String key) {
        try {
            getCache(cacheName).remove(key);
        } catch (Exception e) {
            LOG.logError("Unable to flush element with key " + key + " from cache " + cacheName);
        }
    }

    public void flushAll(String cacheName) {
        try {
            getCache(cacheName).removeAll();
        } catch (Exception e) {
            LOG.logError("Unable to flush all elements from cache " + cacheName);
        }
    }

    public Cache getCache(String cacheName) {
        return _manager.getCache(cacheName);
    }

    public void stopCache() {
        // Tell the peer-listener to shutdown since it'll spawn some threads
        CacheManagerPeerListener peerListener = _manager.getCachePeerListener("RMI");

        if (null != peerListener)
            peerListener.dispose();

        if (null != _timer)
            _timer.cancel();
    }

    private void createCheckerTask(){
        Properties bbprops = ConfigurationServiceFactory.getInstance().getBbProperties();
        String expiryTaskIntervalSeconds = (String)bbprops.get("bbconfig.cache.expirychecker.task.interval");
        // Default when the property is absent. A non-numeric value makes parseInt throw out of the
        // constructor.
        int seconds = 300; // five minutes

        if(null != expiryTaskIntervalSeconds){
            seconds = Integer.parseInt(expiryTaskIntervalSeconds);
        }

        AsyncExpiryCheckerTask checkerTask = new AsyncExpiryCheckerTask(_cacheList);
        // let the timer thread know this is a daemon thread we are spawning off
        Timer timer = new Timer("AsyncExpiryCheckerTask", true);
        _timer = timer;

        // First run after 150000 ms (2.5 minutes), then every seconds*1000 ms, e.g. 300 gives
        // 300000 ms. A value of zero or less makes scheduleAtFixedRate throw
        // IllegalArgumentException.
        timer.scheduleAtFixedRate(checkerTask, 150000L, (seconds * 1000));
    }

    /**
     * A runnable that gets executed on a separate daemon thread to run every X number of seconds
     * in order to flush out all the expired elements in the caches.  This gets created in the 
     * createCheckerTask method.
     */
    public static class AsyncExpiryCheckerTask extends TimerTask {

        /**
         * The same list object as _cacheList, so caches added after scheduling are also checked.
         */
        List<Cache> _checkList = null;

        public AsyncExpiryCheckerTask(List<Cache> cacheList){
            _checkList = cacheList;
        }

        /**
         * The runner method that gets run on an independent thread. At this point, the cache manager
         * should have been initialized and the member, _cacheList filled. For each cache, its purge
         * method is called so that expired elements can be flushed out periodically.
         */
        public void run() {
            // walk through the list of caches
            synchronized (_checkList) {
                for(Cache c : _checkList){
                    // Each cache is handled separately, so one failure does not stop the others in the
                    // pass.
                    try{
                        c.evictExpiredElements();
                    } catch (Exception e){
                        LOG.logError("Unable to evict expired elements in Cache " + c.getName());
                    }
                }
            }
        }

    }

    public Set<String> getCacheNames()
    {
        // A new set each call; changing it does not affect the manager.
        return new HashSet<String>(Arrays.asList(_manager.getCacheNames()));
    }
}
