/*
 * Adds up elapsed wall-clock milliseconds over repeated start/stop intervals; _start holds the
 * running interval's start time, or -1 when stopped.
 */
package blackboard.util;

public class Counter
{
  private long _total = 0; // millisecs
  private long _start = NOT_STARTED;

  /** Flag indicating counter is not running */
  private static final long NOT_STARTED = -1;

  public Counter ()
  {
  }

  public void start ()
  {
    _start = System.currentTimeMillis();
  }

  public void stop ()
  {
    if (_start == NOT_STARTED)
      return;
    long end = System.currentTimeMillis();
    _total += (end - _start);
    _start = NOT_STARTED;
  }

  public double getTotalSecs ()
  {
    long l = getTotal();
    return l / 1000.0;
  }

  public long getTotal ()
  {
    if (_start == NOT_STARTED)
      return _total;
    // Stopping and restarting folds the current interval into the total, so a running counter can
    // be read without being halted.
    stop();
    long r = _total;
    start();
    return r;
  }

  public boolean isRunning ()
  {
    return _start != NOT_STARTED;
  }
}
