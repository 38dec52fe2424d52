package blackboard.platform.log.event;

/**
 * JMX view of the server's request response time.
 */
public interface RequestResponseTimeMBean
{
  /**
   * @return The average response time of the requests of the last minutes, in milliseconds.
   */
  public long getAverageResponseTime();
}
