package blackboard.platform.nautilus.service.internal;

import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.service.DistributionManagerFactory;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.singleton.SingletonTimerTask;

import java.util.Calendar;

@BackendProcess
public class NotificationRemoveStaleDataTask extends SingletonTimerTask
{
  /** Task lock id. */
  private static final String LOCK_ID = "bb.remove.stale.notification.data";

  private static final String STALE_DATA_REMOVAL_TIME_PROPERTY =
      "nautilus.staleDataRemove.executionTime";
  private static final String DEFAULT_STALE_DATA_REMOVAL_TIME = "1:00";

  /** This keeps track of the last time that we checked */
  private static Calendar _lastCheckTime = null;

  /**
   * Constructor
   */
  public NotificationRemoveStaleDataTask()
  {
    super(LOCK_ID);
  }

  @Override
  public void init(TaskDescriptor td)
  {
    // Because the window starts at init, a scheduled time that passed before startup does not fire
    // on the first run.
    super.init(td);
    // initialize the last executed time
    _lastCheckTime = Calendar.getInstance();
  }

  /**
   * This is the nautilus housekeeping task.  It performs due notification housekeeping, posts the daily
   * digest when its scheduled time has arrived and removes stale notification recipients at the configured time.
   */
  @Override
  public void execute() throws Exception
  {
    try
    {
      InternalNotificationStoreManager notificationManager = InternalNotificationStoreManagerFactory.getInstance();

      // get the current time
      Calendar currentTime = Calendar.getInstance();

      // if notifications are turned off, silently quit
      if (!notificationManager.isNotificationsEnabled())
      {
        // set the last executed time and return
        _lastCheckTime = currentTime;
        // The last check time still advances, so times that pass while notifications are off do
        // not fire later once they are turned back on.
        return;
      }

      notificationManager.performDueNotificationHousekeeping();

      // check to see if it's time to send the daily digest to the queue
      NotificationGeneralSetting setting = InternalNotificationStoreManagerFactory.getInstance()
          .getGeneralSetting(NotificationGeneralSetting.AdminAttribute.DEFAULT_SEND_DIGEST_TIME,
          NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
      // Without a digest time setting, the digest is skipped; the stale-data step still runs.
      if (setting != null)
      {
        // check if we should post the digest
        if (hasScheduledTimeArrived(setting.getAttributeValue(), currentTime))
        {
          // post the daily digest to the notification queue
          DistributionManagerFactory.getInstance().postDigestEmail();
        }
      }

      try
      {
        // Check if it is time to remove stale data
        String staleDataRemovalTime =
            NautilusToolbox.getNautilusProperties().getProperty(STALE_DATA_REMOVAL_TIME_PROPERTY,
            DEFAULT_STALE_DATA_REMOVAL_TIME);
        // With the default "1:00", removal runs on the first pass whose window contains 01:00.
        if (hasScheduledTimeArrived(staleDataRemovalTime, currentTime))
        {
          notificationManager.removeStaleNotificationRecipients();
        }
      }
      finally
      {
        // set the last executed time
        _lastCheckTime = currentTime;
      }
    }
    catch (Exception e)
    {
      // An exception before the stale-data step skips the last-check update. The next run then
      // checks from the older time and can repeat steps that already ran.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus");
      String str = bundle.getString("remove.stale.data.task.execute.failure");
      LogServiceFactory.getInstance().logError(str, e);
    }
  }

  /**
   * Return whether the given time of day falls between the last check and the current time
   *
   * @param timeStr The time string, e.g. 13:01
   * @param currentTime The time to compare against
   * @return true if the given time has arrived, false otherwise.
   */
  private static boolean hasScheduledTimeArrived(String timeStr, Calendar currentTime)
  {
    // The value needs a colon. Without one, substring(0, -1) throws; non-digits throw
    // NumberFormatException. execute catches and logs either.
    timeStr = timeStr.trim();
    int pos = timeStr.indexOf(":");
    int hour24 = Integer.parseInt(timeStr.substring(0, pos));
    int min = Integer.parseInt(timeStr.substring(pos + 1));
    // Hour and minute are set on the date of currentTime with zero seconds and milliseconds; a
    // result later than currentTime moves back one day. A lenient Calendar reads "25:00" as 01:00
    // of the following day before that step. Example: last check 00:58, now
    // 01:03, "1:00" gives today 01:00, which is inside the window, so it fires.
    Calendar time = (Calendar) currentTime.clone();
    time.set(Calendar.HOUR_OF_DAY, hour24);
    // If init has not run, _lastCheckTime is null and Calendar.after(null) returns false, so
    // nothing fires.
    time.set(Calendar.MINUTE, min);
    time.set(Calendar.SECOND, 0);
    time.set(Calendar.MILLISECOND, 0);
    if (time.after(currentTime))
    {
      time.add(Calendar.DAY_OF_MONTH, -1);
    }
    // Return whether the scheduled time has arrived
    return time.after(_lastCheckTime) && !time.after(currentTime);
  }
}
