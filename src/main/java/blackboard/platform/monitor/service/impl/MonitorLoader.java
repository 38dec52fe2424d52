package blackboard.platform.monitor.service.impl;

/**
 * Marks a loader of the monitoring data that the monitor tables hold.
 *
 */
public interface MonitorLoader
{
}
