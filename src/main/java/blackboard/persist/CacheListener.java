package blackboard.persist;

/**
 * A CacheListener allows a subscribing class to refresh a group of cached
 * entries. The entries to watch are identified by one or more tokens.
 */
public interface CacheListener {
    
    /**
     * Extension point names under which listeners are registered.
     */
    public final static String VI_EXTENSION_POINT = "blackboard.platform.viCacheListener";
    public final static String ADMIN_EXTENSION_POINT = "blackboard.platform.adminCacheListener";
    
    
    /**
     * Returns the names of the cache entries to watch.  A cache entry can
     * be any string value.
     * @return array of entries to watch
     */
    public String[] getTokens();
    
    /**
     * Refreshes the subscriber's grouping of cached objects for the given token.
     * @param wildcard The name of the token that is really present in the cache
     */
    public void refresh(String wildcard) throws PersistenceException;
    
    /**
     * Returns a name that identifies the listener
     * @return the listener name
     */
    public String getName();

}
