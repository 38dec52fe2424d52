package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.ConnectionPoolImpl;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for spawning a daemon thread which checks all
 * managed connections once a minute. If a connection is held longer than a
 * certain threshold an error is logged.
 */
public class ConnectionMonitorPool
  extends DelegatingConnectionPool
{

  /**
   * Keys compare connections by identity, so a connection class that overrides equals or hashCode
   * cannot merge or lose entries.
   */
  private static class ConnectionKey
  {

    private final Connection _connection;


    public ConnectionKey(Connection connection)
    {
      _connection = connection;
    }


    public boolean equals(Object o)
    {
      return (o instanceof ConnectionKey) &&
        ((ConnectionKey) o)._connection == _connection;
    }


    public int hashCode()
    {
      // Must agree with the == test in equals.
      return System.identityHashCode(_connection);
    }

  }

  private static class ConnectionInfo
  {

    private final long _timeAcquired;
    private final Exception _stackTrace;


    public ConnectionInfo()
    {
      _timeAcquired = System.currentTimeMillis();
      // This exception is never thrown. It records the acquiring thread's stack, so the long-hold
      // error shows where the connection was taken.
      _stackTrace = new Exception();
      _stackTrace.fillInStackTrace();
    }


    public Throwable getStackTrace()
    {
      return _stackTrace;
    }


    public long getTimeAcquired()
    {
      return _timeAcquired;
    }
  }


  private class Monitor
    implements Runnable
  {

    /**
     * Check every minute for connections held longer than a certain threshold.
     */
    public void run()
    {
      while (!_closed)
      {
        try
        {
          // Sleeping first means the first check runs a minute after init. A close takes effect
          // only once the current sleep ends.
          Thread.sleep(60000);
          Collection<ConnectionInfo> info = null;
          synchronized (_map)
          {
            // Copying under the lock lets the scan and logging run without blocking getConnection
            // or releaseConnection.
            info = new ArrayList<ConnectionInfo>(_map.values());
          }

          long now = System.currentTimeMillis();

          for (ConnectionInfo ci : info)
          {
            long timeHeld = now - ci.getTimeAcquired();
            // Entries are not removed here, so a connection that is still held is reported again
            // each minute.
            if (timeHeld > _maxConnectionTime)
              _log.logError("A connection has been held for longer than " +
                _maxConnectionTime + " ms (" + timeHeld + " ms).",
                ci.getStackTrace());
          }
        } catch (InterruptedException err)
        {
          // An interrupt does not stop the monitor; only _closed ends the loop.
          _log.logDebug(err.getMessage(), err);
        }
      }
    }

  }

  /**
   * The maximum amount of time that a single connection should be held
   * in milliseconds. The default threshold is 5 minutes.
   */
  public static final long DEFAULT_MAX_CONNECTION_TIME = 5 * 60 * 1000;

  private final long _maxConnectionTime;
  private final Map<ConnectionKey, ConnectionInfo> _map =
    new HashMap<ConnectionKey, ConnectionInfo>();
  private final Log _log;
  private Thread _monitorThread;
  /**
   * Volatile so the monitor thread sees the flag set by close.
   */
  private volatile boolean _closed = false;


  public ConnectionMonitorPool(ConnectionPoolImpl pool,
    long maxConnectionTime)
  {
    super(pool);
    _maxConnectionTime = maxConnectionTime;
    _log = LogServiceFactory.getInstance();
  }


  public void init()
    throws InitializationException
  {
    super.init();
    _monitorThread = new Thread(new Monitor(), "Connection Monitor");
    // Daemon so the monitor never keeps the JVM alive.
    _monitorThread.setDaemon(true);
    _monitorThread.start();
  }

  /**
   * The ConnectionMonitorPool collects all acquired and released connections
   * and register them together with the time they were acquired. A separate
   * daemon thread checks these times every minute.
   */
  public Connection getConnection()
    throws ConnectionNotAvailableException
  {
    Connection c = super.getConnection();
    synchronized (_map)
    {
      // Recorded only after the delegate succeeds. Getting the same connection object again
      // replaces its entry and restarts its clock.
      _map.put(new ConnectionKey(c), new ConnectionInfo());
    }
    return c;
  }

  /**
   * The ConnectionMonitorPool collects all acquired and released connections
   * and register them together with the time they were acquired. A separate
   * daemon thread checks these times every minute.
   */
  public void releaseConnection(Connection c)
  {
    super.releaseConnection(c);
    synchronized (_map)
    {
      _map.remove(new ConnectionKey(c));
    }
  }

  /**
   * The ConnectionMonitorPool also signals the daemon thread to stop.
   */
  public void close()
  {
    super.close();
    _closed = true;
  }
}
