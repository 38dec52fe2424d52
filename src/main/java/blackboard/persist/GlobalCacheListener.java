package blackboard.persist;

/**
 * Equivalent of {@link CacheListener}, for operating against global cache listeners.
 */
public interface GlobalCacheListener extends CacheListener
  {
  // interface has no new API
  }
