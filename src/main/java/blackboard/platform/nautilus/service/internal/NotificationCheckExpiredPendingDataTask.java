package blackboard.platform.nautilus.service.internal;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.singleton.SingletonTimerTask;

/**
 * Checks for pending data that has not been processed but should have been.
 * @deprecated
 **/
@Deprecated
public class NotificationCheckExpiredPendingDataTask extends SingletonTimerTask
{

	private static final String LOCK_ID = "bb.check.expired.pending.data";

	public NotificationCheckExpiredPendingDataTask()
	{
		// Every instance of this task passes the same lock id to SingletonTimerTask.
		super(LOCK_ID);
	}

	/**
	 * Performs the check for pending data that has not been processed but should have been.
	 * @see blackboard.util.singleton.SingletonTimerTask#execute()
	 */
	@Override
	public void execute() throws Exception
	{
		try
		{
			// Failures of the check are logged here rather than passed on to the caller of
			// execute.
			DiscoveryQueueManagerFactory.getInstance().checkForDataLoss();
		}
		catch (Exception e)
		{
			// grab the exception and log it
			BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus");
			String msg = bundle.getString("discovery.check.expired.pending.data.failure");
			LogServiceFactory.getInstance().logError(msg, e);
		}
	}
}
