package blackboard.platform.monitor.impl;

import blackboard.platform.monitor.Monitor;
import blackboard.platform.monitor.MonitorEvent;
import blackboard.platform.monitor.MonitorListener;

/**
 * Base of monitor implementations: keeps the listeners in a {@link MonitorSupport} and leaves the
 * call of the right listener method to the subclass.
 *
 */
public abstract class AbstractMonitor<E extends MonitorEvent, L extends MonitorListener>
    implements Monitor<L>
{
  private final MonitorSupport<E, L> _support = new MonitorSupport<E, L>(this);

  public boolean isMonitoring()
  {
    return _support.hasListeners();
  }

  public void addMonitorListener(L listener)
  {
    _support.addMonitorListener(listener);
  }

  public void removeMonitorListener(L listener)
  {
    _support.removeMonitorListener(listener);
  }

  public MonitorSupport<E, L> getMonitorSupport()
  {
    return _support;
  }

  /**
   * Name of the threads that deliver this monitor's events.
   */
  public String getThreadPrefix()
  {
    return "Monitor " + getClass().getSimpleName();
  }

  /**
   * Calls the listener method that fits the event.
   */
  public abstract void fireEvent(E e, L l);
}
