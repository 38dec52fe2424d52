/*
 * Declares a platform service that runs Callable tasks and returns their Futures, and looks up a
 * Future or its completion by a String key.
 */
package blackboard.platform.servlet.processing;

import blackboard.platform.CorePlatformService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface LongRunningTaskThreadPoolService extends CorePlatformService
{

  Future<?> executeTask(Callable<?> task);
  
  Future<?> executeTask(Callable<?> task, boolean keyWithNewVendorId);

  Future<?> executeTask(Callable<?> task, boolean storeTask, String threadName);
  
  Future<?> getFutureByKey(String key);
  
  boolean isFutureDone(String key);

}
