package blackboard.platform.authentication.impl;

import blackboard.base.InitializationException;
import blackboard.platform.authentication.AuthenticationLogEntry;
import blackboard.platform.authentication.AuthenticationLogManager;
import blackboard.platform.authentication.log.AuthLogEntry;
import blackboard.platform.log.impl.FileLogSinkImpl;
import blackboard.platform.log.impl.LogEntry;
import blackboard.util.StringUtil;

import java.util.Calendar;

/**
 * A file log sink that also saves selected authentication events as database rows through
 * AuthenticationLogManager.
 */
public class AuthenticationLogSinkImpl extends FileLogSinkImpl
{
  /**
   * Call the parent class to perform the file operation but also
   * do a database insert if so configured.
   * @param logEntry
   */
  protected void write(LogEntry logEntry)
  {
    // Cast the log entry to our object type.
    AuthLogEntry ale = (AuthLogEntry)logEntry;
    
    // Check to see if we should track this to the database
    if(AuthenticationConfigProperties.logEvent(ale.getEvent().getEventType()))
    {
      // Only event types enabled in the config get a database row. The file write below happens
      // for every entry.
      AuthenticationLogEntry entry = new AuthenticationLogEntry();
      entry.setAuthProviderId(ale.getEvent().getAuthenticationProviderId());
      // The stored date is when the sink writes the entry, not when the event was raised.
      entry.setLogDate(Calendar.getInstance());
      entry.setEventType(ale.getEvent().getEventType());
      entry.setLogMessage(ale.toString());
      
      // Server, IP and user agent are set only when the event carries a request; otherwise they
      // stay unset.
      if(ale.getEvent().getRequest() != null)
      {
        // Lengths are capped at 255 characters, or 1024 for the user agent.
        entry.setDestinationServer(StringUtil.truncateStringReplaceEnd(ale.getEvent().getDestServer(), 255));
        entry.setIpAddress(StringUtil.truncateStringReplaceEnd(ale.getEvent().getOriginIp(), 255));
        entry.setUserAgent(StringUtil.truncateStringReplaceEnd(ale.getEvent().getUserAgent(), 1024));
      }
      
      entry.setAppserverId(StringUtil.truncateStringReplaceEnd(ale.getEvent().getAppserverId(), 255));
      entry.setUsername(StringUtil.truncateStringReplaceEnd(ale.getEvent().getUsername(), 255));
      
      // Save the log entry
      AuthenticationLogManager logMgr = AuthenticationLogManager.Factory.getInstance();
      // The database save comes before the file write, so an exception here keeps the entry out of
      // the file as well.
      logMgr.save(entry);
    }
    
    // Let the original log entry be written
    super.write(logEntry);
  }
  
  /**
   * Initialize the class and make sure the logging thread is a daemon thread.
   * @see blackboard.platform.log.impl.FileLogSinkImpl#initialize()
   */
  public void initialize() throws InitializationException
  {
    // Let the parent class do its initialize first
    super.initialize();
  
    // Now, make sure the thread is running as a daemon
    _thread.setDaemon(true);
  }
}
