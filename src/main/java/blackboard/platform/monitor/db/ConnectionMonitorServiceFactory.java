/*
 * Holds one ConnectionMonitorService, created when the class is initialized, and returns that same
 * instance to every caller.
 */
package blackboard.platform.monitor.db;

import blackboard.platform.monitor.db.impl.ConnectionMonitorServiceImpl;

/**
 * Hands out the one connection monitor service.
 *
 */
public class ConnectionMonitorServiceFactory
{
  private static final ConnectionMonitorService _instance = new ConnectionMonitorServiceImpl();

  public static ConnectionMonitorService getInstance()
  {
    return _instance;
  }
}
