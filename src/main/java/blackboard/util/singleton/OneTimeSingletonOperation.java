package blackboard.util.singleton;

/**
 * A SingletonOperation that runs once: its lock is removed after it has run.
 */
public interface OneTimeSingletonOperation extends SingletonOperation
{
}
