package blackboard.platform.monitor.cache;

import blackboard.platform.monitor.MonitorListener;

/**
 * Listens on a {@link CacheMonitor}.
 *
 */
public interface CacheElementListener extends MonitorListener
{
}
