/*
 * A java.util.logging handler that forwards published records to a monitor named "Java Server".
 * Each handler instance creates that monitor and registers it with the log monitor service in its
 * constructor, and unregisters it in close. Records are forwarded only while someone monitors and
 * only for levels that have a verbosity mapping.
 */
package blackboard.platform.monitor.log.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.monitor.impl.MonitorUtil;
import blackboard.platform.monitor.log.LogMonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Monitors messages logged via the java.util.logging.* framework.
 *
 */
public class MonitoringHandler extends Handler
{
  /**
   * CONFIG and INFO both become INFORMATION, and FINE, FINER and FINEST all become DEBUG.
   */
  private static final Map<Level, LogService.Verbosity> VERBOSITY_MAP = new HashMap<Level, LogService.Verbosity>(10);
  /**
   * Created per handler, so every instance registers its own "Java Server" monitor.
   */
  private final LogMonitorImpl _monitor = new LogMonitorImpl("Java Server", LogMonitorEventFilter.Type.Regex);

  static
  {
    VERBOSITY_MAP.put(Level.WARNING,LogService.Verbosity.WARNING);
    VERBOSITY_MAP.put(Level.CONFIG,LogService.Verbosity.INFORMATION);
    VERBOSITY_MAP.put(Level.ALL,LogService.Verbosity.AUDIT);
    VERBOSITY_MAP.put(Level.FINE,LogService.Verbosity.DEBUG);
    VERBOSITY_MAP.put(Level.FINER,LogService.Verbosity.DEBUG);
    VERBOSITY_MAP.put(Level.FINEST,LogService.Verbosity.DEBUG);
    VERBOSITY_MAP.put(Level.INFO,LogService.Verbosity.INFORMATION);
    VERBOSITY_MAP.put(Level.SEVERE,LogService.Verbosity.ERROR);
  }

  public MonitoringHandler()
  {
    MonitorUtil.initMonitor(_monitor, LogMonitorServiceFactory.getInstance());
  }

  /**
   * Called when the Handler is closed. Closes the monitor as well.
   **/
  public void close() throws SecurityException
  {
    // Unregistering from the service stops later records from reaching listeners of this monitor.
    MonitorUtil.closeMonitor(_monitor, LogMonitorServiceFactory.getInstance());
  }

  public void flush()
  {
    // nothing to do here
  }

  public void publish(LogRecord record)
  {
    // fastest possible answer if no-one is listening
    if (!_monitor.isMonitoring())
    {
      return;
    }

    LogService.Verbosity v = getVerbosity(record);
    // Levels without a mapping are skipped
    if (v != null)
    {
      // LogRecord.getMessage is the raw text, before any parameter substitution or localization by
      // a formatter.
      _monitor.handleMessage(record.getMessage(), record.getThrown(), v);
    }
  }

  private LogService.Verbosity getVerbosity(LogRecord record)
  {
    return VERBOSITY_MAP.get(record.getLevel());
  }
}
