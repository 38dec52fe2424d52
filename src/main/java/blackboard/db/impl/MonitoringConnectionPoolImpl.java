/*
 * Decorates another pool so that every acquisition and release is reported to a connection
 * monitor, together with the connection count read after the wrapped pool has acted. `close` shuts
 * the wrapped pool first and then closes the monitor through the monitor service.
 */
package blackboard.db.impl;

import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.ConnectionPoolImpl;
import blackboard.platform.monitor.db.ConnectionMonitorServiceFactory;
import blackboard.platform.monitor.db.impl.ConnectionMonitorImpl;
import blackboard.platform.monitor.impl.MonitorUtil;

import java.sql.Connection;

/**
 * ConnectionPoolImpl that monitors its connections.  This uses the Decorator pattern
 * to report connection acquisition and release to a monitor.
 * @see ConnectionPoolImpl
 */
public class MonitoringConnectionPoolImpl
  extends DelegatingConnectionPool
{

  private final ConnectionMonitorImpl _monitor;

  public MonitoringConnectionPoolImpl(ConnectionPoolImpl delegate,
                                      ConnectionMonitorImpl monitor)
  {
    super(delegate);
    _monitor = monitor;
  }

  @Override
  public void close()
  {
    super.close();
    MonitorUtil.closeMonitor(_monitor, ConnectionMonitorServiceFactory.getInstance());
  }

  @Override
  public Connection getConnection()
    throws ConnectionNotAvailableException
  {
    // The monitor is told only after the delegate returns, so a get that throws is never reported,
    // and the count it sees already includes this connection.
    Connection c = super.getConnection();
    _monitor.handleConnectionAcquired(getConnectionCount());
    return c;
  }

  @Override
  public void releaseConnection(Connection c)
  {
    // The reported count is taken after the delegate's release, so it already excludes this
    // connection.
    super.releaseConnection(c);
    _monitor.handleConnectionReleased(getConnectionCount());
  }
}
