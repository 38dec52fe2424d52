/*
 * Lazily registers each named cache with the shared CacheEh on the first getCache call, then
 * returns that shared instance for subclasses to read and write through.
 */
package blackboard.persist.cache;

import blackboard.persist.CacheEh;

/**
 * 
 * A cache wrapper
 * 
 *
 */
public abstract class SimpleCache
{
    
    private final String[]      _cacheNames;
    private       boolean       _initialized;

    protected SimpleCache(String ... cacheNames)
    {
        _cacheNames = cacheNames;
    }

    protected CacheEh getCache()
    {
        CacheEh cache = CacheEhService.getCache();

        if (!_initialized)
        {
            for(String cacheName : _cacheNames) {
                // addCache returns early for a name that already exists, so registering the same
                // name twice does nothing.
                cache.addCache(cacheName);
            }
            
            _initialized = true;
        }

        return cache;
    }

}
