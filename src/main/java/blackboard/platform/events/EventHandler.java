package blackboard.platform.events;

/**
 * Marks a handler that an event manager finds at its extension point and calls when an event
 * happens.
 */
public interface EventHandler
{
}
