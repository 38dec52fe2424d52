package blackboard.platform.monitor.log;

import blackboard.platform.monitor.Monitor;

import java.util.Collection;

/**
 * A monitor that captures log and error messages.
 *
 */
public interface LogMonitor extends Monitor<LogMonitorListener>
{

  /**
   * Returns the name of the log that is monitored.
   *
   * @return A log name - never null.
   */
  public String getLogName();

  /**
   * Returns all the filters that this monitor supports.
   *
   * @return A collection of log monitor event filters - never null.
   */
  public Collection<LogMonitorEventFilter.Type> getSupportedFilters();

}
