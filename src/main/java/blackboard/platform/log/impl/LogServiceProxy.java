/*
 * Forwards every LogService call to the real service once the service manager reports LogService
 * as initialized, and to a shared SystemLogService before that. getLogService() picks the target
 * on every call, and after the first successful lookup from LogServiceFactory it keeps that
 * instance for the life of the proxy. Callers can therefore hold the proxy from startup onward,
 * but what a call does depends on which side handles it at that moment. For example, defining a
 * file log fails before initialization and is handled by the real service afterward.
 */
package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Proxy for a LogService that allows consumers to access the log service even when no service has
 * been initialized.
 */
public class LogServiceProxy implements LogService
{
  /**
   * One fallback instance, created when the class loads and shared by every proxy.
   */
  private static final LogService _systemLog = new SystemLogService();

  /**
   * Null until the first call that finds the service initialized; nothing here clears it after
   * that.
   */
  private LogService _delegate;


  private LogService getLogService()
  {
    // The initialization check repeats on every call while no delegate is cached, so the switch
    // happens on the first call after the service comes up.
    if(_delegate == null && BbServiceManager.isServiceInitialized(LogService.class.getName()))
      _delegate = LogServiceFactory.getInstance();
    
    // Falls back whenever no instance is cached, including when the factory lookup yields null.
    return _delegate == null ? _systemLog : _delegate;
  }

  /**
   * @see blackboard.platform.log.LogService#defineNewFileLog(java.lang.String, java.lang.String,
   *      blackboard.platform.log.LogService.Verbosity, blackboard.platform.intl.BbLocale, boolean)
   */
  public void defineNewFileLog(String logName, String logFilePath, Verbosity verbosity,
                               BbLocale locale, boolean copyToConsole) throws BbServiceException
  {
    // Before initialization this reaches SystemLogService, which throws BbServiceException for
    // this overload.
    getLogService().defineNewFileLog(logName, logFilePath, verbosity, locale, copyToConsole);
  }


  /**
   * @see blackboard.platform.log.LogService#defineNewFileLog(java.lang.String, java.lang.String,
   *      blackboard.platform.log.LogService.Verbosity, boolean)
   */
  public void defineNewFileLog(String logName, String logFilePath, Verbosity verbosity,
                               boolean copyToConsole) throws BbServiceException
  {
    // The fallback rejects this overload with BbServiceException too.
    getLogService().defineNewFileLog(logName, logFilePath, verbosity, copyToConsole);
  }


  /**
   * @see blackboard.platform.log.LogService#getConfiguredLog(java.lang.String)
   */
  public Log getConfiguredLog(String logName)
  {
    // The fallback returns null for every name, so callers get null until the real service is in
    // place.
    return getLogService().getConfiguredLog(logName);
  }


  /**
   * @see blackboard.platform.log.LogService#getDefaultLog()
   */
  public Log getDefaultLog()
  {
    // Comes from whichever service handles calls now, so the log returned can change once the
    // service is initialized.
    return getLogService().getDefaultLog();
  }

  public boolean isDebugEnabled()
  {
    // Answered by the currently selected service, so the result can change after initialization
    // without any call to the proxy.
    return getLogService().isDebugEnabled();
  }


  /**
   * @see blackboard.platform.log.LogService#getLogFileName()
   */
  public String getLogFileName()
  {
    return getLogService().getLogFileName();
  }


  /**
   * @see blackboard.platform.log.LogService#getLogName()
   */
  public String getLogName()
  {
    // Reports the name of the currently selected service's log, which is the fallback's until
    // initialization.
    return getLogService().getLogName();
  }


  /**
   * @see blackboard.platform.log.LogService#getServiceInterface()
   */
  public Class<?> getServiceInterface()
  {
    return getLogService().getServiceInterface();
  }


  /**
   * @see blackboard.platform.log.LogService#getVerbosityLevel()
   */
  public Verbosity getVerbosityLevel()
  {
    return getLogService().getVerbosityLevel();
  }


  /**
   * @see blackboard.platform.log.LogService#log(java.lang.String, java.lang.Throwable,
   *      blackboard.platform.log.LogService.Verbosity)
   */
  public void log(String message, Throwable error, Verbosity verbosity)
  {
    // Messages logged before initialization are handled by the fallback and are not passed on to
    // the real service later.
    getLogService().log(message, error, verbosity);
  }


  /**
   * @see blackboard.platform.log.LogService#log(java.lang.String,
   *      blackboard.platform.log.LogService.Verbosity)
   */
  public void log(String message, Verbosity verbosity)
  {
    getLogService().log(message, verbosity);
  }


  /**
   * @see blackboard.platform.log.LogService#logDebug(java.lang.String, java.lang.Throwable)
   */
  public void logDebug(String message, Throwable error)
  {
    getLogService().logDebug(message, error);
  }


  /**
   * @see blackboard.platform.log.LogService#logDebug(java.lang.String)
   */
  public void logDebug(String message)
  {
    getLogService().logDebug(message);
  }


  /**
   * @see blackboard.platform.log.LogService#logError(java.lang.String, java.lang.Throwable)
   */
  public void logError(String message, Throwable error)
  {
    getLogService().logError(message, error);
  }


  /**
   * @see blackboard.platform.log.LogService#logError(java.lang.String)
   */
  public void logError(String message)
  {
    getLogService().logError(message);
  }


  /**
   * @see blackboard.platform.log.LogService#logFatal(java.lang.String, java.lang.Throwable)
   */
  public void logFatal(String message, Throwable error)
  {
    getLogService().logFatal(message, error);
  }


  /**
   * @see blackboard.platform.log.LogService#logFatal(java.lang.String)
   */
  public void logFatal(String message)
  {
    getLogService().logFatal(message);
  }
  
  /**
   * @see blackboard.platform.log.LogService#logAudit(java.lang.String, java.lang.Throwable)
   */
  public void logAudit(String message, Throwable error)
  {
    getLogService().logAudit(message, error);
  }


  /**
   * @see blackboard.platform.log.LogService#logAudit(java.lang.String)
   */
  public void logAudit(String message)
  {
    getLogService().logAudit(message);
  }


  /**
   * @see blackboard.platform.log.LogService#logInfo(java.lang.String, java.lang.Throwable)
   */
  public void logInfo(String message, Throwable error)
  {
    getLogService().logInfo(message, error);
  }


  /**
   * @see blackboard.platform.log.LogService#logInfo(java.lang.String)
   */
  public void logInfo(String message)
  {
    getLogService().logInfo(message);
  }


  /**
   * @see blackboard.platform.log.LogService#logSqlWarnings(java.sql.Connection,
   *      java.sql.Statement, java.sql.ResultSet)
   */
  public void logSqlWarnings(Connection con, Statement stmt, ResultSet results)
    throws SQLException
  {
    // Any SQLException from the selected service propagates unchanged.
    getLogService().logSqlWarnings(con, stmt, results);
  }


  /**
   * @see blackboard.platform.log.LogService#logSqlWarnings(java.sql.Connection)
   */
  public void logSqlWarnings(Connection con) throws SQLException
  {
    getLogService().logSqlWarnings(con);
  }


  /**
   * @see blackboard.platform.log.LogService#logSqlWarnings(java.sql.ResultSet)
   */
  public void logSqlWarnings(ResultSet results) throws SQLException
  {
    getLogService().logSqlWarnings(results);
  }


  /**
   * @see blackboard.platform.log.LogService#logSqlWarnings(java.sql.Statement)
   */
  public void logSqlWarnings(Statement stmt) throws SQLException
  {
    getLogService().logSqlWarnings(stmt);
  }


  /**
   * @see blackboard.platform.log.LogService#logSqlWarnings(java.lang.String,
   *      java.sql.SQLWarning)
   */
  public void logSqlWarnings(String message, SQLWarning errors) throws SQLException
  {
    getLogService().logSqlWarnings(message, errors);
  }


  /**
   * @see blackboard.platform.log.LogService#logWarning(java.lang.String, java.lang.Throwable)
   */
  public void logWarning(String message, Throwable error)
  {
    getLogService().logWarning(message, error);
  }


  /**
   * @see blackboard.platform.log.LogService#logWarning(java.lang.String)
   */
  public void logWarning(String message)
  {
    getLogService().logWarning(message);
  }


  /**
   * @see blackboard.platform.log.LogService#serviceInit(blackboard.platform.config.ConfigurationService)
   */
  public void serviceInit(ConfigurationService config) throws InitializationException,
      BbServiceException
  {
    // Before initialization this reaches the fallback's empty serviceInit and does nothing;
    // afterward it is passed to the real service.
    getLogService().serviceInit(config);
  }


  /**
   * @see blackboard.platform.log.LogService#serviceShutdown()
   */
  public void serviceShutdown() throws BbServiceException
  {
    // Before initialization this is a no-op, since the fallback's serviceShutdown is empty.
    getLogService().serviceShutdown();
  }


  /**
   * @see blackboard.platform.log.LogService#serviceStartup()
   */
  public void serviceStartup() throws BbServiceException
  {
    // Same selection rule: the fallback's serviceStartup is empty.
    getLogService().serviceStartup();
  }


  /**
   * @see blackboard.platform.log.LogService#setDefaultLog(blackboard.platform.log.Log)
   */
  public void setDefaultLog(Log defaultLog)
  {
    // Changes the default log only on the service selected now.
    getLogService().setDefaultLog(defaultLog);
  }


  /**
   * @see blackboard.platform.log.LogService#setVerbosityLevel(blackboard.platform.log.LogService.Verbosity)
   */
  public void setVerbosityLevel(Verbosity verbosity)
  {
    // A level set before initialization applies to the fallback only; the proxy does not carry it
    // over to the real service.
    getLogService().setVerbosityLevel(verbosity);
  }

}
