package blackboard.platform.nautilus.internal;

/**
 * An event type of a notification source, e.g. an event of the discussion board.
 */
public class NautilusEventType
{
  private final String _sourceType;
  private final String _eventType;

  public NautilusEventType( String sourceType, String eventType )
  {
    _sourceType = sourceType;
    _eventType = eventType;
  }

  public String getSourceType()
  {
    return _sourceType;
  }

  public String getEventType()
  {
    return _eventType;
  }
}
