package blackboard.persist.cache;

import blackboard.persist.CacheEh;
import blackboard.util.memory.PanicRoom;
import blackboard.util.memory.Panicable;

public class CacheEhService {
    /**
     * Hands out the cache service.
     */
    public static class Factory {
        private static final CacheEhService INSTANCE = new CacheEhService();

        public static CacheEhService getInstance() {
            return INSTANCE;
        }
    }

    private static volatile CacheEh CACHE;
    private static boolean IS_INITIALIZING = false;

    public static CacheEh getCache() {
        // Unlocked check. initializeCache checks again under the class lock.
        if (CACHE == null)
            initializeCache();
        return CACHE;
    }

    private static synchronized void initializeCache() {
        if (null == CACHE) {
            // The lock is reentrant, so a call back into getCache from within CacheEh
            // construction on the same thread reaches this point. It is reported as a loop instead
            // of building a second instance.
            if (IS_INITIALIZING)
                throw new RuntimeException("Loop detected during cache initialization");
            IS_INITIALIZING = true;
            // Starts from empty caches, including those defined in the configuration file.
            CACHE = CacheEh.getInstance();
            CACHE.clearAll();
            IS_INITIALIZING = false;
            // On low memory, every cache in the manager is cleared through flushCache.
            PanicRoom.getInstance().registerMemoryPanic(new CachePanicRoom());
        }        
    }

    public static boolean isInitialized() {
        return null != CACHE;
    }

    public static synchronized void flushCache() {
        if (null != CACHE) {
            CACHE.clearAll();
        }
    }

    public static synchronized void shutdown() {
        if (null != CACHE) {
            // CACHE stays set, so getCache keeps returning the same instance after shutdown.
            CACHE.stopCache();
        }
    }

    private static class CachePanicRoom implements Panicable {

        public void cleanupOnLowMemory() {
            flushCache();
        }

    }
}
