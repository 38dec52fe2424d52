package blackboard.platform.user.event;

import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Represents a user-initiated event in the system. Any data that needs to be bundled up into one object to
 * be included in a UserEvent listener will be added to this class.
 */
@Deprecated
public class UserEvent
{
  /**
   * Plain holder filled through setters with no checks, so any field may be null. The Calendar is
   * stored and returned as the same instance, never copied.
   */
  private Id _userId;
  private String _username;
  private Calendar _eventTime;
  private String _sessionId;

  public String getSessionId()
  {
    return _sessionId;
  }

  public void setSessionId(String sessionId)
  {
    _sessionId = sessionId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public String getUsername()
  {
    return _username;
  }

  public void setUsername(String username)
  {
    this._username = username;
  }

  public Calendar getEventTime()
  {
    return _eventTime;
  }

  public void setEventTime(Calendar eventTime)
  {
    _eventTime = eventTime;
  }
}
