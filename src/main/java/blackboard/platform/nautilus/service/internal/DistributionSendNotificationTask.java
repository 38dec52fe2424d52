/*
 * A timer task that, on each tick, hands itself to SingletonManager under a fixed lock id. Its
 * execute method asks the distribution manager to post ready notifications. init must run before
 * getInterval is useful, because the interval is copied from the descriptor's period.
 */
package blackboard.platform.nautilus.service.internal;

import blackboard.platform.impl.services.task.BbTimerTask;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.service.DistributionManagerFactory;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

public class DistributionSendNotificationTask extends BbTimerTask implements SingletonOperation
{
  private int _delayInterval;

  /**
   * The lock id every instance shares, so that SingletonManager can coordinate runs of this
   * operation.
   */
  private static final String LOCK_ID = "bb.distribution.sendnotification";

  public String getLockId()
  {
    return LOCK_ID;
  }

  public int getInterval()
  {
    return _delayInterval;
  }

  @Override
  public void init(TaskDescriptor td)
  {
    _delayInterval = td.getPeriod().intValue();
  }

  @Override
  public void run()
  {
    // run does no work itself; it only passes this operation, with its lock id, to
    // SingletonManager.
    SingletonManager.execute(this);
  }

  public void execute() throws Exception
  {      
    try
    {
      DistributionManagerFactory.getInstance().postReadyNotifications(null);
    }
    catch (Exception e)  
    {
      // Log the exception, but don't rethrow it.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("notification");
      // The failure is logged with a localized message and swallowed, so a failed post does not
      // propagate out of execute.
      String failureMessage = bundle.getString("distribution.send.notification.failure");
      LogServiceFactory.getInstance().logError(failureMessage, e);
    }
  }

}
