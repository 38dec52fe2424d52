package blackboard.platform.monitor;

/**
 * Decides whether an event reaches a listener. A listener that implements this interface only
 * receives the events it accepts.
 *
 */
public interface MonitorEventFilter<E extends MonitorEvent>
{

  public boolean accepts(E e);

}
