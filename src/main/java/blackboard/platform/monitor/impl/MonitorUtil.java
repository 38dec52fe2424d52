package blackboard.platform.monitor.impl;

import blackboard.platform.monitor.Monitor;
import blackboard.platform.monitor.MonitorService;

/**
 * Registers monitors with their service and takes them out again.
 *
 */
public class MonitorUtil
{
  /**
   * Makes the monitor available through the service.
   */
  public static <M extends Monitor> void initMonitor(M monitor, MonitorService<? super M> service)
  {
    if (monitor != null && service != null)
    {
      service.registerMonitor(monitor);
    }
  }

  /**
   * Takes the monitor out of the service and drops its listeners.
   */
  public static <M extends Monitor> void closeMonitor(M monitor, MonitorService<? super M> service)
  {
    if (monitor == null)
    {
      return;
    }
    if (service != null)
    {
      service.unregisterMonitor(monitor);
    }
    if (monitor instanceof AbstractMonitor)
    {
      ((AbstractMonitor<?, ?>) monitor).getMonitorSupport().removeAllListeners();
    }
  }
}
