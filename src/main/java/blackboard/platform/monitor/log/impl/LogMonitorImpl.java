package blackboard.platform.monitor.log.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.monitor.impl.AbstractMonitor;
import blackboard.platform.monitor.log.LogMonitor;
import blackboard.platform.monitor.log.LogMonitorEvent;
import blackboard.platform.monitor.log.LogMonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorListener;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Log monitor implementation.
 *
 */
public class LogMonitorImpl
extends AbstractMonitor<LogMonitorEvent, LogMonitorListener>
    implements LogMonitor
{

  public LogMonitorImpl(String logName, LogMonitorEventFilter.Type ... supportedFilters)
  {
    this._logName = logName;
    // The varargs are wrapped read-only; with no types the collection is empty and
    // isFilterSupported always returns false.
    this._supportedFilters = Collections.unmodifiableCollection(Arrays.asList(supportedFilters));

    // Each monitor registers its own buffering listener at construction, so getBuffer covers every
    // event fired afterwards.
    addMonitorListener(_buffer);
  }

  public String getBuffer()
  {
    return _buffer.getBuffer().toString();
  }

  //----------------------------------- inherited from LogMonitor -----------------------------------------------------

  @Override
  public String getLogName()
  {
    return _logName;
  }

  @Override
  public Collection<LogMonitorEventFilter.Type> getSupportedFilters()
  {
    return _supportedFilters;
  }

  //----------------------------------- public methods ----------------------------------------------------------------
  /**
   * Convenience method that forwards to the MonitorSupport, checking whether the monitor is active
   * and creating an instance of the appropriate event.
   *
   * @param message The message - never null.
   * @param t A throwable that relates to the message, may be null.
   */
  public void handleMessage(String message, Throwable t, LogService.Verbosity verbosity)
  {
    // While the monitor is inactive, no event object is created.
    if(!isMonitoring())
    {
      return;
    }

    getMonitorSupport().fireEvent(new LogMonitorEvent(this, message, t, verbosity));
  }

  //----------------------------------- overridden abstract methods ---------------------------------------------------
  @Override
  public void fireEvent(LogMonitorEvent e, LogMonitorListener l)
  {
    // Only the throwable decides routing; verbosity is ignored, so an ERROR without a throwable
    // goes to messageLogged.
    if(e.getThrowable() == null)
    {
      l.messageLogged(e);
    }
    else
    {
      l.errorLogged(e);
    }
  }

  @Override
  public String getThreadPrefix()
  {
    // Appends the log name, e.g. "<prefix> (access)", so each monitor's threads can be told apart.
    return super.getThreadPrefix()+" ("+this._logName+")";
  }

  private String _logName = null;
  private final Collection<LogMonitorEventFilter.Type> _supportedFilters;
  private final BufferedLogListener _buffer = new BufferedLogListener();
}
