package blackboard.util;

import blackboard.platform.log.LogServiceFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Helper for some common tasks dealing with {@link ExecutorService}
 */
public class ExecutorUtil
{

  private static final int SHUTDOWN_TIMEOUT = 10;

  /**
   * Initializes the ExecutorUtil
   */
  public static void init()
  {
  }

  /**
   * Shutdown the executor service.
   *
   * @param executor
   *          the {@link ExecutorService} to shutdown.
   */
  public static void shutdown(ExecutorService executor)
  {
    if (executor.isShutdown())
    {
      return;
    }

    executor.shutdown();
    try
    {
      if (!executor.awaitTermination(SHUTDOWN_TIMEOUT, TimeUnit.SECONDS))
      {
        executor.shutdownNow();
        if (!executor.awaitTermination(SHUTDOWN_TIMEOUT, TimeUnit.SECONDS))
        {
          LogServiceFactory.getInstance().logWarning("Executor pool did not terminate");
        }
      }
    }
    catch (InterruptedException e)
    {
      LogServiceFactory.getInstance().logWarning("Thread interrupted! Shutting down pool now.", e);

      executor.shutdownNow();

      Thread.currentThread().interrupt();
    }
  }
}
