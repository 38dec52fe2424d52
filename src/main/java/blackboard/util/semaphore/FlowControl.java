/*
 * Limits how many operations run at once with a fair semaphore whose permit total moves up or down
 * by one after each release, based on how long that operation took. Callers pair acquire, which
 * returns a start time, with release, or time the work themselves and call releaseByDuration;
 * calls between the fast and slow thresholds leave the count unchanged.
 */
package blackboard.util.semaphore;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.Semaphore;

public class FlowControl
{
  // These values are initial defaults -- the intent thereafter is to dynamically adjust the
  // number of permits related to the FlowControl class utilizing this instance based the duration
  // supplied to a call to its release method.

  private static int FLOW_CONTROL_PERMIT_COUNT = 5;
  private static final int MIN_CONCURRENT_OPERATIONS = 2;
  private static final int MAX_CONCURRENT_OPERATIONS = 20;
  private static final int MAX_MS_DURATION_FOR_FAST_CALL = 100;
  private static final int MIN_MS_DURATION_FOR_SLOW_CALL = 1000;

  private ReducibleSemaphore _flowControl;
  private int _permitCount = FLOW_CONTROL_PERMIT_COUNT;
  private int _minConcurrent = MIN_CONCURRENT_OPERATIONS;
  private int _maxConcurrent = MAX_CONCURRENT_OPERATIONS;
  private int _maxMSFastCall = MAX_MS_DURATION_FOR_FAST_CALL;
  private int _minMSSlowCall = MIN_MS_DURATION_FOR_SLOW_CALL;

  public FlowControl()
  {
    // Keeps every limit at the class defaults: 5 permits, 2 to 20 concurrent, fast under 100 ms,
    // slow over 1000 ms.
    _flowControl = new ReducibleSemaphore(FLOW_CONTROL_PERMIT_COUNT, true);
  }

  public FlowControl(int permitCount, int minConcurrent, int maxConcurrent, int maxMSFastCall, int minMSSlowCall)
  {
    _permitCount = permitCount;
    _minConcurrent = minConcurrent;
    _maxConcurrent = maxConcurrent;
    _maxMSFastCall = maxMSFastCall;
    _minMSSlowCall = minMSSlowCall;

    _flowControl = new ReducibleSemaphore(_permitCount, true);
  }

  public long acquire() throws InterruptedException
  {
    _flowControl.acquire();

    // The time is taken after the permit is granted, so time spent waiting is not counted in the
    // later duration.
    return System.currentTimeMillis();
  }

  public int getPermitCount()
  {
    return _permitCount;
  }

  public void release(long startTime)
  {
    long duration = System.currentTimeMillis() - startTime;
    releaseByDuration(duration);
  }

  public void releaseByDuration(long duration)
  {
    // The caller's permit goes back before the adjustment, so a reduction can consume the permit
    // just freed.
    _flowControl.release();
    dynamicallyAdjustFlowControlPermits(duration);
  }

  @VisibleForTesting
  protected int availablePermits()
  {
    return _flowControl.availablePermits();
  }

  @VisibleForTesting
  protected boolean tryAcquire()
  {
    return _flowControl.tryAcquire();
  }

  @VisibleForTesting
  protected void releaseMultiple(int permits)
  {
    _flowControl.release(permits);
  }

  @VisibleForTesting
  protected synchronized void dynamicallyAdjustFlowControlPermits(long durationInMs)
  {
    // Forcing an increase in permitCount
    if (durationInMs < _maxMSFastCall)
    {
      if (_permitCount < _maxConcurrent)
      {
        // With defaults, a 40 ms call at 5 permits raises the count to 6 and releases one extra
        // permit so another caller can proceed; at 20 nothing changes.
        _permitCount++;
        _flowControl.release();
      }
    }
    // Forcing a decrease in permitCount -- thus requiring an extra acquire
    else if (durationInMs > _minMSSlowCall)
    {
      if (_permitCount > _minConcurrent)
      {
        _permitCount--;
        // Removes a permit without blocking, so available permits may drop below zero until enough
        // holders release.
        _flowControl.reducePermits(1);
      }
    }
  }

  // Exposes the protected reducePermits method of Semaphore.
  private class ReducibleSemaphore extends Semaphore
  {
    private static final long serialVersionUID = 3234263544353987L;

    public ReducibleSemaphore(int permits, boolean fair)
    {
      super(permits, fair);
    }

    @Override
    public void reducePermits(int reduction)
    {
      super.reducePermits(reduction);
    }
  }
}
