package blackboard.platform.monitor.log;

import blackboard.platform.monitor.MonitorListener;

/**
 * Listens for events on the log monitor.
 *
 */
public interface LogMonitorListener extends MonitorListener  
{

  /**
   * Called when an error message has been logged.
   *
   * @param event An event containing the error - never null.
   */
  public void errorLogged(LogMonitorEvent event);

  /**
   * Called when a non-error message has been logged.
   *
   * @param event An event containing the message - never null.
   */
  public void messageLogged(LogMonitorEvent event);

}
