package blackboard.platform.monitor.log;

import blackboard.platform.monitor.log.impl.LogMonitorServiceImpl;

/**
 * As a simple convenience, we allow client code to fetch this service using the 
 * factory method pattern.
 *
 */
public class LogMonitorServiceFactory
{
  /**
   * Created when the class loads, so every caller shares one service and its registered monitors.
   */
  private static final LogMonitorService _instance = new LogMonitorServiceImpl();
  
  public static LogMonitorService getInstance()
  {
    return _instance;
  }
}
