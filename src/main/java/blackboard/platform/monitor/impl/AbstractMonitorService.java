/*
 * Keeps a service's monitors in a copy-on-write list, so registration can happen while other
 * threads read. Readers only ever get copies of the list.
 */
package blackboard.platform.monitor.impl;

import blackboard.platform.monitor.Monitor;
import blackboard.platform.monitor.MonitorService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered monitors of a {@link MonitorService}.
 *
 */
public abstract class AbstractMonitorService<M extends Monitor> implements MonitorService<M>
{
  /**
   * Copy-on-write means each iteration works on a fixed snapshot.
   */
  private final List<M> _monitors = new CopyOnWriteArrayList<M>();

  public void registerMonitor(M monitor)
  {
    // Null is ignored, and a monitor that is already present by equals is not added twice.
    if (monitor != null && !_monitors.contains(monitor))
    {
      _monitors.add(monitor);
    }
  }

  public void unregisterMonitor(M monitor)
  {
    _monitors.remove(monitor);
  }

  public List<M> getRegisteredMonitors()
  {
    // Callers may change the returned copy without touching the registrations.
    return new ArrayList<M>(_monitors);
  }
}
