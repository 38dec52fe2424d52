/*
 * Creates the session monitor service once, when this class is initialized, and returns that same
 * instance to every caller.
 */
package blackboard.platform.monitor.session;

import blackboard.platform.monitor.session.impl.SessionMonitorServiceImpl;

/**
 * Hands out the one session monitor service.
 *
 */
public class SessionMonitorServiceFactory
{
  private static final SessionMonitorServiceImpl _instance = new SessionMonitorServiceImpl();

  public static SessionMonitorServiceImpl getInstance()
  {
    return _instance;
  }
}
