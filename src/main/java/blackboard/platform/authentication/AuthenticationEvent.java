/*
 * Record of one authentication occurrence handed to listeners, carrying the event type, time,
 * username, message, provider id and session. When a servlet request is given, the destination
 * server name, client address and User-Agent header are copied from it at construction. The app
 * server host name is always read from configuration. These four network fields stay settable, so
 * callers can fill or correct them after construction.
 */
package blackboard.platform.authentication;

import blackboard.persist.Id;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.session.BbSession;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class AuthenticationEvent
{
  private final EventType _eventType;
  private final Date _timestamp;
  private final String _username;
  private final String _message;
  private final Id _authenticationProviderId;
  private final BbSession _session;
  private final HttpServletRequest _request;
  private String _destServer;
  private String _originIp;
  private String _userAgent;
  private String _appserverId;

  public AuthenticationEvent(EventType eventType, Date timestamp, String username, String message, Id authenticationProviderId, BbSession session)
  {
    // Passes a null request, so destination server, origin IP and user agent start as null unless
    // set later.
    this(eventType, timestamp, username, message, authenticationProviderId, session, null);
  }

  public AuthenticationEvent(EventType eventType, Date timestamp, String username, String message, Id authenticationProviderId, BbSession session, HttpServletRequest request)
  {
    _eventType = eventType;
    _timestamp = timestamp;
    _username = username;
    _message = message;
    _authenticationProviderId = authenticationProviderId;
    _session = session;
    _request = request;
    if (request != null)
    {
      _destServer = request.getServerName();
      _originIp = request.getRemoteAddr();
      // Header names are case-insensitive in the servlet API, so this finds the standard
      // User-Agent header.
      _userAgent = request.getHeader("USER-AGENT");
    }
    // Runs even without a request, so every event records which app server produced it.
    _appserverId = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.appserver.fullhostname");
  }

  public EventType getEventType()
  {
    return _eventType;
  }

  public Date getTimestamp()
  {
    return _timestamp;
  }

  public String getUsername()
  {
    return _username;
  }

  public String getMessage()
  {
    return _message;
  }

  public Id getAuthenticationProviderId()
  {
    return _authenticationProviderId;
  }

  public BbSession getSession()
  {
    return _session;
  }

  public HttpServletRequest getRequest()
  {
    return _request;
  }

  public void setDestServer(String destServer)
  {
    _destServer = destServer;
  }

  public String getDestServer()
  {
    return _destServer;
  }

  public void setOriginIp(String originIp)
  {
    _originIp = originIp;
  }

  public String getOriginIp()
  {
    return _originIp;
  }

  public void setUserAgent(String userAgent)
  {
    _userAgent = userAgent;
  }

  public String getUserAgent()
  {
    return _userAgent;
  }

  public void setAppserverId(String appserverId)
  {
    _appserverId = appserverId;
  }

  public String getAppserverId()
  {
    return _appserverId;
  }
}
