package blackboard.platform.redis;

/**
 * Turns the keys callers use into the keys stored in Redis and back, so that several
 * installations can share one Redis server.
 */
public interface RedisKeyHandler
{
  public String encode(String key);

  public String decode(String encodedKey);
}
