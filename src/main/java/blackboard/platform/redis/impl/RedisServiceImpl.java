/*
 * Keeps one pool of Redis connections that startup opens and shutdown destroys, and runs each set,
 * get and delete on it as a single operation. Keys pass through the key handler and are sent as
 * UTF-8 bytes. Values are written in Java serialized form and read back as the caller's class.
 * Every operation calls getPool first, so it throws RedisRuntimeException before startup or after
 * shutdown. Listeners are told before the pool is destroyed.
 */
package blackboard.platform.redis.impl;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.redis.RedisKeyHandler;
import blackboard.platform.redis.RedisRuntimeException;
import blackboard.platform.redis.RedisService;
import blackboard.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.pool.impl.GenericObjectPool;

import redis.clients.jedis.Jedis;

/**
 * Redis service on a {@link JedisPoolBonus}; values are stored in Java serialized form under keys
 * encoded by a {@link RandomPrefixKeyHandler}. The server is named by the bb-config properties
 * bbconfig.redis.host and bbconfig.redis.port.
 */
public class RedisServiceImpl implements RedisService
{
  private static final String DEFAULT_HOST = "localhost";
  private static final int DEFAULT_PORT = 6379;
  private static final int TIMEOUT_MS = 2000;

  private final RedisKeyHandler _keyHandler = new RandomPrefixKeyHandler();
  /**
   * Copy-on-write, so shutdown can iterate while other threads add listeners through the
   * unsynchronized addLifecycleListener.
   */
  private final List<RedisServiceLifecycleListener> _listeners = new CopyOnWriteArrayList<RedisServiceLifecycleListener>();
  /**
   * Volatile so the unsynchronized operations see the pool that startup set or the null that
   * shutdown left.
   */
  private volatile JedisPoolBonus _pool;

  @Override
  public synchronized void startup()
  {
    // A second startup keeps the running pool rather than opening another.
    if (_pool != null)
    {
      return;
    }
    ConfigurationService config = ConfigurationServiceFactory.getInstance();
    String host = config.getBbProperty("bbconfig.redis.host");
    String port = config.getBbProperty("bbconfig.redis.port");
    // An empty or absent property falls back to localhost or 6379. A port that is not a number
    // makes Integer.parseInt throw NumberFormatException, and the field stays null.
    _pool = new JedisPoolBonus(new GenericObjectPool.Config(),
                               StringUtil.isEmpty(host) ? DEFAULT_HOST : host,
                               StringUtil.isEmpty(port) ? DEFAULT_PORT : Integer.parseInt(port),
                               TIMEOUT_MS);
  }

  @Override
  public synchronized void shutdown()
  {
    // Listeners run while the pool still exists. An exception from one stops the loop before the
    // pool is destroyed.
    for (RedisServiceLifecycleListener listener : _listeners)
    {
      listener.beforeShutdown();
    }
    if (_pool != null)
    {
      _pool.destroy();
      // Clearing the field lets a later startup build a new pool.
      _pool = null;
    }
  }

  @Override
  public void addLifecycleListener(RedisServiceLifecycleListener listener)
  {
    _listeners.add(listener);
  }

  @Override
  public boolean set(String key, final Serializable value, final KeyRule rule)
  {
    // Key and value are encoded before the pool is touched, so a serialization failure throws
    // without using a connection.
    final byte[] k = encodeKey(key);
    final byte[] v = serialize(value);
    String reply = getPool().withJedis(new JedisPoolBonus.JedisOperation<String>()
    {
      @Override
      public String execute(Jedis jedis)
      {
        return jedis.set(k, v, toNxxx(rule));
      }
    });
    // Redis answers OK when the set happened and gives a null reply when the NX or XX condition
    // stopped it, so null means false.
    return reply != null;
  }

  @Override
  public boolean set(String key, final Serializable value, final long expiry, final KeyRule rule)
  {
    final byte[] k = encodeKey(key);
    final byte[] v = serialize(value);
    String reply = getPool().withJedis(new JedisPoolBonus.JedisOperation<String>()
    {
      @Override
      public String execute(Jedis jedis)
      {
        // EX makes expiry a count of seconds.
        return jedis.set(k, v, toNxxx(rule), "EX".getBytes(StandardCharsets.UTF_8), expiry);
      }
    });
    return reply != null;
  }

  @Override
  public <T extends Serializable> T get(String key, Class<T> type)
  {
    final byte[] k = encodeKey(key);
    byte[] v = getPool().withJedis(new JedisPoolBonus.JedisOperation<byte[]>()
    {
      @Override
      public byte[] execute(Jedis jedis)
      {
        return jedis.get(k);
      }
    });
    // A missing key returns null without deserializing. A stored value of another class makes
    // type.cast throw ClassCastException.
    return v == null ? null : type.cast(deserialize(v));
  }

  @Override
  public Long del(String key)
  {
    final byte[] k = encodeKey(key);
    return getPool().withJedis(new JedisPoolBonus.JedisOperation<Long>()
    {
      @Override
      public Long execute(Jedis jedis)
      {
        return jedis.del(k);
      }
    });
  }

  private JedisPoolBonus getPool()
  {
    // The field is read once into a local, so a concurrent shutdown can't null it between the
    // check and the return.
    JedisPoolBonus pool = _pool;
    if (pool == null)
    {
      throw new RedisRuntimeException("Redis service is not started");
    }
    return pool;
  }

  private byte[] encodeKey(String key)
  {
    return _keyHandler.encode(key).getBytes(StandardCharsets.UTF_8);
  }

  private static byte[] toNxxx(KeyRule rule)
  {
    // Any rule but IfExists, null included, becomes NX.
    return (rule == KeyRule.IfExists ? "XX" : "NX").getBytes(StandardCharsets.UTF_8);
  }

  private static byte[] serialize(Serializable value)
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(value);
      // Closing flushes the object stream, so toByteArray holds the whole serialized form.
      out.close();
      return bytes.toByteArray();
    }
    catch (IOException e)
    {
      throw new RedisRuntimeException("Unable to serialize value", e);
    }
  }

  private static Object deserialize(byte[] bytes)
  {
    try
    {
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
      try
      {
        return in.readObject();
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException | ClassNotFoundException e)
    {
      throw new RedisRuntimeException("Unable to deserialize value", e);
    }
  }
}
