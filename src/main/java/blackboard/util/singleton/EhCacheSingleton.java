package blackboard.util.singleton;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.persist.cache.CacheEhService;

import java.util.Calendar;

/**
 * This uses the caching service as the locking mechanism for which Tomcat process considers it
 * self the "leader". At any given moment, there can be only one instance of an object being
 * executed, accross all servers who share the caching database. The caching service is preferred
 * over a lock file is that the caching service uses the database which must be shared accross
 * all servers. The lock file is not guarenteed to exist outside of a singular appserver. If you
 * are running multiple nodes of the system, you may want to use the shared database singleton.
 */
public class EhCacheSingleton extends AbstractSingleton
{
  public static final String CACHE_NAME = "singletonCache";
  private final String _cacheKey;
  /**
   * Non-null only between a successful open and the next close or removeLock. It is the same
   * object that is stored in the cache.
   */
  protected SingletonLock _localLock;

  /**
   * Construct a EhCache Singleton check.
   */
  protected EhCacheSingleton(final String cacheKey)
  {
    if (null == cacheKey)
      throw new IllegalArgumentException("Cache key cannot be null");

    _cacheKey = cacheKey;
  }

  /**
   * If true, the singleton has been granted the right to perform the operation
   * to which is has established exclusion. This means your code can perform
   * synchronous execution without the use of synchronized blocks.
   *
   * @return whether this object can be performed synchronously (still valid, it may be
   *         a false "positive" because another process may have recently mailformed the lock.
   */
  public boolean isLockGranted()
  {
    return (null != _localLock && _localLock.isLocked());
  }

  /**
   * True if the interval of executing this operation has expired.
   *
   * @return whether the operation should be executed based upon the expression interval and the
   *         last execution time.
   */
  public boolean isIntervalOk(final int interval)
  {
    // When nothing is held there is no recorded run time, so the interval counts as expired.
    if (null == _localLock)
      return true;

    return _localLock.isIntervalOk(interval);
  }

  /**
   * Sets the singleton in a locked state. If this singleton is already open, true is
   * returned; if the lock is held elsewhere, false is returned.
   *
   * @return whether the singleton has been granted the right
   */
  @Override
  public boolean open()
  {
    // Opening again on an instance that is already open does nothing and still grants the lock.
    if (null != _localLock)
      return true;

    CacheEh cache = getCache();

    SingletonLock lock = (SingletonLock)cache.get(CACHE_NAME, _cacheKey);

    if (null != lock && lock.isLocked())
      return false;

    // An existing unlocked entry is reused, so its stored execution stamp survives into this run.
    if (null == lock)
    {
      //It most definitely is not locked if its null...
      lock = new SingletonLock();
    }

    lock._state = State.Locked;
    cache.put(CACHE_NAME, _cacheKey, lock, true);

    _localLock = lock;
    return true;
  }

  protected CacheEh getCache()
  {
    CacheEh cache = CacheEhService.Factory.getInstance().getCache();

    // Create the singleton cache if it does not exist yet.
    try
    {
      // The cache is created on first use. Its entries are eternal, so lock entries and stamps do
      // not expire out of it.
      if (!cache.exists(CACHE_NAME))
      {
        final CacheProperties cp = getCacheProperties(CACHE_NAME);
        cache.addCache(CACHE_NAME, cp);
      }

      return cache;
    }
    catch (RuntimeException r)
    {
      // Unchecked exceptions are rethrown unchanged. Only checked ones are wrapped.
      throw r;
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Retrieves a generic CacheProperties object.
   *
   * @param cacheName the name of the cache
   * @return                a default set of CacheProperties for this singleton.
   */
  private CacheProperties getCacheProperties(final String cacheName)
  {
    final CacheProperties cp = new CacheProperties(cacheName);
    cp.getCacheProperties().getDefaultCacheConfiguration().setEternal(true);
    return cp;
  }

  /**
   * Close the singleton and unlock it.
   */
  @Override
  public void close()
  {
    if (null == _localLock)
      return;

    // The entry is written back as Unlocked rather than removed, so the next open still sees the
    // last execution time.
    _localLock._state = State.Unlocked;
    getCache().put(CACHE_NAME, _cacheKey, _localLock);

    _localLock = null;
  }

  /**
   * User cannot remove the lock for this singleton if it
   * is still in use (open).
   */
  @Override
  public void removeLock()
  {
    if (null != _localLock && _localLock.isLocked())
      throw new IllegalStateException("Can't remove lockfile when singleton is still open");

    getCache().flush(CACHE_NAME, _cacheKey);

    _localLock = null;
  }

  /**
   * Does nothing unless this instance holds the lock. The new stamp is put back into the cache so
   * other servers see it.
   */
  public void updateExecutionTime(Calendar executionTime)
  {
    if (null == _localLock)
      return;

    _localLock.setExecutionStamp(executionTime);

    getCache().put(CACHE_NAME, _cacheKey, _localLock);
  }

  public Calendar getExecutionStamp()
  {
    // Requires an open singleton. Otherwise _localLock is null and this throws
    // NullPointerException.
    return _localLock.getExecutionStamp();
  }

  /**
   * Singleton lock is a cache entry representing the lock state and the
   * last execution time.
   */
  public class SingletonLock
  {
    private State _state = State.Unlocked;
    private Calendar _executeDateTime;

    public SingletonLock()
    {
    }

    public boolean isLocked()
    {
      return _state == State.Locked;
    }

    public void setState(State state)
    {
      _state = state;
    }

    public void setExecutionStamp(final Calendar cal)
    {
      _executeDateTime = cal;
    }

    public Calendar getExecutionStamp()
    {
      return _executeDateTime;
    }

    /**
     * Determines if the expression interval has expired (i.e., the last execution time plus
     * the interval is now. If the interval has expired, then the method returns {@code true}.
     *
     * @param interval the expression interval, in milliseconds
     * @return {@code true} if the interval has expired, {@code false} otherwise
     */
    public boolean isIntervalOk(final int interval)
    {
      // A task that has never run is always due.
      if (null == _executeDateTime)
        return true;

      // Cloned so that adding the interval does not change the stored stamp.
      final Calendar nextExecuteAt = (Calendar)_executeDateTime.clone();
      // The interval is an int of milliseconds, so the longest it can express is about 24.8 days
      // (Integer.MAX_VALUE ms).
      nextExecuteAt.add(Calendar.MILLISECOND, interval);

      final Calendar now = Calendar.getInstance();

      // compare against right now + 30 seconds
      now.add(Calendar.SECOND, 30);

      // With the 30-second grace, a last run at 12:00:00 and an interval of 3600000 ms make the
      // task due from 12:59:30.
      return (nextExecuteAt.compareTo(now) <= 0);
    }
  }
}
