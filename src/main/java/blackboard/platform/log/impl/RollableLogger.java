/*
 * Wraps one QueuableLog and forwards each call unchanged to it, returning its result and letting
 * its exceptions pass through. The wrapper keeps no state beyond the delegate, so queueing,
 * verbosity filtering, open/close state and file naming all belong to the delegate. The log sink
 * thread reads entries through removeNextMessage while other code writes through the log methods,
 * and both reach the same delegate queue.
 */
package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.log.LogService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Wraps a queued log whose file may be renamed (rolled, e.g. per cluster node), so that callers
 * hold on to this wrapper rather than to the logger that writes the file.
 */
public class RollableLogger implements QueuableLog
{
  /**
   * The only state; it is final, so a wrapper stays bound to the logger given at construction for
   * its whole life.
   */
  private final QueuableLog _delegate;

  public RollableLogger(QueuableLog delegate)
  {
    _delegate = delegate;
  }

  /**
   * @return The wrapped logger.
   */
  public QueuableLog getDelegate()
  {
    // Gives callers direct access to the wrapped logger; calls made on it have the same effect as
    // calls through this wrapper, since the wrapper adds nothing.
    return _delegate;
  }

  public int numMessagesInQueue()
  {
    return _delegate.numMessagesInQueue();
  }

  public LogEntry removeNextMessage(boolean block) throws InterruptedException
  {
    // Blocking and interruption happen inside the delegate, so a sink thread calling with block
    // true waits there and sees its InterruptedException.
    return _delegate.removeNextMessage(block);
  }

  public void open() throws InitializationException
  {
    // Open, close and isOpen all act on the delegate, so whether this wrapper counts as open is
    // simply the delegate's state.
    _delegate.open();
  }

  public void close()
  {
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
    // Whether a message at this verbosity is written is decided by the delegate's verbosity level,
    // which setVerbosityLevel also changes on the delegate.
    _delegate.log(msg, verbosity);
  }

  public void log(String msg, Throwable arg, LogService.Verbosity verbosity)
  {
    _delegate.log(msg, arg, verbosity);
  }

  public void logFatal(String msg)
  {
    _delegate.logFatal(msg);
  }

  public void logFatal(String msg, Throwable arg)
  {
    _delegate.logFatal(msg, arg);
  }

  public void logError(String msg)
  {
    _delegate.logError(msg);
  }

  public void logError(String msg, Throwable arg)
  {
    _delegate.logError(msg, arg);
  }

  public void logWarning(String msg)
  {
    _delegate.logWarning(msg);
  }

  public void logWarning(String msg, Throwable arg)
  {
    _delegate.logWarning(msg, arg);
  }

  public void logInfo(String msg)
  {
    _delegate.logInfo(msg);
  }

  public void logInfo(String msg, Throwable arg)
  {
    _delegate.logInfo(msg, arg);
  }

  public void logDebug(String msg)
  {
    _delegate.logDebug(msg);
  }

  public void logDebug(String msg, Throwable arg)
  {
    _delegate.logDebug(msg, arg);
  }

  public void logAudit(String msg)
  {
    _delegate.logAudit(msg);
  }

  public void logAudit(String msg, Throwable arg)
  {
    _delegate.logAudit(msg, arg);
  }

  public void logSqlWarnings(String msg, SQLWarning warns) throws SQLException
  {
    // Any SQLException raised while the delegate reads the warnings reaches the caller unchanged.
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
    // Reports the delegate's setting, so callers that skip building debug text when this is false
    // follow the delegate's verbosity.
    return _delegate.isDebugEnabled();
  }
}
