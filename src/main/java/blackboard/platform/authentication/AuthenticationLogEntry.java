/*
 * Persistent row of the authentication provider log, mapped by annotations onto the
 * auth_provider_log table, with length limits declared on the setters for validation. Besides
 * plain accessors it builds display text. getFormattedDate renders the log date in the current
 * locale, and getAuthProviderDisplayName loads the provider by id. getLogMessageDisplay assembles
 * a multi-line report from the fields, the provider's handler, and whether more than one app
 * server is registered.
 */
package blackboard.platform.authentication;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.registry.SystemConfigRegistryDbLoader;
import blackboard.platform.authentication.impl.AuthenticationProviderDisplayUtils;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.validation.constraints.Length;
import blackboard.util.StringUtil;

import java.util.Calendar;

/**
 * Model class for an authentication provider log entry.
 */
@Table(value="auth_provider_log")
public class AuthenticationLogEntry extends AbstractIdentifiable
{
  /**
   * Type token identifying this entity to the persistence layer.
   */
  public static final DataType DATA_TYPE = new DataType(AuthenticationLogEntry.class);

  public static final int MAX_APPSERVER_LENGTH = 255;

  public static final int MAX_DESTSERVER_LENGTH = 255;

  public static final int MAX_IPADDRESS_LENGTH = 255;

  public static final int MAX_USERAGENT_LENGTH = 1024;

  public static final int MAX_USERNAME_LENGTH = 255;

  @Column(value = "log_date")
  private Calendar _logDate;

  @Column(value="auth_provider_pk1")
  @RefersTo(AuthenticationProvider.class)
  private Id _authProviderId;

  @Column(value="ip_address", multiByte=true)
  private String _ipAddress;

  @Column(value="user_agent", multiByte=true)
  private String _userAgent;

  @Column(value="dest_server", multiByte=true)
  private String _destinationServer;

  @Column(value="event_type")
  private EventType _eventType;

  @Column(value="log_message", multiByte=true)
  private String _logMessage;

  @Column(value="appserver_id", multiByte=true)
  private String _appserverId;

  @Column(value="username", multiByte=true)
  private String _username;

  public Calendar getLogDate()
  {
    return _logDate;
  }

  public void setLogDate(Calendar logDate)
  {
    _logDate = logDate;
  }

  public Id getAuthProviderId()
  {
    return _authProviderId;
  }

  public void setAuthProviderId(Id authProviderId)
  {
    _authProviderId = authProviderId;
  }

  public String getIpAddress()
  {
    return _ipAddress;
  }

  /**
   * The address is stored as given; the annotation only declares the limit for validation.
   */
  @Length(max = 255, message = "authentication.log.entry.ipaddress.length", bundle = "auth_provider")
  public void setIpAddress(String ipAddress)
  {
    _ipAddress = ipAddress;
  }

  public String getUserAgent()
  {
    return _userAgent;
  }

  @Length(max = 1024, message = "authentication.log.entry.useragent.length", bundle = "auth_provider")
  public void setUserAgent(String userAgent)
  {
    // Cut to at most 1024 characters before storing, so a 1500-character agent string is shortened
    // to 1024 and fits the @Length limit.
    _userAgent = StringUtil.truncate(userAgent, MAX_USERAGENT_LENGTH);
  }

  public String getDestinationServer()
  {
    return _destinationServer;
  }

  @Length(max = 255, message = "authentication.log.entry.destserver.length", bundle = "auth_provider")
  public void setDestinationServer(String destinationServer)
  {
    _destinationServer = destinationServer;
  }

  public EventType getEventType()
  {
    return _eventType;
  }

  public void setEventType(EventType eventType)
  {
    _eventType = eventType;
  }

  public String getLogMessage()
  {
    return _logMessage;
  }

  public void setLogMessage(String logMessage)
  {
    _logMessage = logMessage;
  }

  @Length(max = 255, message = "authentication.log.entry.appserver.length", bundle = "auth_provider")
  public void setAppserverId(String appserverId)
  {
    _appserverId = appserverId;
  }

  public String getAppserverId()
  {
    return _appserverId;
  }

  @Length(max = 255, message = "authentication.log.entry.username.length", bundle = "auth_provider")
  public void setUsername(String username)
  {
    _username = username;
  }

  public String getUsername()
  {
    return _username;
  }

  /**
   * Return the date formatted in the user's locale.
   *
   * @return the date formatted in the user's locale
   */
  public String getFormattedDate()
  {
    // Requires _logDate to be set; the date uses the medium style and the time the full style of
    // the current locale.
    return LocaleManagerFactory.getInstance().getLocale().formatDateTime(_logDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.FULL);
  }

  public String getAuthProviderDisplayName()
  {
    // Stays null when no provider id is recorded, and the display utility then receives null.
    AuthenticationProvider ap = null;
    if (_authProviderId != null)
    {
      ap = AuthenticationProviderManagerEx.Factory.getInstance().loadAuthenticationProvider(_authProviderId);
    }

    return AuthenticationProviderDisplayUtils.getAuthProviderDisplayName(ap);
  }

  /**
   * Builds the report with one labelled line per field; null fields appear as the text null
   * because StringBuilder.append renders null that way.
   */
  public String getLogMessageDisplay()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("Message Data\n************");
    sb.append("\nEvent: ").append(EventType.getDisplayName(_eventType));
    sb.append("\nEvent Subtype: ").append(EventType.getSubTypeDisplayName(_eventType));
    sb.append("\nUsername: ").append(_username);
    sb.append("\nIP Address: ").append(_ipAddress);
    sb.append("\nDate: ").append(getFormattedDate());
    sb.append("\nProvider Name: ").append(getAuthProviderDisplayName());
    if (_authProviderId != null)
    {
      // Loads the provider again by id to reach its handler; a provider without an extension id
      // yields a null handler, so the handler lines are skipped.
      AuthenticationProvider ap = AuthenticationProviderManagerEx.Factory.getInstance().loadAuthenticationProvider(_authProviderId);

      AuthenticationProviderHandler handler = ap.getHandler();
      if (null != handler)
      {
        sb.append("\nHandler Class: ").append(handler.getClass().getName());
        sb.append("\nHandler Type: ").append(handler.getExtensionId());
      }
    }
    try
    {
      // if something other than a single server, include the appserver ID.
      if (SystemConfigRegistryDbLoader.Default.getInstance().loadAll().size() > 1)
      {
        sb.append("\nAppserver Id: ").append(_appserverId);
      }
    }
    catch (Exception e)
    {
      sb.append("Error while retrieving appserver id.");
      // The failure is logged with its cause while the report continues with the remaining fields.
      LogServiceFactory.getInstance().logError("Error while retrieving appserver id.", e);
    }

    // only care about destination server for Login events
    if (_eventType == EventType.Login)
    {
      sb.append("\nDestination Server: ").append(_destinationServer);
    }

    // Unlike the destination server, the user agent is shown for every event type.
    sb.append("\nUser Agent: ").append(_userAgent);
    // The raw log message follows the separator unchanged.
    sb.append("\n************\nLog Message:\n");
    sb.append(_logMessage);
    return sb.toString();
  }
}
