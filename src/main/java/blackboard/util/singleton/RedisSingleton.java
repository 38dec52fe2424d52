package blackboard.util.singleton;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.discovery.PeerDiscoveryManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.redis.RedisRuntimeException;
import blackboard.platform.redis.RedisService;
import blackboard.platform.redis.RedisServiceFactory;
import blackboard.util.CalendarUtil;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Suppliers;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/**
 * An implementation of the ISingleton interface that uses Redis lock keys.
 */
@SuppressWarnings("try")
public class RedisSingleton extends AbstractSingleton implements AutoCloseable
{
  /**
   * The info key starts with the lock prefix too, so a match on LOCK_ENTRY_KEY_PREFIX finds both
   * entries for a key.
   */
  public static final String LOCK_ENTRY_KEY_PREFIX = "singletonLock||";
  public static final String LOCK_INFO_ENTRY_KEY_PREFIX = LOCK_ENTRY_KEY_PREFIX + "info||";

  /**
   * The default time in which a lock will be automatically
   * expired in case someone fails to close a lock (e.g., the memory
   * of the closing process was wiped out).
   */
  @VisibleForTesting
  static final long DEFAULT_EXPIRY = 7200L; // 2 hours

  /**
   * Atomic flag set once the Redis service begins shutting down.
   */
  @VisibleForTesting
  static final AtomicBoolean STOPPING = new AtomicBoolean(false);

  /**
   * Read from bb-config once per JVM, on the first construction without an explicit expiry.
   */
  private static final Supplier<Long> CONFIGURED_EXPIRY = Suppliers.memoize(() -> getConfiguredExpiry());

  /**
   * The minimum interval that a lock's timestamp must be updated.
   */
  private static final long MIN_ACTIVITY_INTERVAL = TimeUnit.MINUTES.toMillis(1L);

  /**
   * Frequency that the monitoring thread will look for locks that need to be updated.
   * This is equal to the shortest interval for a lock-update refresh.
   */
  private static final long MONITOR_FREQUENCY = TimeUnit.MINUTES.toMillis(1L);

  /**
   * Executor service responsible for automatically updating locks to keep them alive while
   * they are held by a process that is actively using them.
   */
  private static final ScheduledExecutorService LOCK_MONITOR = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r);
    t.setName(RedisSingleton.class.getSimpleName() + ":lock_monitor");
    // Daemon thread, so the monitor never keeps the JVM alive.
    t.setDaemon(true);
    return t;
  });

  /**
   * Lazy initialized on first singleton use.
   */
  private static final Supplier<Set<RedisSingleton>> ACTIVE_LOCKS = Suppliers.memoize(() -> {
    // The first access, from open(), close() or shutdown, registers the shutdown listener and
    // starts the monitor with no initial delay. The concurrent set lets the monitor iterate while
    // other threads add or remove locks.
    RedisServiceFactory.getInstance().addLifecycleListener(new RedisSingletonServiceListener());
    LOCK_MONITOR.scheduleWithFixedDelay(new LockMonitor(), 0L, MONITOR_FREQUENCY, TimeUnit.MILLISECONDS);
    return Collections.newSetFromMap(new ConcurrentHashMap<RedisSingleton, Boolean>());
  });

  private static final String DEBUG_TIMESTAMP_FORMAT = "yyyy-MMM-dd HH:mm:ss:SSS";

  /**
   * Key used as the resource to be locked in Redis.
   */
  private final String _lockKey;

  /**
   * Key holding information of the lock owner.
   */
  private final String _lockInfoKey;
  private final long _expiry;
  private final long _activityInterval;
  private RedisService _redisService;
  private volatile LockEntry _lock;
  private LockInfoEntry _lockInfo;

  /**
   * Creates a singleton with the given key
   *
   * @param key The key of the singleton lock
   */
  protected RedisSingleton(String key)
  {
    this(null, key, null);
  }

  /**
   * Creates a singleton with the given key
   * 
   * @param redisService the Redis service to use; when null, the default service is used
   * @param key the key of the singleton lock
   * @param expiry the number of seconds a lock should remain held before being considered released; when null, a default value is used
   */
  @VisibleForTesting
  RedisSingleton(RedisService redisService, String key, Long expiry)
  {
    super(key);
    // Expiry is in seconds and becomes the Redis TTL of the lock key.
    _expiry = (expiry == null ? CONFIGURED_EXPIRY.get() : expiry.longValue());
    _redisService = (redisService == null ? RedisServiceFactory.getInstance() : redisService);
    _lockKey = LOCK_ENTRY_KEY_PREFIX + _key;
    _lockInfoKey = LOCK_INFO_ENTRY_KEY_PREFIX + _key;
    // Example: 7200 s gives 60000 + (7200 / 900 = 8) * 60000 = 540000 ms between lock refreshes.
    _activityInterval = getActivityInterval(_expiry);
  }

  /**
   * Open the lock
   *
   * @see ISingleton#open()
   */
  @Override
  public synchronized boolean open()
  {
    // Prevent re-opening lock
    if (_lock != null)
    {
      // open() is idempotent. A second call returns true without touching Redis.
      return true;
    }

    // Do not grant new locks once the service is shutting down
    if (STOPPING.get())
    {
      return false;
    }

    LockEntry lock = new LockEntry();
    // IfNotExists makes acquisition atomic across nodes, because only one set succeeds. The TTL
    // lets the key lapse after _expiry seconds if its holder dies without closing it.
    boolean result = _redisService.set(_lockKey, lock, _expiry, RedisService.KeyRule.IfNotExists);

    if (result)
    {
      // Must be set before loadLockInfo, which asserts the lock is held.
      _lock = lock;

      try
      {
        loadLockInfo(true);
        ACTIVE_LOCKS.get().add(this);
      }
      catch (Exception e)
      {
        // If something goes wrong, close our lock so we don't hold it and return false
        LogServiceFactory.getInstance().logError(getLockMessage("failure acquiring lock"), e);
        result = false;
        close();
      }
    }

    return result;
  }

  /**
   * Close the lock
   *
   * @see ISingleton#close()
   */
  @Override
  public synchronized void close()
  {
    try
    {
      if (_lock != null)
      {
        // Refuses to delete a key whose timestamp differs from ours, since another node may have
        // taken it after expiry. A delete count other than 1 also fails.
        assertLockSanctity();
        if (_redisService.del(_lockKey) != 1L)
        {
          throw new IllegalStateException(getLockMessage("lock close failed"));
        }
      }
    }
    finally
    {
      // Local state is cleared even when the checks above throw, so this instance never goes on
      // believing it holds the lock.
      ACTIVE_LOCKS.get().remove(this);
      _lock = null;
      _lockInfo = null;
    }
  }

  /**
   * Is the lock granted
   * 
   * @see ISingleton#isLockGranted()
   */
  @Override
  public synchronized boolean isLockGranted()
  {
    return _lock != null;
  }

  /**
   * Returns whether the given interval has passed since the last recorded execution. The lock must be open.
   *
   * @see ISingleton#isIntervalOk(int)
   */
  @Override
  public synchronized boolean isIntervalOk(int interval)
  {
    // Requires an open lock. It also fails if the info entry in Redis no longer matches the cached
    // one.
    assertLockInfoSanctity();
    long lastExecuted = _lockInfo.getLastExecutionMilliSec();
    return isIntervalOk(interval, lastExecuted);
  }

  /**
   * Remove the lock. Can only be used for recovery purposes if the lock is stuck. Exercise extreme caution
   * if calling this method.
   * 
   * @throws IllegalStateException if the lock is currently open or if the lock entry still exists in Redis.
   */
  @Override
  public synchronized void removeLock()
  {
    if (_lock != null)
    {
      throw new IllegalStateException(getLockMessage("cannot remove lock when it is still open"));
    }
    // Only the info entry is ever deleted here. The lock key must already be gone, through expiry
    // or close().
    if (_redisService.get(_lockKey, LockEntry.class) != null)
    {
      LockInfoEntry lockInfo = _redisService.get(_lockInfoKey, LockInfoEntry.class);
      String msg;

      if (lockInfo == null)
      {
        msg = getLockMessage("cannot remove lock that is held by another process");
      }
      else
      {
        msg = getLockMessage("cannot remove lock that is held by %s", lockInfo.getLockOwnerNodeId());
      }

      throw new IllegalStateException(msg);
    }

    // Do best effort to delete the info entry, too
    _redisService.del(_lockInfoKey);
  }

  /**
   * Update the execution timestamp of a given cron job with the execution time passed,
   * or reset the execution timestamp to 0
   *
   * @see ISingleton#updateExecutionTime(Calendar)
   */
  @Override
  public synchronized void updateExecutionTime(Calendar executionTime)
  {
    assertLockInfoSanctity();
    // A null time stores 0, which getExecutionStamp() reports as null.
    _lockInfo.setLastExecutionMilliSec(executionTime == null ? 0L : executionTime.getTimeInMillis());
    runRedisSet(() -> _redisService.set(_lockInfoKey, _lockInfo, RedisService.KeyRule.IfExists), "failed updating lock-info to set execution time");
  }

  /**
   * Get the last run execution timestamp of a given job.
   *
   * @see ISingleton#getExecutionStamp()
   */
  @Override
  public synchronized Calendar getExecutionStamp()
  {
    // Works without holding the lock. The entry read from Redis stays cached in _lockInfo until
    // close() clears it.
    if (_lockInfo == null)
    {
      loadLockInfo(false);
    }

    Calendar result;

    if (_lockInfo == null)
    {
      result = null;
    }
    else
    {
      long lastExecuted = _lockInfo.getLastExecutionMilliSec();

      // 0 means no execution has been recorded.
      if (lastExecuted == 0L)
      {
        result = null;
      }
      else
      {
        result = Calendar.getInstance();
        result.setTimeInMillis(lastExecuted);
      }
    }

    return result;
  }

  /**
   * Update the lock's timestamp to prevent it from expiring as long as the lock is held.
   */
  @VisibleForTesting
  protected synchronized void updateLockTimestamp()
  {
    // Fails if the Redis timestamp differs from ours, meaning the key expired and was taken by
    // another holder.
    assertLockSanctity();
    // Only update the key if enough time has elapsed since the last update.  This prevents needless network traffic.
    long currentTime = System.currentTimeMillis();
    // Example: with a 540000 ms interval and the monitor running every minute, the key is
    // rewritten about every 10 minutes. That is well inside a 7200 s TTL.
    if (currentTime - _lock._lastLockUpdate > _activityInterval)
    {
      LockEntry lock = new LockEntry();
      lock.setLastLockUpdate(currentTime);
      // We know if IfExists fails then we've lost the lock
      runRedisSet(() -> _redisService.set(_lockKey, lock, _expiry, RedisService.KeyRule.IfExists), "error updating lock");
      // A best effort to keep timestamp in sync with lock
      _lock = lock;
    }
  }

  /**
   * Loads the lock info for this lock.  If the lock info does not exist for this key in the
   * database then create it.
   *
   * @param forLockOpen - true if we are loading lock info for a lock open.
   */
  @SuppressFBWarnings(value = "IS2_INCONSISTENT_SYNC", justification = "Verified to be correct: this private method is only called from synchronized methods")
  private void loadLockInfo(boolean forLockOpen)
  {
    // When not opening, this only reads, and _lockInfo may stay null.
    _lockInfo = _redisService.get(_lockInfoKey, LockInfoEntry.class);

    if (forLockOpen)
    {
      assertLocked("cannot create or update info entry without acquiring lock");
      if (_lockInfo == null)
      {
        _lockInfo = new LockInfoEntry();
        // If another node creates the entry first, this set fails and open() returns false.
        runRedisSet(() -> _redisService.set(_lockInfoKey, _lockInfo, RedisService.KeyRule.IfNotExists), "error creating lock-info");
      }
      else
      {
        // Take ownership of the existing info entry
        _lockInfo.setLockOwnerNodeId(PeerDiscoveryManagerFactory.getInstance().getNodeId());
        runRedisSet(() -> _redisService.set(_lockInfoKey, _lockInfo, RedisService.KeyRule.IfExists), "error updating lock-info");
      }
    }
  }

  private void assertLocked(String msg)
  {
    if (_lock == null)
    {
      throw new IllegalStateException(getLockMessage(msg));
    }
  }

  private void assertLockSanctity()
  {
    assertLocked("lock must be open");

    // Every check of an open lock costs a Redis read.
    LockEntry lock = _redisService.get(_lockKey, LockEntry.class);

    if (lock == null)
    {
      throw new IllegalStateException(getLockMessage("lock does not exist in Redis"));
    }
    else if (_lock.getLastLockUpdate() != lock.getLastLockUpdate())
    {
      throw new IllegalStateException(getLockMessage("lock updated illegally (expected=%d, actual=%d)",
          _lock.getLastLockUpdate(), lock.getLastLockUpdate()));
    }
  }

  private void assertLockInfoSanctity()
  {
    assertLocked("lock must be open");

    if (_lockInfo == null)
    {
      throw new IllegalStateException(getLockMessage("lock-info should have been initialized when locked"));
    }

    LockInfoEntry lockInfo = _redisService.get(_lockInfoKey, LockInfoEntry.class);

    if (lockInfo == null)
    {
      throw new IllegalStateException(getLockMessage("lock-info does not exist in Redis"));
    }
    else if (_lockInfo.getLastExecutionMilliSec() != lockInfo.getLastExecutionMilliSec())
    {
      throw new IllegalStateException(getLockMessage("lock-info timestamp was modified (expected=%d, actual=%d)",
          _lockInfo.getLastExecutionMilliSec(), lockInfo.getLastExecutionMilliSec()));
    }
    else if (!_lockInfo.getLockOwnerNodeId().equals(lockInfo.getLockOwnerNodeId()))
    {
      throw new IllegalStateException(getLockMessage("lock-info nodeOwner identity was modified (expected=%s, actual=%s)",
          _lockInfo.getLockOwnerNodeId(), lockInfo.getLockOwnerNodeId()));
    }
  }

  private void runRedisSet(RedisSetOperation op, String msg)
  {
    // A false result from any set becomes a RedisRuntimeException.
    if (op.execute() == false)
    {
      throw new RedisRuntimeException(getLockMessage(msg));
    }
  }

  /**
   * Get the lock timeout (in seconds) per the bb-config setting.  A missing or invalid value in the bb-config file
   * will default to the DEFAULT_EXPIRY value; an invalid value also logs an error.
   * 
   * @return the lock expiry time (in seconds)
   */
  static final long getConfiguredExpiry()
  {
    String peerTimeout = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.peer.discovery.timeout.dead", null);
    long expiry;

    // The value is in seconds. Example: "900" gives 900, while "abc" logs an error and gives 7200.
    // Any parsable long is used as is, including zero or negative values.
    if (StringUtil.isEmpty(peerTimeout))
    {
      expiry = DEFAULT_EXPIRY;
    }
    else
    {
      try
      {
        expiry = Long.parseLong(peerTimeout);
      }
      catch (NumberFormatException e)
      {
        String msg = String.format("%s: invalid value '%s' in bb-config", "bbconfig.peer.discovery.timeout.dead", peerTimeout);
        LogServiceFactory.getInstance().logError(msg, e);
        expiry = DEFAULT_EXPIRY;
      }
    }

    return expiry;
  }

  /**
   * Determine the longest interval of activity for a lock based on the given lock expiry time (in seconds).
   * The longer the lock expiry, the longer the interval.
   * 
   * @param expiry the lock expiry time (in seconds)
   * @return the longest activity interval in milliseconds
   */
  static final long getActivityInterval(long expiry)
  {
    long interval = MIN_ACTIVITY_INTERVAL;

    // Expiries under 900 s get the one-minute minimum. Example: 1800 s gives 60000 + 2 * 60000 =
    // 180000 ms.
    if (expiry >= 900)
    {
      interval += ((expiry / 900) * MIN_ACTIVITY_INTERVAL);
    }

    return interval;
  }

  /**
   * Serializable entry stored in Redis about the lock that is associated to what resource.
   */
  public static final class LockInfoEntry implements Serializable
  {
    private static final long serialVersionUID = 8090161590352710116L;

    private long _lastExecutionMilliSec; // Last execution timestamp stored as milliseconds, serializable for Redis
    /**
     * A new entry is owned by the node that creates it.
     */
    private String _lockOwnerNodeId = PeerDiscoveryManagerFactory.getInstance().getNodeId(); // ID of the node that owns the lock

    /**
     * Get the lockOwner's Node-ID.
     *
     * @return The lockOwner's Node-ID.
     */
    public String getLockOwnerNodeId()
    {
      return _lockOwnerNodeId;
    }

    /**
     * Set the lockOwnerNode-ID.
     *
     * @param lockOwnerNodeId The lockOwnerNodeId.
     */
    public void setLockOwnerNodeId(String lockOwnerNodeId)
    {
      this._lockOwnerNodeId = lockOwnerNodeId;
    }

    /**
     * Gets the execution timestamp stored as milli seconds in Redis
     *
     * @return Last Execution time stamp in Millis seconds
     */
    public long getLastExecutionMilliSec()
    {
      return _lastExecutionMilliSec;
    }

    /**
     * Sets the execution timestamp in Millis Second stored in Redis
     *
     * @param lastExecutionMilliSec Last execution timestamp
     */
    public void setLastExecutionMilliSec(long lastExecutionMilliSec)
    {
      this._lastExecutionMilliSec = lastExecutionMilliSec;
    }

    /**
     * Get the last execution time stamp as a string if one has been assigned; null if not assigned.
     * 
     * @return the last execution time stamp as a string
     */
    public String getLastExecutionTimestampAsString()
    {
      String timestamp;

      if (_lastExecutionMilliSec == 0L)
      {
        timestamp = null;
      }
      else
      {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(_lastExecutionMilliSec);
        timestamp = CalendarUtil.calendarToString(time, RedisSingleton.DEBUG_TIMESTAMP_FORMAT);
      }

      return timestamp;
    }
  }

  /**
   * Serializable content stored in Redis
   */
  public static final class LockEntry implements Serializable
  {
    private static final long serialVersionUID = -2792645899177274054L;

    private long _lastLockUpdate;

    public LockEntry()
    {
      // This creation time is the value assertLockSanctity compares against the copy in Redis.
      _lastLockUpdate = System.currentTimeMillis();
    }

    /**
     * Gets the last lock update timestamp in milliseconds.
     * 
     * @return the last lock update timestamp in milliseconds
     */
    public long getLastLockUpdate()
    {
      return _lastLockUpdate;
    }

    /**
     * Sets the last lock update timestamp in milliseconds.
     * 
     * @param lastLockUpdate the last lock update timestamp in milliseconds
     */
    public void setLastLockUpdate(long lastLockUpdate)
    {
      _lastLockUpdate = lastLockUpdate;
    }

    /**
     * Get the last lock update as a string.
     * 
     * @return the last lock update as a string
     */
    public String getLastLockUpdateAsString()
    {
      Calendar time = Calendar.getInstance();
      time.setTimeInMillis(_lastLockUpdate);
      return CalendarUtil.calendarToString(time, RedisSingleton.DEBUG_TIMESTAMP_FORMAT);
    }
  }

  /**
   * Lets runRedisSet turn a false result from each set into an exception.
   */
  private interface RedisSetOperation
  {
    public boolean execute();
  }

  /**
   * Listens for when the Redis service goes down in order to perform specific local shutdown features.
   */
  @VisibleForTesting
  static final class RedisSingletonServiceListener implements RedisService.RedisServiceLifecycleListener
  {
    @Override
    public void beforeShutdown()
    {
      // Set first, so open() refuses new locks while the existing ones are being closed.
      STOPPING.set(true);
      // Stops the monitor so it does not refresh locks that are being closed.
      LOCK_MONITOR.shutdownNow();

      // Close all active locks on a best-effort basis, ignoring failures
      for (Iterator<RedisSingleton> locks = ACTIVE_LOCKS.get().iterator(); locks.hasNext();)
      {
        try
        {
          RedisSingleton lock = locks.next();
          // Removed through the iterator before closing. close() removes it again, which is
          // harmless on this concurrent set.
          locks.remove();
          lock.close();
        }
        catch (Exception ex)
        {
        }
      }
    }
  }

  /**
   * Updates locks held by this node that need to have their timestamps updated to prevent them from expiring.
   */
  @VisibleForTesting
  static final class LockMonitor implements Runnable
  {
    @Override
    public void run()
    {
      // Nothing may escape run(). An uncaught throwable would cancel all later scheduled runs, and
      // held locks would then expire.
      try
      {
        ACTIVE_LOCKS.get().forEach(rs -> {
          try
          {
            // The lock can be closed between this check and the update. The update then throws,
            // and that is logged below.
            if (rs.isLockGranted())
            {
              rs.updateLockTimestamp();
            }
          }
          catch (Throwable t)
          {
            ExceptionUtil.checkForThreadDeath(t);
            LogServiceFactory.getInstance().logRecurringError(rs.getLockMessage("error updating lock to keep it alive"), t);
          }
        });
      }
      catch (Throwable t)
      {
        ExceptionUtil.checkForThreadDeath(t);
        LogServiceFactory.getInstance().logRecurringError("Error processing active locks", t);
      }
    }
  }
}
