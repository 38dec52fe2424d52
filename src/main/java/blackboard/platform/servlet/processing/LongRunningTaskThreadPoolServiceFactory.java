/*
 * Fetches the LongRunningTaskThreadPoolService registered with BbServiceManager and casts it to
 * that interface.
 */
package blackboard.platform.servlet.processing;

import blackboard.platform.BbServiceManager;

public class LongRunningTaskThreadPoolServiceFactory
{
  public static final LongRunningTaskThreadPoolService getInstance()
  {
    return (LongRunningTaskThreadPoolService)
      BbServiceManager.safeLookupService(LongRunningTaskThreadPoolService.class);
  }
}
