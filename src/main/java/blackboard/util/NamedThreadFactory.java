/*
 * Names every thread it makes after one pool, adding a dash and a number that counts up per
 * factory.
 */
package blackboard.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named after their pool: &lt;pool name&gt;-1, &lt;pool name&gt;-2, ...
 */
public class NamedThreadFactory implements ThreadFactory
{
  private final String _poolName;
  /**
   * Atomic, so threads made at the same time still get distinct numbers; for pool "io", the first
   * thread is io-1 and the next io-2.
   */
  private final AtomicInteger _threadNumber = new AtomicInteger(1);

  public NamedThreadFactory(String poolName)
  {
    _poolName = poolName;
  }

  @Override
  public Thread newThread(Runnable r)
  {
    return new Thread(r, _poolName + "-" + _threadNumber.getAndIncrement());
  }
}
