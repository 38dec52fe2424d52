package blackboard.platform.monitor.db.impl;

import blackboard.platform.monitor.MonitorEvent;
import blackboard.platform.monitor.MonitorListener;
import blackboard.platform.monitor.db.ConnectionMonitor;
import blackboard.platform.monitor.db.ConnectionMonitorServiceFactory;
import blackboard.platform.monitor.impl.AbstractMonitor;
import blackboard.platform.monitor.impl.MonitorUtil;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Monitors the connection pool of one database: the connections in use and the SQL executed on
 * them. The monitor registers itself with the connection monitor service when it is made.
 *
 */
public class ConnectionMonitorImpl
extends AbstractMonitor<MonitorEvent<ConnectionMonitor>, MonitorListener>
    implements ConnectionMonitor
{
  private volatile int _connectionCount;
  private final int _minConnections;
  private final int _maxConnections;
  private final String _host;
  private final String _instance;
  private final String _databaseName;
  private final String _user;
  private final AtomicLong _sqlCount = new AtomicLong();
  private final AtomicLong _sqlErrorCount = new AtomicLong();
  private final AtomicLong _sqlTime = new AtomicLong();

  public ConnectionMonitorImpl(int connectionCount, int minConnections, int maxConnections,
                               String host, String instance, String databaseName, String user)
  {
    _connectionCount = connectionCount;
    _minConnections = minConnections;
    _maxConnections = maxConnections;
    _host = host;
    _instance = instance;
    _databaseName = databaseName;
    _user = user;
    MonitorUtil.initMonitor(this, ConnectionMonitorServiceFactory.getInstance());
  }

  public String getDatabaseName()
  {
    return _databaseName;
  }

  public int getConnectionUsage()
  {
    return _connectionCount;
  }

  /**
   * @param connectionCount Connections of the pool in use after this one was handed out.
   */
  public void handleConnectionAcquired(int connectionCount)
  {
    _connectionCount = connectionCount;
  }

  /**
   * @param connectionCount Connections of the pool in use after this one came back.
   */
  public void handleConnectionReleased(int connectionCount)
  {
    _connectionCount = connectionCount;
  }

  /**
   * Counts a statement execution and the time it took.
   *
   * @param err The error it ended in, or null.
   */
  public void handleSQLExecuted(String sql, long elapsed, SQLException err)
  {
    _sqlCount.incrementAndGet();
    _sqlTime.addAndGet(elapsed);
    if (err != null)
    {
      _sqlErrorCount.incrementAndGet();
    }
  }

  @Override
  public String getThreadPrefix()
  {
    return super.getThreadPrefix() + " (" + _databaseName + ")";
  }

  /**
   * A plain monitor listener declares no callback, so no event is passed on.
   */
  @Override
  public void fireEvent(MonitorEvent<ConnectionMonitor> e, MonitorListener l)
  {
  }
}
