package blackboard.platform.log;

import blackboard.platform.log.event.LogEvent;

/**
 * Passes log events on to the log event listeners.
 */
public interface LogUpdaterManager
{
  /**
   * Hands the event to each listener in turn, until one consumes it.
   */
  public void fireLogEvent(LogEvent event);
}
