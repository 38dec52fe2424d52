package blackboard.util.singleton;

/**
 * This class holds shared code between {@link NativeFileSingleton} and
 * {@link EhCacheSingleton}.
 */
public abstract class AbstractSingleton implements Singleton
{
    @Override
    public void removeLockFile()
    {
        // Both interface names remove the same lock, so subclasses implement only removeLock.
        removeLock();
    }
}
