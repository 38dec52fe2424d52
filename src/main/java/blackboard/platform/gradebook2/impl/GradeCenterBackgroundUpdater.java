package blackboard.platform.gradebook2.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.BundleUtil;
import blackboard.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Queued task that upgrades the grade center data of every course whose gradebook settings still
 * have upgrade_version 0. It walks the courses from the highest pk1 downward.
 */
public class GradeCenterBackgroundUpdater extends BaseQueuedOperation {

    /**
     * Query that returns the next course to upgrade.
     */
    private static final String QUERY_NO_MAX_PK = "select MAX( c.pk1 ) " + "from course_main c join gradebook_settings s on s.crsmain_pk1 = c.pk1 " + "where upgrade_version = 0";
    /**
     * Each lookup only sees pk1 values strictly below the previous course. For example, after
     * course 500 only courses with pk1 < 500 are considered. A course whose upgrade failed still
     * has upgrade_version 0, but it is never returned again.
     */
    private static final String QUERY_WITH_MAX_PK = QUERY_NO_MAX_PK + " and c.pk1 < ?";

    public void recoverDuringStartup(QueuedTaskManager.InternalQueueTask internalTask)
    {
        // The task is put back to waiting rather than resumed. execute starts again from the
        // highest pending pk1, so no per-course progress needs restoring.
        changeStatusToWaiting(internalTask);
    }

    @Override
    public String execute()
    {
        String results = "update.gradecenter.data.finished.successfully";

        List<Id> failedIds = new ArrayList<Id>();
        Id courseId = nextCourseToUpgrade(null);
        int success = 0;

        while (Id.isValid(courseId))
        {
            // Interruption is checked once per course, so a cancel takes effect between courses,
            // never during one course's upgrade.
            if (Thread.interrupted())
            {
                throw new RuntimeException(new InterruptedException("Update Grade Center Task has been interrupted"));
            }

            try
            {
                // A newer GradeCenterUpdateVersion would be applied here to update grade center tables from more recent versions.
                GradeCenterUpdater.GradeCenterUpdateVersion.USE_ONLY_GRADED_FOR_GRADING.upgrade(courseId);
                // upgrade logs and swallows its own failures, so a course is counted here as a
                // success even when its upgrade failed inside.
                success++;
            }
            catch (Throwable e)
            {
                // We catch all issues here. We don't want a failing course to stop the update of the other courses
                LogServiceFactory.getInstance().logError(
                        "An error occurred during the upgrade of grade center data for course: " + courseId.toExternalString(), e);

                failedIds.add(courseId);

                ExceptionUtil.checkForThreadDeath(e);
            }

            try
            {
                courseId = nextCourseToUpgrade(courseId);
            }
            catch (Throwable e)
            {
                // Logged for visibility; the next course is unknown, so the loop stops here
                LogServiceFactory.getInstance().logError(
                        "An error occurred during the upgrade of grade center data for course: " + courseId.toExternalString(), e);

                ExceptionUtil.checkForThreadDeath(e);
                break;
            }
        }

        if (failedIds.isEmpty())
        {
            _status = QueueTask.Status.COMPLETE;
            // The result is a bundle key with its arguments after '|'. For example,
            // "...successfully|12" means 12 upgraded courses, and "...errors|12,3" means 12
            // succeeded and 3 failed.
            results = "update.gradebook.data.finished.successfully|" + success;
        }
        else
        {
            _status = QueueTask.Status.COMPLETE_ERRORS;
            results = "update.gradebook.data.finished.errors|" + success + "," + failedIds.size();
        }

        // The result is prefixed with the "gradebook2" bundle name
        return "gradebook2|" + results;
    }

    /**
     * Returns the next course id to upgrade
     *
     * @param maxPk1 the previous course id
     * @return the next course id to upgrade
     * @see {@linkplain #QUERY_NO_MAX_PK}
     * @see {@linkplain #QUERY_WITH_MAX_PK}
     */
    private Id nextCourseToUpgrade(Id maxPk1)
    {
        String queryStr = Id.isValid(maxPk1) ? QUERY_WITH_MAX_PK : QUERY_NO_MAX_PK;

        JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
        if (Id.isValid(maxPk1))
        {
            query.setId(1, maxPk1);
        }

        // execute stops its loop once this yields an Id that is not valid.
        return query.getFirstId(Course.DATA_TYPE);
    }

    public String getTypeCode()
    {
        return "update_grade_center";
    }

    public String getDisplayName()
    {
        return BundleUtil.getMessage("gradebook2", "update.gradebook.data");
    }

}
