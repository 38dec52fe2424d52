/*
 * Declares the database loader for Task objects, which Default.getInstance fetches from the
 * database persistence manager under TYPE. Tasks can be loaded by primary key, course, group or
 * user, and several lookups have an overload that takes a Connection so they can run on the
 * caller's connection. Two of the group-task methods take a loadCompleted flag. The group-task
 * methods and loadByGroupId are the only ones whose throws clauses leave out KeyNotFoundException.
 */
package blackboard.persist.task;

import blackboard.base.BbList;
import blackboard.data.task.Task;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface TaskDbLoader extends Loader {
    public static final String TYPE = "TaskDbLoader";

    public static final class Default {
        public static TaskDbLoader getInstance() throws PersistenceException {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            return (TaskDbLoader) pm.getLoader(TYPE);
        }
    }

    public Task loadById(Id pk1) throws KeyNotFoundException, PersistenceException;
    public Task loadById(Id pk1, Connection con) throws KeyNotFoundException, PersistenceException;
    public List<Task> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
    public List<Task> loadByGroupId(Id groupId) throws PersistenceException;
    public List<Task> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
    public List<Task> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
    public List<Task> loadGroupTasksByUserId(Id userPk1, boolean loadCompleted) throws PersistenceException;
    /**
     * Takes a course-user key, where loadGroupTasksByUserId takes a user key; both take the same
     * completed-task flag.
     */
    public List<Task> loadGroupTasksByCourseUserId(Id courseUserPk1, boolean loadCompleted) throws PersistenceException;
    public List<Task> loadGroupTasksByCourseId(Id courseId) throws PersistenceException;
    public List<Task> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
    public List<Task> loadActiveByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
    /**
     * The overload with a Connection returns a plain List, but this one returns BbList, so callers
     * that depend on the BbList type must use this form.
     */
    public BbList<Task> loadActiveByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
    public List<Task> loadActiveByCourseIdAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;
    public List<Task> loadActiveByCourseIdAndUserId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
}
