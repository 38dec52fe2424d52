/*
 * Decorates a FlushableLog by forwarding every call to the delegate. Each message-logging call
 * then also passes the message, its throwable or null, and its verbosity to a LogMonitorImpl. open
 * writes to the delegate first and only then registers the monitor; close removes the monitor
 * before closing the delegate. The SQL warning methods, flush and the settings methods only
 * forward.
 */
package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.log.LogService;
import blackboard.platform.monitor.impl.MonitorUtil;
import blackboard.platform.monitor.log.LogMonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;
import blackboard.platform.monitor.log.impl.LogMonitorImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Wraps a log so that its messages can be watched through a log monitor of the same name; the
 * monitor is registered with the log monitor service while the log is open.
 */
public class MonitoringLogger implements FlushableLog
{
  private final FlushableLog _delegate;
  private final LogMonitorImpl _monitor;

  public MonitoringLogger(FlushableLog delegate)
  {
    _delegate = delegate;
    // Passing every Type value makes the monitor watch all event types. Its name is read from the
    // delegate once, here.
    _monitor = new LogMonitorImpl(delegate.getLogName(), LogMonitorEventFilter.Type.values());
  }

  public void open() throws InitializationException
  {
    // If the delegate fails to open, the exception leaves before the monitor is registered.
    _delegate.open();
    MonitorUtil.initMonitor(_monitor, LogMonitorServiceFactory.getInstance());
  }

  public void close()
  {
    // The monitor is removed first, so it is gone before the delegate closes.
    MonitorUtil.closeMonitor(_monitor, LogMonitorServiceFactory.getInstance());
    _delegate.close();
  }

  public void flush()
  {
    _delegate.flush();
  }

  public boolean isOpen()
  {
    return _delegate.isOpen();
  }

  public String getLogFileName()
  {
    return _delegate.getLogFileName();
  }

  public String getLogName()
  {
    return _delegate.getLogName();
  }

  public void setVerbosityLevel(LogService.Verbosity verbosity)
  {
    _delegate.setVerbosityLevel(verbosity);
  }

  public LogService.Verbosity getVerbosityLevel()
  {
    return _delegate.getVerbosityLevel();
  }

  public void log(String msg, LogService.Verbosity verbosity)
  {
    // The delegate writes first; if it throws, the monitor never sees the message.
    _delegate.log(msg, verbosity);
    // Null stands for the missing throwable in the forms that take only a message.
    _monitor.handleMessage(msg, null, verbosity);
  }

  public void log(String msg, Throwable arg, LogService.Verbosity verbosity)
  {
    _delegate.log(msg, arg, verbosity);
    _monitor.handleMessage(msg, arg, verbosity);
  }

  public void logFatal(String msg)
  {
    _delegate.logFatal(msg);
    // Each fixed-level method passes its own level to the monitor, here FATAL, matching the
    // delegate call.
    _monitor.handleMessage(msg, null, LogService.Verbosity.FATAL);
  }

  public void logFatal(String msg, Throwable arg)
  {
    _delegate.logFatal(msg, arg);
    _monitor.handleMessage(msg, arg, LogService.Verbosity.FATAL);
  }

  public void logError(String msg)
  {
    _delegate.logError(msg);
    _monitor.handleMessage(msg, null, LogService.Verbosity.ERROR);
  }

  public void logError(String msg, Throwable arg)
  {
    _delegate.logError(msg, arg);
    _monitor.handleMessage(msg, arg, LogService.Verbosity.ERROR);
  }

  public void logWarning(String msg)
  {
    _delegate.logWarning(msg);
    _monitor.handleMessage(msg, null, LogService.Verbosity.WARNING);
  }

  public void logWarning(String msg, Throwable arg)
  {
    _delegate.logWarning(msg, arg);
    _monitor.handleMessage(msg, arg, LogService.Verbosity.WARNING);
  }

  public void logInfo(String msg)
  {
    _delegate.logInfo(msg);
    _monitor.handleMessage(msg, null, LogService.Verbosity.INFORMATION);
  }

  public void logInfo(String msg, Throwable arg)
  {
    _delegate.logInfo(msg, arg);
    _monitor.handleMessage(msg, arg, LogService.Verbosity.INFORMATION);
  }

  public void logDebug(String msg)
  {
    // There is no isDebugEnabled check here, so the message reaches the monitor whatever the
    // delegate's verbosity.
    _delegate.logDebug(msg);
    _monitor.handleMessage(msg, null, LogService.Verbosity.DEBUG);
  }

  public void logDebug(String msg, Throwable arg)
  {
    _delegate.logDebug(msg, arg);
    _monitor.handleMessage(msg, arg, LogService.Verbosity.DEBUG);
  }

  public void logAudit(String msg)
  {
    _delegate.logAudit(msg);
    _monitor.handleMessage(msg, null, LogService.Verbosity.AUDIT);
  }

  public void logAudit(String msg, Throwable arg)
  {
    _delegate.logAudit(msg, arg);
    _monitor.handleMessage(msg, arg, LogService.Verbosity.AUDIT);
  }

  /**
   * SQL warnings reach only the delegate, never the monitor.
   */
  public void logSqlWarnings(String msg, SQLWarning warns) throws SQLException
  {
    _delegate.logSqlWarnings(msg, warns);
  }

  public void logSqlWarnings(ResultSet rs) throws SQLException
  {
    _delegate.logSqlWarnings(rs);
  }

  public void logSqlWarnings(Connection con) throws SQLException
  {
    _delegate.logSqlWarnings(con);
  }

  public void logSqlWarnings(Connection conn, Statement stmt, ResultSet rs) throws SQLException
  {
    _delegate.logSqlWarnings(conn, stmt, rs);
  }

  public void logSqlWarnings(Statement stmt) throws SQLException
  {
    _delegate.logSqlWarnings(stmt);
  }

  public boolean isDebugEnabled()
  {
    return _delegate.isDebugEnabled();
  }
}
