package blackboard.platform.monitor;

/**
 * A monitor reports events of one part of the system to the listeners registered with it.
 *
 */
public interface Monitor<L extends MonitorListener>
{

  /**
   * Returns whether anyone listens to this monitor.
   *
   * @return True if at least one listener is registered.
   */
  public boolean isMonitoring();

  public void addMonitorListener(L listener);

  public void removeMonitorListener(L listener);

}
