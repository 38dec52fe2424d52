package blackboard.platform.servlet.processing.impl;

import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolService;
import blackboard.xml.XmlUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Fixed-size pool for long tasks whose Futures are cached by hash code so later requests can poll
 * them.
 */
public class LongRunningTaskThreadPoolServiceImpl implements LongRunningTaskThreadPoolService, SingletonService
{
  private static LongRunningTaskCache taskCache = null;
  private int _threadCount;
  private int _secondsToWait;
  private ExecutorService _threadPool = null;

  /**
   * Submits a task to the task thread pool that will be executed immediately. The resulting Future is stored in the
   * task cache under its hash code.
   *
   * @param aWorker the task to run
   * @return the Future of the submitted task
   */
  @Override
  public Future<?> executeTask(final Callable<?> aWorker)
  {
    return executeTask(aWorker, true);
  }

  /**
   * Submits a task to the task thread pool that will be executed immediately. This method can store the resulting
   * Future in the task cache.
   *
   * @param aWorker the task to run
   * @param storeTask whether to store the Future in the task cache
   * @return the Future of the submitted task
   */
  @Override
  public Future<?> executeTask(final Callable<?> aWorker, final boolean storeTask)
  {
    Future<?> f = submitTaskToPool(aWorker);
    if (storeTask)
    {
      // The key is the Future's hash code as a decimal string, e.g. 12345 gives "12345", and callers
      // must pass that same string to look the task up.
      taskCache.putTaskInCache(Integer.toString(f.hashCode()), f);
    }
    return f;
  }

  /**
   * Like executeTask(Callable, boolean); the pool thread carries the given name while it runs the
   * task and its own name again afterwards.
   *
   * @param aWorker the task to run
   * @param storeTask whether to store the Future in the task cache
   * @param threadName the name of the thread while it runs the task
   * @return the Future of the submitted task
   */
  @Override
  public Future<?> executeTask(final Callable<?> aWorker, final boolean storeTask, final String threadName)
  {
    return executeTask(new Callable<Object>()
    {
      @Override
      public Object call() throws Exception
      {
        Thread thread = Thread.currentThread();
        String poolName = thread.getName();
        thread.setName(threadName);
        try
        {
          return aWorker.call();
        }
        finally
        {
          thread.setName(poolName);
        }
      }
    }, storeTask);
  }

  /**
   * Determines if a Future is done executing
   *
   * @param id the task key
   * @return true if the Future is cached and done
   */
  @Override
  public boolean isFutureDone(final String id)
  {
    Future<?> f = null;
    try
    {
      f = taskCache.getTaskById(id);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // A lookup failure counts as not done, the same as an unknown id.
    return ((f != null) && (f.isDone()));
  } 

  /**
   * Retrieves a Future by looking it up in the task cache. If the task is complete or cancelled, this method will
   * remove the task from the cache.
   *
   * @param id the task key
   * @return the cached Future, or null if none is found
   */
  @Override
  public Future<?> getFutureByKey(final String id)
  {
    Future<?> f = null;
    try
    {
      f = taskCache.getTaskById(id);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Done or cancelled Futures are flushed on first retrieval, so a second call with the same id
    // returns null.
    if ((f != null) && (f.isDone() || f.isCancelled()))
    {
      taskCache.flushTaskByTaskId(id);
    }
    return f;
  }

  /**
   * Allows executing tasks to finish, no new tasks will be accepted
   */
  @Override
  public void serviceShutdown()
  {
    // Disable new tasks from being submitted
    try
    {
      // Allow executing tasks to finish
      _threadPool.shutdown();
      // Waits up to _secondsToWait seconds for running tasks; if they are still running then, they
      // are interrupted via shutdownNow.
      if (!_threadPool.awaitTermination(_secondsToWait, TimeUnit.SECONDS))
      {
        // Cancel currently executing tasks
        _threadPool.shutdownNow();
      }
    }
    catch (InterruptedException ie)
    {
      // (Re-)Cancel if current thread also interrupted
      _threadPool.shutdownNow();
      // Preserve interrupt status
      Thread.currentThread().interrupt();
    }
    // After shutdown any cache-using method throws NullPointerException until serviceInit runs
    // again.
    taskCache = null;
  }

  /**
   * Creates a fixed size thread pool with the configured settings
   */
  @Override
  public void serviceInit(final ConfigurationService config)
  {
    // The cache must be assigned before any task is submitted, since submission writes the Future
    // into it.
    taskCache = LongRunningTaskCache.getInstance();

    final ConfigurationService configService = ConfigurationServiceFactory.getInstance();
    final String threadCountString = configService.getBbProperty("bbconfig.pleasewait.threadpool.size");
    final String secondsString = configService.getBbProperty("bbconfig.pleasewait.seconds_to_wait");
    // Both values come from bb properties; the pool size must be at least 1 or newFixedThreadPool
    // throws IllegalArgumentException.
    _secondsToWait = XmlUtil.parseInteger(secondsString);
    _threadCount = XmlUtil.parseInteger(threadCountString);
    _threadPool = Executors.newFixedThreadPool(_threadCount);
  }

  /**
   * Gets the interface under which this service is registered.
   * 
   * @return The service interface.
   */
  @Override
  public Class<?> getServiceInterface()
  {
    return LongRunningTaskThreadPoolService.class;
  }

  /**
   * Does nothing; setup happens in serviceInit.
   */
  @Override
  public void serviceStartup()
  {
    // Do nothing here
  }

  /**
   * Takes the callable and submits it to the ThreadPool. The caller decides whether the returned Future is put
   * into the cache with its key (hash code) so that it can be retrieved later.
   *
   * @param aWorker the task to run
   * @return the Future of the submitted task
   */
  private Future<?> submitTaskToPool(final Callable<?> aWorker)
  {
    Future<?> f = _threadPool.submit(aWorker);
    return f;
  }
}
