package blackboard.util;

import java.util.concurrent.Callable;

/**
 * Thread helpers.
 */
public class ThreadUtil
{
  /**
   * Runs the callable with the given context class loader set on the current thread, and puts the
   * previous one back afterwards.
   */
  public static <T> T callWithContextClassLoader(Callable<T> callable, ClassLoader loader) throws Exception
  {
    Thread thread = Thread.currentThread();
    ClassLoader previous = thread.getContextClassLoader();
    thread.setContextClassLoader(loader);
    try
    {
      return callable.call();
    }
    finally
    {
      thread.setContextClassLoader(previous);
    }
  }
}
