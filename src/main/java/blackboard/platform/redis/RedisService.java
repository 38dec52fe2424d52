package blackboard.platform.redis;

import java.io.Serializable;

/**
 * Stores serializable values under string keys in Redis.
 */
public interface RedisService
{
  /**
   * Condition under which a set takes place.
   */
  public static enum KeyRule
  {
    /** Set only if the key does not exist yet. */
    IfNotExists,
    /** Set only if the key exists already. */
    IfExists
  }

  /**
   * Told when the service is about to stop.
   */
  public interface RedisServiceLifecycleListener
  {
    public void beforeShutdown();
  }

  public void startup();

  public void shutdown();

  public void addLifecycleListener(RedisServiceLifecycleListener listener);

  /**
   * @return true if the value was set, false if the rule kept it from being set.
   */
  public boolean set(String key, Serializable value, KeyRule rule);

  /**
   * Sets the value with a time to live.
   *
   * @param expiry Seconds until the key expires.
   * @return true if the value was set, false if the rule kept it from being set.
   */
  public boolean set(String key, Serializable value, long expiry, KeyRule rule);

  /**
   * @return The value, or null if there is none under the key.
   */
  public <T extends Serializable> T get(String key, Class<T> type);

  /**
   * @return The number of keys removed.
   */
  public Long del(String key);
}
