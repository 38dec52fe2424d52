package blackboard.platform.log.event;

/**
 * Receives log events; listeners are registered on an extension point.
 */
public interface LogEventListener
{
  /**
   * @return true if the listener consumed the event, so that later listeners do not receive it.
   */
  public boolean onLogEvent(LogEvent event);
}
