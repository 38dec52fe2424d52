package blackboard.ls.ews;

import blackboard.ls.ews.service.NotificationManagerFactory;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.singleton.SingletonTimerTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This class invokes the NotificationManager service method to refresh all rules.
 * This has to be refreshed daily so that last access rules are working correctly eventhough
 * students do not access Bb course a particular day.
 */
@BackendProcess
public class NotificationRuleCalculationTask extends SingletonTimerTask
{
    private static final int EWS_RULES_REFRESH_DEFAULT_HOUR = 3;
    private static final int EWS_RULES_REFRESH_DEFAULT_MINUTE = 0;
    /**
     * kk is the 1-24 hour field, so "24:00" is accepted and gives hour 0, which means a midnight
     * refresh.
     */
    private static final String EWS_RULES_REFRESH_DATE_FORMAT = "kk:mm";

    private Calendar _lastStartedTime;

    private static final String LOCK_ID = "bb.ews.refresh.all.rules";
    /**
     * Default Constructor.
     */
    public NotificationRuleCalculationTask()
    {
        super(LOCK_ID);
    }

    /**
     * Executes this system task.
     *
     * @throws Exception is thrown if the task execution encounters any error.
     */
    @Override
    public void execute() throws Exception
    {
        // Captured once so that the window check and the stored last-start time use the same
        // instant.
        Calendar currentTime = Calendar.getInstance();

        // Get the configured EWS Rules Refresh time
        String ewsScheduledRefreshTime =  ConfigurationServiceFactory.getInstance().
                                                getBbProperty("bbconfig.ews.all.rules.refresh.time");
        LogServiceFactory.getInstance().logInfo("Configured EWS Rules Refresh Time is: " + ewsScheduledRefreshTime);

        // Create an EWS Rules Refresh Time equivalent to the current time
        SimpleDateFormat dateFormat = new SimpleDateFormat(EWS_RULES_REFRESH_DATE_FORMAT);
        Calendar tempEwsRefreshTime = Calendar.getInstance();

        // Find the final EWS Rules Refresh Time based on the configured value.
        Calendar ewsRefreshTime = Calendar.getInstance();

        // The configured value should be in the format kk:mm
        // If the value is not in the expected format a ParseException is thrown
        // Catch the exception, log an error and continue with the default EWS Rules Refresh time of 3:00AM
        try
        {
            // The parsed value is a time on the epoch date. Only its hour and minute are copied
            // onto today, and the current seconds and milliseconds are kept.
            tempEwsRefreshTime.setTime(dateFormat.parse(ewsScheduledRefreshTime));

            ewsRefreshTime.set(Calendar.HOUR_OF_DAY, tempEwsRefreshTime.get(Calendar.HOUR_OF_DAY));

            ewsRefreshTime.set(Calendar.MINUTE, tempEwsRefreshTime.get(Calendar.MINUTE));
        }
        catch (ParseException pExp)
        {
            LogServiceFactory.getInstance().logError("ParseException occured when formatting the Configured EWS Rules Refresh Time: " +
                                                   ewsScheduledRefreshTime + ". " +
                                                   "The expected configured format for EWS Rules Refresh Time should be: " +
                                                   EWS_RULES_REFRESH_DEFAULT_HOUR + ":" + EWS_RULES_REFRESH_DEFAULT_MINUTE +
                                                   ". Using the Default EWS Rules Refresh Time instead: " +
                                                   EWS_RULES_REFRESH_DEFAULT_HOUR + ":" + EWS_RULES_REFRESH_DEFAULT_MINUTE, pExp);

            // Use the default EWS Rules Refresh Time if invalid time is configured
            ewsRefreshTime.set(Calendar.HOUR_OF_DAY, EWS_RULES_REFRESH_DEFAULT_HOUR);
            ewsRefreshTime.set(Calendar.MINUTE, EWS_RULES_REFRESH_DEFAULT_MINUTE);
        }

        // There is no previous start on the first run after startup, so the window opens 10
        // minutes back. For example, a first run at 03:05 with a 03:00 refresh time gives the
        // window 02:55-03:05, so the refresh still happens.
        if (_lastStartedTime == null)
        {
            _lastStartedTime = Calendar.getInstance();
            _lastStartedTime.setTime(currentTime.getTime());
            // Remove 10 minutes so that if we just missed the refresh time, we still run
            _lastStartedTime.add(Calendar.MINUTE, -10);
        }

        // Refresh all the rules only if the refresh time fell between the last run and now.
        try
        {
            // Both ends of the window are strict. Because each run starts where the last one
            // ended, a refresh time is normally hit once per day. For example, runs at 02:58 and
            // 03:03 catch a 03:00 refresh.
            if (ewsRefreshTime.after(_lastStartedTime) &&
                ewsRefreshTime.before(currentTime))
            {
                NotificationManagerFactory.getInstance().refreshAllRules();
            }
            // This line is skipped when refreshAllRules throws. The old start time is kept, so the
            // next run's window still covers the refresh time and the refresh is tried again.
            _lastStartedTime = currentTime;
        }
        catch (Exception e)
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("ews");
            String failMessage = bundle.getString("ews.refresh.all.rules.results.fail");
            LogServiceFactory.getInstance().logError(failMessage, e);
        }
    }
}
