/*
 * Declares the database loader for TaskProgress records, obtained through Default.getInstance from
 * the database persistence manager under TYPE. Progress can be read by key, by a task and user
 * pair, by user and status, by user and course, by course or by user. Two methods return other
 * types: UserTaskProgress entries for one task, and TaskProgressSummary counts for a course.
 */
package blackboard.persist.task;

import blackboard.base.BbEnum;
import blackboard.data.task.TaskProgress;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface TaskProgressDbLoader extends Loader {
    public static final String TYPE = "TaskProgressDbLoader";

    public static final class Default {
        public static TaskProgressDbLoader getInstance() throws PersistenceException {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
                                                               .getDbPersistenceManager();
            return (TaskProgressDbLoader) pm.getLoader(TYPE);
        }
    }

    public TaskProgress loadById(Id pk1) throws KeyNotFoundException, PersistenceException;
    public TaskProgress loadById(Id pk1, Connection con) throws KeyNotFoundException, PersistenceException;
    public TaskProgress loadByTaskIdAndUserId(Id taskId, Id userId)
        throws KeyNotFoundException, PersistenceException;
    public TaskProgress loadByTaskIdAndUserId(Id taskId, Id userId, Connection con)
        throws KeyNotFoundException, PersistenceException;
    /**
     * status is typed only as BbEnum, so the signature does not restrict which enumeration the
     * caller passes.
     */
    public List<TaskProgress> loadByUserIdAndStatus(Id userId, BbEnum status)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Declares no checked exceptions, unlike most methods here; loadUserProgressForTaskId and
     * loadSummaryByCourseId are the same.
     */
    public List<TaskProgress> loadByUserIdAndCourseId(Id userId, Id crsId);

    public List<TaskProgress> loadByUserIdAndStatus(Id userId, BbEnum status, Connection con)
        throws KeyNotFoundException, PersistenceException;
    public List<TaskProgress> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
    public List<TaskProgress> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;

    public List<UserTaskProgress> loadUserProgressForTaskId(Id taskId);

    public List<TaskProgress> loadByCourseId(Id courseId, Connection con)
        throws KeyNotFoundException, PersistenceException;
    /**
     * Each TaskProgressSummary carries a task id and counts for completed, in-progress and
     * not-started progress.
     */
    public List<TaskProgressSummary> loadSummaryByCourseId(Id courseId);

}
