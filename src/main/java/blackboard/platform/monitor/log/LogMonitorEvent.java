/*
 * Wraps one logged line (its text, an optional throwable and a verbosity) as an event tied to the
 * LogMonitor that produced it. Timestamp, user name, session and thread come from the MonitorEvent
 * superclass, and toString renders them all as a multi-line report.
 */
package blackboard.platform.monitor.log;

import blackboard.platform.log.LogService;
import blackboard.platform.monitor.MonitorEvent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Represents a single log or error message.
 *
 */
public class LogMonitorEvent extends MonitorEvent<LogMonitor>
{
  private final String           _message;
  private final Throwable        _throwable;
  private final LogService.Verbosity _verbosity;

  /**
   * Used for plain messages: it delegates with a null throwable, so getThrowable returns null for
   * such events.
   */
  public LogMonitorEvent(LogMonitor monitor, String m, LogService.Verbosity v)
  {
    this(monitor, m, null, v);
  }

  public LogMonitorEvent(LogMonitor monitor, String m, Throwable t, LogService.Verbosity v)
  {
    super(monitor);
    _message   = m;
    _throwable = t;
    _verbosity = v;
  }

  /**
   * Answers by asking the source monitor, so the result depends on which filter types that monitor
   * was constructed with.
   */
  public boolean isFilterSupported(LogMonitorEventFilter.Type type)
  {
    return getMonitor().getSupportedFilters().contains(type);
  }

  public String getMessage()
  {
    return _message;
  }

  public Throwable getThrowable()
  {
    return _throwable;
  }

  public LogService.Verbosity getVerbosity()
  {
    return _verbosity;
  }

  //----------------------- inherited from Object

  public String toString()
  {
    // The PrintWriter over a StringWriter lets printStackTrace write the throwable's trace into
    // the same string as the header lines.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    pw.print("LogMonitorEvent: ");
    pw.println(getMessage());
    pw.println("\tTimestamp: "+getTimestamp());
    pw.println("\tUserName: "+getUserName());
    pw.println("\tSession ID: "+getSessionId());
    pw.println("\tThread ID: "+getThreadId());
    if (getThrowable() != null)
    {
      getThrowable().printStackTrace(pw);
    }
    // Flushing before reading sw ensures everything printed is in the returned text.
    pw.flush();
    pw.close();
    return sw.toString();
  }
}
