package blackboard.platform.log.event;

/**
 * A request written to the access log: the path requested and how long the response took.
 */
public class AccessLogEvent extends LogEvent
{
  private final String _path;
  private final long _responseMillis;

  public AccessLogEvent(String path, long responseMillis)
  {
    _path = path;
    _responseMillis = responseMillis;
  }

  public String getPath()
  {
    return _path;
  }

  public long getResponseMillis()
  {
    return _responseMillis;
  }
}
