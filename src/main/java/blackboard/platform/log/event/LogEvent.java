package blackboard.platform.log.event;

/**
 * Something written to a log, passed to the {@link LogEventListener}s.
 */
public class LogEvent
{
  private final long _timestamp = System.currentTimeMillis();

  /**
   * @return When the event was created, in milliseconds since the epoch.
   */
  public long getTimestamp()
  {
    return _timestamp;
  }
}
