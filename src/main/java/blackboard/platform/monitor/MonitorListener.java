package blackboard.platform.monitor;

import java.util.EventListener;

/**
 * Marks a listener of a {@link Monitor}; each kind of monitor declares its own callbacks.
 *
 */
public interface MonitorListener extends EventListener
{
}
