package blackboard.platform.monitor.impl;

import blackboard.platform.monitor.MonitorEvent;
import blackboard.platform.monitor.MonitorEventFilter;
import blackboard.platform.monitor.MonitorListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the listeners of one monitor and delivers its events to them. By default events are
 * delivered on a thread of the monitor's own, so the code that raises them is not held up.
 *
 */
public class MonitorSupport<E extends MonitorEvent, L extends MonitorListener>
{
  /** Every support that has started a delivery thread, so that {@link #shutdown()} can stop them. */
  private static final List<MonitorSupport<?, ?>> _supports = new CopyOnWriteArrayList<MonitorSupport<?, ?>>();
  private static volatile boolean _shutdown = false;

  private final AbstractMonitor<E, L> _monitor;
  private final List<L> _listeners = new CopyOnWriteArrayList<L>();
  private volatile boolean _async = true;
  private ExecutorService _executor;

  public MonitorSupport(AbstractMonitor<E, L> monitor)
  {
    _monitor = monitor;
  }

  /**
   * Stops the delivery threads of all monitors. Events raised afterwards are delivered on the
   * calling thread.
   */
  public static void shutdown()
  {
    _shutdown = true;
    for (MonitorSupport<?, ?> support : _supports)
    {
      support.stop();
    }
    _supports.clear();
  }

  public boolean hasListeners()
  {
    return !_listeners.isEmpty();
  }

  public void addMonitorListener(L listener)
  {
    if (listener != null && !_listeners.contains(listener))
    {
      _listeners.add(listener);
    }
  }

  public void removeMonitorListener(L listener)
  {
    _listeners.remove(listener);
  }

  public void removeAllListeners()
  {
    _listeners.clear();
  }

  public boolean isAsync()
  {
    return _async;
  }

  public void setAsync(boolean async)
  {
    _async = async;
  }

  /**
   * Delivers the event to every listener that accepts it.
   */
  public void fireEvent(final E e)
  {
    for (final L l : _listeners)
    {
      if (l instanceof MonitorEventFilter && !((MonitorEventFilter<E>) l).accepts(e))
      {
        continue;
      }
      ExecutorService executor = _async ? getExecutor() : null;
      if (executor == null)
      {
        _monitor.fireEvent(e, l);
        continue;
      }
      try
      {
        executor.execute(new Runnable()
        {
          public void run()
          {
            _monitor.fireEvent(e, l);
          }
        });
      }
      catch (RejectedExecutionException ree)
      {
        _monitor.fireEvent(e, l);
      }
    }
  }

  private synchronized ExecutorService getExecutor()
  {
    if (_shutdown)
    {
      return null;
    }
    if (_executor == null)
    {
      final String name = _monitor.getThreadPrefix();
      _executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
      });
      _supports.add(this);
    }
    return _executor;
  }

  private synchronized void stop()
  {
    if (_executor != null)
    {
      _executor.shutdown();
      try
      {
        _executor.awaitTermination(5, TimeUnit.SECONDS);
      }
      catch (InterruptedException ie)
      {
        Thread.currentThread().interrupt();
      }
      _executor = null;
    }
  }
}
