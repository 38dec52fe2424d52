package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.NamedThreadFactory;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Update grade center data based on settings versions.
 *
 */
public final class GradeCenterUpdater
{

    /**
     * This enum represents the different versions of grade center updates. A new version should be added here if the
     * upgrade to run updates a table that is not synchronously updated on any required call.
     */
    public enum GradeCenterUpdateVersion
    {
        // Upgrade version 1: runs the UseOnlyGradedForGradingUpgradeOperation for a course.
        USE_ONLY_GRADED_FOR_GRADING
        {
            // isUpToDate compares a course's stored version against this number, so a course is
            // treated as current only at exactly this value.
            @Override
            public int getUpgradeVersion()
            {
                return 1;
            }

            @Override
            public SingletonOperation getSingletonOperation(Id courseId)
            {
                return new UseOnlyGradedForGradingUpgradeOperation(courseId, getUpgradeVersion());
            }
        };

        /**
         * The version of the upgrade this instance represents.
         *
         * @return the version of the upgrade this instance represents
         */
        abstract public int getUpgradeVersion();

        /**
         * Returns a {@linkplain SingletonOperation} that will update the grade center tables for course represented by
         * {@code courseId} with the upgrade this instance represents.
         *
         * @param courseId the course that needs to be updated.
         * @return a SingletonOperation that will update the grade center tables for a given course
         */
        abstract public SingletonOperation getSingletonOperation(Id courseId);

        /**
         * Upgrades {@code courseId} using the logic from this instance.
         *
         * @param courseId the course to upgrade
         */
        public void upgrade(Id courseId)
        {
            try
            {
                // Any failure is logged here and not rethrown, so callers cannot tell from the
                // return whether the course was upgraded.
                SingletonManager.execute(getSingletonOperation(courseId));
            }
            catch (Throwable th)
            {
                ExceptionUtil.checkForThreadDeath(th);

                LogServiceFactory.getInstance().logError(
                        "Failed while executing Grade Center Upgrade " + getUpgradeVersion() + " on course "
                                + courseId.toExternalString(), th);
            }
        }
    }

    /** Singleton. */
    private static GradeCenterUpdater INSTANCE = new GradeCenterUpdater();

    /**
     * A map of the loaded grade center upgrade versions per course for the current instance of the VM. It links
     * courseIds with the corresponding upgrade instance version.
     */
    private Map<Id, Integer> _versionPerCourse = new HashMap<Id, Integer>();

    /**
     * A map of when the last upgrade was run per course.
     */
    private Map<Id, Long> _lastUpgradePerCourse = new HashMap<Id, Long>();

    /**
     * Executor used to run the upgrades.
     */
    private static ExecutorService EXECUTOR;

    /**
     * Returns an instance of the class.
     *
     * @return the updater instance
     */
    public final static GradeCenterUpdater get()
    {
        return INSTANCE;
    }

    /**
     * Private constructor of the class.
     */
    private GradeCenterUpdater()
    {
    }

    public boolean checkAndStartUpdate()
    {
        // The course comes from the current request context. Without a valid one, nothing is
        // checked and false is returned.
        Id courseId = ContextManagerFactory.getInstance().getContext().getCourseId();
        if (Id.isValid(courseId))
        {
            return checkAndStartUpdate(courseId);
        }
        else
        {
            // no course in context, there is nothing to check
            return false;
        }
    }

    /**
     * Checks the version of the grade center data against the version stored in the GradebookSettings and triggers an
     * upgrade if the two doesn't match.
     *
     * @param courseId the course to check.
     * @return {@code true} if the instance version matches the expected for this code base, {@code false} if an upgrade
     *         has been triggered or if the upgrade was too soon since last call and so it has been ignored.<br>
     *         Returning {@code false} means that things *might* break.
     */
    public boolean checkAndStartUpdate(final Id courseId)
    {
        // false is returned whenever the course is behind, whether an upgrade was just submitted
        // or skipped by the 30 second throttle.
        if (!isUpToDate(courseId))
        {
            if (isEnoughTimeBetweenUpgrade(courseId))
            {
                // The upgrade runs on a pool thread. The calling request still sees the old data
                // and gets false.
                getExecutor().submit(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // always run the upgrade, without checking the version again
                        {
                            GradeCenterUpdateVersion.USE_ONLY_GRADED_FOR_GRADING.upgrade(courseId);
                            // Clears any version held in memory for the course, so later checks
                            // read the stored value through GradebookSettingsDAO.
                            _versionPerCourse.remove(courseId);
                        }
                    }

                });
            }

            return false;
        }

        return true;
    }

    /**
     * Allows at most one submission per course every 30 seconds. The first call for a course
     * always passes. With a submission at 0 ms, a call at 20000 ms or at exactly 30000 ms returns
     * false, and a call at 30001 ms returns true.
     */
    private synchronized boolean isEnoughTimeBetweenUpgrade(Id courseId)
    {
        // just use this to prevent a bunch of requests at the same time to try to upgrade the data
        Long lastUpgradeTime = _lastUpgradePerCourse.get(courseId);
        long now = Calendar.getInstance().getTimeInMillis();
        // 30 seconds between updates
        if ((null == lastUpgradeTime) || ((now - lastUpgradeTime) > 30000))
        {
            // The time is recorded when the upgrade is submitted, not when it finishes.
            _lastUpgradePerCourse.put(courseId, now);
            return true;
        }

        return false;
    }

    /**
     * Checks if the grade center data needs to be upgraded.
     *
     * @param courseId the course to check.
     * @return {@code true} : The version of the settings and this instance matches<br>
     *         {@code false} : The version of the settings and this instance don't match
     */
    public boolean isUpToDate(Id courseId)
    {
        // Only an exact match with the latest version counts. A course still at 0, or at any other
        // value, triggers an upgrade.
        int currentVersion = getCurrentVersion(courseId);

        // We always try to upgrade to the latest from any installed version
        return currentVersion == GradeCenterUpdateVersion.USE_ONLY_GRADED_FOR_GRADING.getUpgradeVersion();
    }

    private int getCurrentVersion(Id courseId)
    {
        // The in-memory map is consulted first. On a miss the value comes from the settings DAO
        // and is not put back into the map.
        Integer currentVersion = _versionPerCourse.get(courseId);
        if (null == currentVersion)
        {
            currentVersion = GradebookSettingsDAO.get().getUpgradeVersion(courseId);
        }

        return currentVersion;
    }

    private static synchronized ExecutorService getExecutor()
    {
        if (null == EXECUTOR)
        {
            // Created lazily on first use. A cached pool starts threads on demand and reuses idle
            // ones.
            EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("UpgradeGradeCenterData"));
        }

        return EXECUTOR;
    }

}
