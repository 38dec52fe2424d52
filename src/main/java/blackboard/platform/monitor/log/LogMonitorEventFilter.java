package blackboard.platform.monitor.log;

import blackboard.platform.monitor.MonitorEventFilter;

/**
 * Filters a {@link LogMonitorEvent}.  For example, one filter could
 * throw out messages that is not of a certain severity, another looks for a
 * certain string in the log messages.
 *
 */
public interface LogMonitorEventFilter extends MonitorEventFilter<LogMonitorEvent>
{

  /**
   * Filter kinds a monitor may advertise through getSupportedFilters().
   */
  public static enum Type
  {
    Regex, Thread, User, Verbosity
  }

  public final static long ALL_THREADS = -1;
  public final static long CURRENT_SESSION = 0;

}
