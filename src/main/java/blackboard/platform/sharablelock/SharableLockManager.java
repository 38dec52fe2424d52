package blackboard.platform.sharablelock;

/**
 * Manager for locking system resources or work.
 */
public interface SharableLockManager
{
  /**
   * Performs the work while an exclusive lock is obtained for the named resource.
   * The work will not run until a lock is obtained.
   *
   * @param resourceName The externally agreed upon resource name.
   * @param pollingInterval The frequency of attempting exclusive lock acquisition (in seconds)
   * @param work The work to perform.
   * @return Whether the lock was acquired and work performed.
   */
  boolean performExclusiveLockWork(String resourceName, int pollingInterval, SharableLockWork work);

  /**
   * Performs the work while a shared lock is obtained for the named resource.
   * The work will not run until a lock is obtained.
   *
   * @param resourceName The externally agreed upon resource name.
   * @param pollingInterval The frequency of attempting shared lock acquisition (in seconds)
   * @param work The work to perform.
   * @return Whether the lock was acquired and work performed.
   */
  boolean performSharedLockWork(String resourceName, int pollingInterval, SharableLockWork work);
}
