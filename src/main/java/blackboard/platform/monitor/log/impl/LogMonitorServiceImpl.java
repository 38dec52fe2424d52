/*
 * Finds registered log monitors by their log name. Both methods scan getRegisteredMonitors from
 * the superclass, so results reflect whatever monitors are registered at call time.
 */
package blackboard.platform.monitor.log.impl;

import blackboard.platform.monitor.impl.AbstractMonitorService;
import blackboard.platform.monitor.log.LogMonitor;
import blackboard.platform.monitor.log.LogMonitorService;

import java.util.LinkedList;
import java.util.List;

/**
 * Simple implementation of a {@link blackboard.platform.monitor.MonitorService} for log monitors.
 *
 */
public class LogMonitorServiceImpl extends AbstractMonitorService<LogMonitor> implements LogMonitorService
{

  //----------------------------------- inherited from LogMonitorService ----------------------------------------------
  public List<String> getSupportedLogNames()
  {
    // Names follow the iteration order of the registered monitors; two monitors with the same name
    // yield the name twice.
    List<String> logNames = new LinkedList<String>();
    for(LogMonitor monitor : getRegisteredMonitors())
    {
      logNames.add(monitor.getLogName());
    }
    return logNames;
  }

  public LogMonitor getMonitor(String logName)
      throws IllegalArgumentException
  {
    // Linear scan where the first matching name wins; a null logName never matches and ends in the
    // exception.
    for(LogMonitor monitor : getRegisteredMonitors())
    {
      if(monitor.getLogName().equals(logName))
      {
        return monitor;
      }
    }
    throw new IllegalArgumentException("No log monitor defined for \""+logName+"\" log!");
  }
}
