package blackboard.platform.authentication.log;

import blackboard.platform.authentication.AuthenticationEvent;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.impl.LogEntry;

/**
 * The LogEntry of an authentication event; the message names the event type, the user name, the
 * provider, the origin address and the event's message.
 */
public class AuthLogEntry extends LogEntry
{
  private final AuthenticationEvent _event;

  public AuthLogEntry(AuthenticationEvent event, BbLocale locale)
  {
    super(event.getEventType() + " username=" + event.getUsername() + " provider="
          + (event.getAuthenticationProviderId() == null ? "" : event.getAuthenticationProviderId().toExternalString())
          + " ip=" + (event.getOriginIp() == null ? "" : event.getOriginIp()) + " "
          + (event.getMessage() == null ? "" : event.getMessage()), locale, null);
    _event = event;
  }

  public AuthenticationEvent getEvent()
  {
    return _event;
  }
}
