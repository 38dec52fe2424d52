package blackboard.platform.monitor.log;

import blackboard.platform.monitor.MonitorService;

import java.util.List;

/**
 * A service that is responsible for providing log monitors.
 *
 */
public interface LogMonitorService extends MonitorService<LogMonitor>
{

  /**
   * Returns a list of logs that have a LogMonitor available for them.
   *
   * @return A list of log names - never null.
   */
  public List<String> getSupportedLogNames();

  /**
   * Returns a monitor for the given log name.
   *
   * @param logName Log name.
   * @return Monitor for the given log name - never null.
   * @throws IllegalArgumentException If no monitor is available for the log.
   */
  public LogMonitor getMonitor(String logName)
      throws IllegalArgumentException;
}
