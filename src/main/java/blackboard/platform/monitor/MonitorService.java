package blackboard.platform.monitor;

import java.util.List;

/**
 * A service that holds the monitors of one kind.
 *
 */
public interface MonitorService<M extends Monitor>
{

  public void registerMonitor(M monitor);

  public void unregisterMonitor(M monitor);

  /**
   * Returns the monitors registered with this service, in order of registration.
   *
   * @return A list of monitors - never null.
   */
  public List<M> getRegisteredMonitors();

}
