package blackboard.persist.task;

import blackboard.data.ValidationException;
import blackboard.data.task.Task;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for tasks; TYPE must match the registered persister name used by Default.getInstance.
 */
public interface TaskDbPersister extends Persister {
    public static final String TYPE = "TaskDbPersister";

    public static final class Default {
        public static TaskDbPersister getInstance() throws PersistenceException {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            return (TaskDbPersister) pm.getPersister(TYPE);
        }
    }

    /**
     * Inserts or updates the task; the overload without a Connection manages its own.
     */
    public void persist(Task task) throws ValidationException, PersistenceException;
    public void persist(Task task, Connection con) throws ValidationException, PersistenceException;
    public void deleteById(Id pk1) throws KeyNotFoundException, PersistenceException;
    public void deleteById(Id pk1, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Attempts to delete a course task.
     * @param courseId - course id of the task owner
     * @param taskPk1 - the task id in persistence
     */
    public void safeCourseTaskDelete(Id courseId, Id taskPk1);
    
    /**
     * Attempts to delete a group task.
     * @param groupId - group id of the task owner
     * @param taskPk1 - the task id in persistence
     */
    public void safeGroupTaskDelete(Id groupId, Id taskPk1);
    
    /**
     * Attempts to delete a user task.
     * @param userId - user id of the task owner
     * @param taskPk1 - the task id in persistence
     */
    public void safeUserTaskDelete(Id userId, Id taskPk1);
}
