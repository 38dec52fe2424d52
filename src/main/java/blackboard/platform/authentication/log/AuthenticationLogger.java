package blackboard.platform.authentication.log;

import blackboard.base.InitializationException;
import blackboard.platform.authentication.AuthenticationEvent;
import blackboard.platform.authentication.impl.AuthenticationLogSinkImpl;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.log.impl.QueuedLogger;
import blackboard.util.BbSystemWrapper;
import blackboard.util.PropertiesReader;

import java.util.Properties;

/**
 * The authentication log: each event becomes an AuthLogEntry, which AuthenticationLogSinkImpl
 * writes to logs/authentication-log.txt and, for the configured event types, to the database.
 */
public class AuthenticationLogger extends QueuedLogger
{
  public static final String LOG_FILE = "logs/authentication-log.txt";

  public AuthenticationLogger(PropertiesReader logDefProps, BbLocale locale) throws InitializationException
  {
    super("authenticationLogger", new AuthenticationLogSinkImpl(), logDefProps,
          ConfigurationServiceFactory.getInstance(), locale);
    open();
  }

  public void logAuthenticationEvent(AuthenticationEvent event)
  {
    AuthLogEntry entry = new AuthLogEntry(event, LocaleManagerFactory.getInstance().getLocale());
    // Entries logged after close go to standard output, marked "(log closed)".
    if (isOpen())
    {
      addEntry(entry);
    }
    else
    {
      BbSystemWrapper.println(entry.toString() + " (log closed)");
    }
  }

  public static final class Factory
  {
    private static AuthenticationLogger _instance;

    /**
     * Built on first use; if it cannot be built, the error is logged and the next call tries again.
     */
    public static synchronized AuthenticationLogger getInstance()
    {
      if (_instance == null)
      {
        Properties p = new Properties();
        p.setProperty("logFile", LOG_FILE);
        p.setProperty("copyToConsole", String.valueOf(false));
        try
        {
          _instance = new AuthenticationLogger(new PropertiesReader(p), LocaleManagerFactory.getInstance().getLocale());
        }
        catch (InitializationException e)
        {
          LogServiceFactory.getInstance().logError("Failed to initialize the authentication log", e);
          throw new RuntimeException(e);
        }
      }
      return _instance;
    }
  }
}
