package blackboard.platform.monitor.db;

import blackboard.platform.monitor.MonitorService;

import java.util.List;

/**
 * A service that provides a monitor for each database connection pool.
 *
 */
public interface ConnectionMonitorService extends MonitorService<ConnectionMonitor>
{

  /**
   * Returns the names of the monitored databases.
   *
   * @return A list of database names - never null.
   */
  public List<String> getDatabaseNames();

  /**
   * Returns the monitor of the given database.
   *
   * @throws IllegalArgumentException If no monitor is available for the database.
   */
  public ConnectionMonitor getMonitor(String databaseName)
      throws IllegalArgumentException;

}
