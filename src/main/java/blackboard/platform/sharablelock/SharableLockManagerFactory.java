/*
 * Returns a new SharableLockManagerImpl on each call; no instance is cached or shared.
 */
package blackboard.platform.sharablelock;

import blackboard.platform.sharablelock.impl.SharableLockManagerImpl;

public class SharableLockManagerFactory
{
  public static SharableLockManager getInstance()
  {
    return new SharableLockManagerImpl();
  }
}
