package blackboard.platform.filesystem.manager;

/**
 * Tracking of which objects use which stored files; the implementation is loaded by name by
 * UltraFileUsageManagerFactory.
 */
public interface BaseFileUsageManager
{
}
