/*
 * A Jedis connection pool that tracks whether Redis looks reachable and exposes that as a flag
 * through isAvailable. A connection error from getResource, or a broken connection returned while
 * the flag is set followed by a failed ping, clears the flag. While the flag is clear, each
 * getResource or isAvailable call may ping the server, at most once per fallback window, and sets
 * the flag again on a "PONG" reply. Borrowing is not refused while the flag is clear. withJedis
 * wraps the borrow, the operation and the return into one call.
 */
package blackboard.platform.redis.impl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.redis.RedisRuntimeException;
import blackboard.util.StringUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import org.apache.commons.pool.impl.GenericObjectPool;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class JedisPoolBonus extends JedisPool
{
    /**
     * Milliseconds, because it is compared against differences of System.currentTimeMillis().
     */
    private static final String DEFAULT_AVAILABILITY_FALLBACK_MS = "5000";

    private final String _host;
    private final int _port;
    /**
     * Volatile because it is read and written outside the monitor (getResource, isAvailable, the
     * outer checks).
     */
    private volatile boolean _redisAvailable = true;
    private final int _availabilityFallback;
    /**
     * Time of the last ping or disable. Starting at 0 means the first recheck after a failure may
     * ping at once.
     */
    private Long _lastAvailabilityCheck = 0L;
    /**
     * Serialises the ping-and-flip decisions so that two threads do not both ping and flip the
     * flag.
     */
    private Object _lastAvailabilityCheckMonitor = new Object();

    /**
     * Constructs a new connection pool.
     *
     * @param poolConfig connection pool configuration
     * @param host The host address of redis
     * @param timeout connection timeout
     */
    public JedisPoolBonus(GenericObjectPool.Config poolConfig, String host, int port, int timeout)
    {
        this(poolConfig, host, port, timeout, null);
    }

    /**
     * Constructs a new connection pool.
     *
     * @param poolConfig connection pool configuration
     * @param host The host address of redis
     * @param timeout connection timeout
     * @param password password
     */
    public JedisPoolBonus(GenericObjectPool.Config poolConfig, String host, int port, int timeout, String password)
    {
        super(poolConfig, host, port, timeout, password);
        _host = host;
        _port = port;
        // A non-numeric property value makes Integer.valueOf throw NumberFormatException, so
        // construction fails.
        String availabilityFallback = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.redis.connection.availability.fallback");
        if(StringUtil.isEmpty(availabilityFallback))
        {
          availabilityFallback = DEFAULT_AVAILABILITY_FALLBACK_MS;
        }
        _availabilityFallback = Integer.valueOf(availabilityFallback);
    }

    public int getPort() {
      return _port;
    }

    public String getHost() {
      return _host;
    }

    /**
     * Super method with availability check wrapper
     */
    @Override
    public Jedis getResource() throws JedisConnectionException
    {
        // This only gives the pool a chance to re-enable the flag. The borrow below happens
        // whether or not Redis is marked available.
        checkRedisAvailability();
        try
        {
            return getResourceInternal();
        }
        catch (JedisConnectionException e)
        {
            // The timestamp is not updated here, so if the window has already passed, the next
            // availability check pings straight away.
            _redisAvailable = false;
            throw e;
        }
    }

    /**
     * Checks the Redis connection availability state
     *
     * @return true if the connection can be used
     */
    public boolean isAvailable()
    {
        checkRedisAvailability();
        return _redisAvailable;
    }

    /**
     * Pings the Redis server
     *
     * @return true if the connection is alive
     */
    public boolean ping()
    {
        // Stamped before the attempt, so a failed ping also starts a new fallback window.
        _lastAvailabilityCheck = System.currentTimeMillis();
        Jedis jedis = null;
        try
        {
            // Uses the internal borrow so that a failing ping does not go through getResource and
            // clear the flag itself.
            jedis = getResourceInternal();
            return jedis.ping().equals("PONG");
        }
        catch(Exception ex)
        {
            return false;
        }
        finally
        {
            if(jedis != null)
            {
                super.returnResource(jedis);
            }
        }
    }

    /**
     * Calls super method and can disable redis operations
     */
    @Override
    public void returnBrokenResource(Jedis jedis)
    {
        if(jedis != null)
        {
            super.returnBrokenResource(jedis);
        }

        // Double-checked: the outer test avoids locking when the pool is already disabled, and the
        // inner test stops a second waiting thread from pinging again.
        if(_redisAvailable)
        {
            synchronized (_lastAvailabilityCheckMonitor)
            {
                if(_redisAvailable && !ping())
                {
                    LogServiceFactory.getInstance().logError("REDIS: Broken connections have been returned to the pool and shard pings" +
                            " have failed. Disabling Redis operations");
                    _redisAvailable = false;
                    // Restamps after the ping, so the fallback window counts from the moment the
                    // pool was disabled.
                    _lastAvailabilityCheck = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Calls super method to return the resource to the pool if not null
     */
    @Override
    public void returnResource(Jedis jedis)
    {
        if(jedis != null)
        {
            super.returnResource(jedis);
        }
    }

    private void checkRedisAvailability()
    {
        if(!_redisAvailable)
        {
            synchronized (_lastAvailabilityCheckMonitor)
            {
                // Short-circuit order means a ping happens only if the pool is still disabled and
                // the window has passed. For example, with fallback 5000 and the last check at
                // t=10000, a call at t=14000 skips the ping and a call at t=15001 pings.
                if(!_redisAvailable && shouldCheckAvailability() && ping())
                {
                    LogServiceFactory.getInstance().logError("REDIS: Shard operations are succeeding. Enabling Redis operations");
                    _redisAvailable = true;
                }
            }
        }
    }

    private boolean shouldCheckAvailability()
    {
        // Strict comparison: a gap exactly equal to the fallback value does not yet trigger a
        // recheck.
        return (System.currentTimeMillis() - _lastAvailabilityCheck) > _availabilityFallback;
    }

    private Jedis getResourceInternal() throws JedisConnectionException
    {
      try
      {
         // doPrivileged makes the pool's connection creation run with this class's permissions
         // instead of the caller's when a security manager is active.
         return AccessController.doPrivileged(new PrivilegedExceptionAction<Jedis>()
         {
            @Override
            public Jedis run()
            {
                return JedisPoolBonus.super.getResource();
            }
         });
      }
      catch (PrivilegedActionException e)
      {
         throw new JedisConnectionException(e);
      }
    }


    /**
     * Only JedisConnectionException marks the connection as broken. Any other exception from the
     * operation propagates, and the connection goes back to the pool as healthy. If the borrow
     * itself fails, jedis stays null, so returnBrokenResource skips the return but may still ping.
     */
    public <T> T withJedis(JedisOperation<T> operation) throws RedisRuntimeException
    {
      Jedis jedis = null;
      boolean connectionBroken = false;
      try
      {
        jedis = getResource();
        return operation.execute(jedis);
      }
      catch (JedisConnectionException e)
      {
        connectionBroken = true;
        throw new RedisRuntimeException(e);
      }
      finally
      {
        if (connectionBroken)
        {
          returnBrokenResource(jedis);
        }
        else
        {
          returnResource(jedis);
        }

      }
    }


    /**
     * Callback run with a borrowed connection. It must not return or close the connection itself,
     * because withJedis does that.
     */
    public interface JedisOperation<T>
    {

      T execute(Jedis jedis);

    }

}
