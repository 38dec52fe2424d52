package blackboard.platform.monitor.db;

import blackboard.platform.monitor.Monitor;
import blackboard.platform.monitor.MonitorListener;

/**
 * Monitors the connection pool of one database.
 *
 */
public interface ConnectionMonitor extends Monitor<MonitorListener>
{

  public String getDatabaseName();

  /**
   * Number of connections of the pool in use.
   */
  public int getConnectionUsage();

}
