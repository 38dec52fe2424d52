/*
 * A log4j appender that feeds each log4j event into its own LogMonitorImpl. The monitor is created
 * and registered with the log monitor service in activateOptions, named by setMonitorName, so the
 * name must be set before activation. append converts the event's message, throwable and level
 * into a monitor message, and close unregisters the monitor.
 */
package blackboard.platform.monitor.log.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.monitor.impl.MonitorUtil;
import blackboard.platform.monitor.log.LogMonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Plugs into the log4j framework to monitor the log4j logged messages.
 */
public class MonitoringAppender extends AppenderSkeleton
{
  /**
   * Keyed by log4j's integer level values, so lookups use Level.toInt.
   */
  private static final Map<Integer, LogService.Verbosity> VERBOSITY_MAP = new HashMap<Integer, LogService.Verbosity>(10);

  private String _name;
  private LogMonitorImpl _monitor;

  static
  {
    VERBOSITY_MAP.put(Level.WARN_INT,LogService.Verbosity.WARNING);
    VERBOSITY_MAP.put(Level.INFO_INT,LogService.Verbosity.INFORMATION);
    // ALL and TRACE both map to AUDIT.
    VERBOSITY_MAP.put(Level.ALL_INT,LogService.Verbosity.AUDIT);
    VERBOSITY_MAP.put(Level.DEBUG_INT,LogService.Verbosity.DEBUG);
    VERBOSITY_MAP.put(Level.ERROR_INT,LogService.Verbosity.ERROR);
    VERBOSITY_MAP.put(Level.FATAL_INT,LogService.Verbosity.FATAL);
    VERBOSITY_MAP.put(Level.TRACE_INT,LogService.Verbosity.AUDIT);
  }

  public MonitoringAppender()
  {
      // TRACE threshold lets every event from TRACE upward reach append.
      setThreshold(Level.TRACE);
  }

  //------------------------------ Inherited from AppenderSkeleton -------------------------------------------------

  /**
   * Used to set the name of the monitor.
   *
   * @param name Name of the log.
   */
  public void setMonitorName(String name)
  {
    this._name = name;
  }

  @Override
  public void activateOptions()
  {
    super.activateOptions();
    // The null check makes repeated activation create and register only one monitor.
    if(_monitor == null)
    {
      // Only the Regex filter type is advertised for this monitor.
      _monitor = new LogMonitorImpl(_name, LogMonitorEventFilter.Type.Regex);
      MonitorUtil.initMonitor(_monitor, LogMonitorServiceFactory.getInstance());
    }
  }

  /**
   * This method is called by the AppenderSkeleton#doAppend method.
   *
   * @param event The logging event.
   */
  protected void append(LoggingEvent event)
  {
    // Events are dropped while no one is monitoring.
    if (_monitor!= null && event != null && _monitor.isMonitoring())
    {
      // String.valueOf turns a null message into the text "null".
      String m = String.valueOf(event.getMessage());
      Throwable t = event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable();
      LogService.Verbosity v = getVerbosity(event);
      _monitor.handleMessage(m, t, v);
    }
  }

  public void close()
  {
    //Close the monitor.
    if(_monitor != null)
    {
      MonitorUtil.closeMonitor(_monitor, LogMonitorServiceFactory.getInstance());
    }
  }

  public boolean requiresLayout()
  {
    return true;
  }

  private LogService.Verbosity getVerbosity(LoggingEvent event)
  {
      // A level without an entry yields null, which is passed on as the verbosity.
      return VERBOSITY_MAP.get(event.getLevel().toInt());
  }
}
