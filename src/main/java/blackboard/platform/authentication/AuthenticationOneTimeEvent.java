/*
 * Authentication event that also carries the one-time login ticket involved, for listeners
 * handling ticket-based entries; all other fields come from the parent event.
 */
package blackboard.platform.authentication;

import blackboard.persist.Id;
import blackboard.platform.session.BbSession;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class AuthenticationOneTimeEvent extends AuthenticationEvent
{
  private String _oneTimeTicket;
  
  public AuthenticationOneTimeEvent(EventType eventType, Date timestamp, String username, String message, Id authenticationProviderId, BbSession session, String ticket)
  {
    // Delegates with a null request, so the network fields start null as in the parent's
    // request-less constructor.
    this(eventType, timestamp, username, message, authenticationProviderId, session, null, ticket);
  }

  public AuthenticationOneTimeEvent(EventType eventType, Date timestamp, String username, String message, Id authenticationProviderId, BbSession session, HttpServletRequest request, String ticket)
  {
    super(eventType, timestamp, username, message, authenticationProviderId, session, request);
    _oneTimeTicket = ticket;
  }

  public String getOneTimeTicket()
  {
    return _oneTimeTicket;
  }


}
