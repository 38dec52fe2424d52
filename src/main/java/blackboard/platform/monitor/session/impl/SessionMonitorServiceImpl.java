/*
 * Each service creates its own session monitor and registers it with itself, so the monitor is
 * listed from construction on.
 */
package blackboard.platform.monitor.session.impl;

import blackboard.platform.monitor.impl.AbstractMonitorService;
import blackboard.platform.monitor.impl.MonitorUtil;

/**
 * Holds the one monitor of the user sessions.
 *
 */
public class SessionMonitorServiceImpl extends AbstractMonitorService<SessionMonitorImpl>
{
  private final SessionMonitorImpl _monitor = new SessionMonitorImpl();

  public SessionMonitorServiceImpl()
  {
    // Field initializers, both the inherited list and _monitor, have already run before this
    // constructor body, so registration sees both.
    MonitorUtil.initMonitor(_monitor, this);
  }

  public SessionMonitorImpl getMonitor()
  {
    return _monitor;
  }
}
