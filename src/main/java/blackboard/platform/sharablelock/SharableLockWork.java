package blackboard.platform.sharablelock;

/**
 * Runs at most once per call, only while the lock is held.
 */
public interface SharableLockWork
{
  /**
   * The work has started and a lock has been acquired.
   */
  void run();
}
