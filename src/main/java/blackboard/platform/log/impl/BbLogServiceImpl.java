package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.util.PropertiesReader;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * Implementation of the Log service. It also acts as a Log that delegates to the default log.
 *
 * @see blackboard.platform.log.LogService
 */
public class BbLogServiceImpl implements LogService, Log
{
  /**
   * Default constructor
   */
  public BbLogServiceImpl()
  {
    _threadLog = new ThreadLocal<>();
  }

  /**
   * Initializes the logger
   *
   * @param configService A ConfigurationService object that is providing fragments to configure this combination of
   *                      logs
   */
  public void serviceInit(ConfigurationService configService) throws InitializationException
  {
    // The map is rebuilt on each init. Hashtable rejects null keys and values, so every log name
    // must be non-null.
    _logs = new Hashtable<>();

    PropertiesReader reader = new PropertiesReader(configService.getBbProperties());
    // Each key of this match is used as a log name, and that log's full definition is then read
    // under the name. A log is registered only if it defines a logFile property.
    PropertiesReader logList = reader.listMatches("blackboard.service.log.param.logdef.*.logFile", true);

    Enumeration<?> logDefs = logList.keys();
    while (logDefs.hasMoreElements())
    {
      String nextLogName = (String) logDefs.nextElement();
      PropertiesReader nextLogDef = reader.listMatches("blackboard.service.log.param.logdef." + nextLogName + ".*", true);
      registerLog(nextLogName, nextLogDef, configService, null);
    }

    // now, make sure the default log is set right:
    String defaultLogName = reader.getProperty("blackboard.service.log.param.defaultLog");
    // The default log must be one of the logs just registered. An unknown name ends in the
    // exception below.
    _defaultLog = defaultLogName == null ? null : _logs.get(defaultLogName);

    if (_defaultLog == null)
    {
      throw new InitializationException("Error in services config file.  No default log defined for log service.");
    }
  }

  /* read the log def and set up the log */
  private void registerLog(String logName, PropertiesReader logDef, ConfigurationService configService, BbLocale locale)
  throws blackboard.base.InitializationException
  {
    String sinkClass = logDef.getProperty("sinkClass");
    LogSink sink = null;
    try
    {
      // The sink class needs a public no-argument constructor and must implement LogSink. Any
      // failure here, including a missing sinkClass, becomes an InitializationException.
      sink = (LogSink) Class.forName(sinkClass).newInstance();
    }
    catch (Exception e)
    {
      throw new InitializationException("Error creating log sink for class: " + sinkClass, e);
    }

    // Wrapper order: the QueuedLogger is innermost. RollableLogger wraps it only when
    // canLogFileBeRenamed is absent or true, and MonitoringLogger is always outermost. The
    // outermost object is the one stored and opened.
    QueuedLogger logger = new QueuedLogger(logName, sink, logDef, configService, locale);

    FlushableLog log = logger;
    if (logDef.getBooleanProperty(FileLogSinkImpl.CAN_LOGFILE_BE_RENAMED, true))
    {
      log = new RollableLogger(logger);
    }
    log = new MonitoringLogger(log);

    // The log is stored before open() runs, and a name already in the map is replaced.
    _logs.put(logName, log);
    log.open();
  }

  /**
   * Get the interface associated with this service -- LogService
   *
   * @return the interface associated with this service
   */
  public Class<?> getServiceInterface()
  {
    return LogService.class;
  }

  /**
   * Shuts down the log service
   */
  public void serviceShutdown()
  {
    // registerLog stores only FlushableLog instances, so every registered log is closed here. A
    // log given only through setDefaultLog is not in the map and is not closed.
    Collection<Log> s = _logs.values();
    for (Log next : s)
    {
      if (next instanceof FlushableLog)
        ((FlushableLog) next).close();
    }
  }

  public void serviceStartup()
  {

  }

  public void setDefaultLog(Log defaultLog)
  {
    _defaultLog = defaultLog;
  }

  /**
   * A null argument clears the override. Otherwise the override stays on this thread until it is
   * cleared, including when a pooled thread is reused.
   */
  public void setDefaultThreadLog(Log defaultLog)
  {
    if (null == defaultLog)
    {
      _threadLog.remove();
    }
    else
    {
      _threadLog.set(defaultLog);
    }
  }

  /**
   * The per-thread override wins over the shared default, so on threads that set one, every Log
   * method below goes to the override.
   */
  public Log getDefaultLog()
  {
    Log threadOverride = _threadLog.get();

    if (null == threadOverride)
    {
      return _defaultLog;
    }
    else
    {
      return threadOverride;
    }
  }

  /**
   * Returns null for a name that was never registered.
   */
  public Log getConfiguredLog(String logName)
  {
    return _logs.get(logName);
  }

  public void defineNewFileLog(String logName, String logFilePath, LogService.Verbosity verbosity, boolean copyToConsole)
  throws BbServiceException
  {
    defineNewFileLog(logName, logFilePath, verbosity, null, copyToConsole);
  }

  public void defineNewFileLog(String logName, String logFilePath, LogService.Verbosity verbosity, BbLocale locale,
                               boolean copyToConsole) throws BbServiceException
  {
    defineNewFileLog(logName, logFilePath, verbosity, locale, copyToConsole, true); // by default, logFile can be renamed.
  }

  /**
   * Builds the same properties a configured log definition carries and registers them through the
   * same path. A later call with the same name replaces the earlier entry.
   */
  public void defineNewFileLog(String logName, String logFilePath, LogService.Verbosity verbosity, BbLocale locale,
                               boolean copyToConsole, boolean canLogFileBeRenamed) throws BbServiceException
  {
    PropertiesReader logDef = new PropertiesReader();
    logDef.setProperty(FileLogSinkImpl.LOG_FILE, logFilePath);
    logDef.setProperty("verbosity", verbosity.toExternalString());
    logDef.setProperty("copyToConsole", copyToConsole ? "true" : "false");
    logDef.setProperty("sinkClass", FileLogSinkImpl.class.getName());
    logDef.setProperty(FileLogSinkImpl.CAN_LOGFILE_BE_RENAMED, canLogFileBeRenamed ? "true" : "false");

    try
    {
      registerLog(logName, logDef, ConfigurationServiceFactory.getInstance(), locale);
    }
    catch (InitializationException ex)
    {
      // Init failures are rethrown as BbServiceException, the checked type this method declares.
      throw new BbServiceException(ex);
    }
  }

  /* Log interface methods */

  /**
   * Get the name of the log in use.
   *
   * @return the name use to identify and manage this log.
   */
  public String getLogName()
  {
    return getDefaultLog().getLogName();
  }

  /**
   * Returns the full file path of the log in use.
   *
   * @return the full file name of the log
   */
  public String getLogFileName()
  {
    return getDefaultLog().getLogFileName();
  }

  /**
   * Set the Verbosity for the log.
   * <p>
   *
   * @param verbosity Level that will determine when messages are not output to the log. A Verbosity of OFF will ensure
   *                  that this log is not written to.
   */
  public void setVerbosityLevel(LogService.Verbosity verbosity)
  {
    // Changes the verbosity of whichever log getDefaultLog picks, which may be this thread's
    // override rather than the shared default.
    getDefaultLog().setVerbosityLevel(verbosity);
  }

  public LogService.Verbosity getVerbosityLevel()
  {
    return getDefaultLog().getVerbosityLevel();
  }

  /**
   * Log the message, using the specified verbosity.
   *
   * @param message   The message to be logged.
   * @param verbosity the verbosity to use
   */
  public void log(String message, LogService.Verbosity verbosity)
  {
    getDefaultLog().log(message, verbosity);
  }

  /**
   * Log the message and stack trace for the error, using the specified verbosity.
   *
   * @param message   The message to be logged.
   * @param error     The error for which to print stack trace.
   * @param verbosity the verbosity to use
   */
  public void log(String message, Throwable error, LogService.Verbosity verbosity)
  {
    getDefaultLog().log(message, error, verbosity);
  }

  public void logFatal(String message)
  {
    getDefaultLog().logFatal(message);
  }

  public void logFatal(String message, Throwable error)
  {
    getDefaultLog().logFatal(message, error);
  }

  public void logAudit(String message)
  {
    getDefaultLog().logAudit(message);
  }

  public void logAudit(String message, Throwable error)
  {
    getDefaultLog().logAudit(message, error);
  }

  public void logError(String message)
  {
    getDefaultLog().logError(message);
  }

  public void logError(String message, Throwable error)
  {
    getDefaultLog().logError(message, error);
  }

  public void logWarning(String message)
  {
    getDefaultLog().logWarning(message);
  }

  public void logWarning(String message, Throwable error)
  {
    getDefaultLog().logWarning(message, error);
  }

  public void logInfo(String message)
  {
    getDefaultLog().logInfo(message);
  }

  public void logInfo(String message, Throwable error)
  {
    getDefaultLog().logInfo(message, error);
  }

  public void logDebug(String message)
  {
    getDefaultLog().logDebug(message);
  }

  public void logDebug(String message, Throwable error)
  {
    getDefaultLog().logDebug(message, error);
  }

  public void logSqlWarnings(String message, java.sql.SQLWarning errors)
  throws java.sql.SQLException
  {
    getDefaultLog().logSqlWarnings(message, errors);
  }

  public void logSqlWarnings(java.sql.ResultSet results)
  throws java.sql.SQLException
  {
    getDefaultLog().logSqlWarnings(results);
  }

  public void logSqlWarnings(java.sql.Connection con)
  throws java.sql.SQLException
  {
    getDefaultLog().logSqlWarnings(con);
  }

  public void logSqlWarnings(java.sql.Connection con,
                             java.sql.Statement stmt,
                             java.sql.ResultSet results)
  throws java.sql.SQLException
  {
    getDefaultLog().logSqlWarnings(con, stmt, results);
  }

  public void logSqlWarnings(java.sql.Statement stmt)
  throws java.sql.SQLException
  {
    getDefaultLog().logSqlWarnings(stmt);
  }

  public boolean isDebugEnabled()
  {
    return getDefaultLog().isDebugEnabled();
  }

  /* instance members */
  private final ThreadLocal<Log> _threadLog;
  private Map<String, Log> _logs;
  private Log _defaultLog;
}
