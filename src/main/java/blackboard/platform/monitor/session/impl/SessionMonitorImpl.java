package blackboard.platform.monitor.session.impl;

import blackboard.platform.monitor.MonitorEvent;
import blackboard.platform.monitor.MonitorListener;
import blackboard.platform.monitor.impl.AbstractMonitor;
import blackboard.platform.session.BbSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Monitors the user sessions that start and end while someone is monitoring.
 *
 */
public class SessionMonitorImpl
extends AbstractMonitor<MonitorEvent<SessionMonitorImpl>, MonitorListener>
{
  private final Map<Integer, BbSession> _sessions = new ConcurrentHashMap<Integer, BbSession>();

  public void handleSessionStarted(BbSession session)
  {
    _sessions.put(session.getBbSessionId(), session);
  }

  public void handleSessionEnded(BbSession session)
  {
    _sessions.remove(session.getBbSessionId());
  }

  /**
   * A plain monitor listener declares no callback, so no event is passed on.
   */
  @Override
  public void fireEvent(MonitorEvent<SessionMonitorImpl> e, MonitorListener l)
  {
  }
}
