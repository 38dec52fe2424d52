/*
 * Saves and deletes Task rows. persist and deleteById hand TaskDbMap.MAP to the NewBaseDbPersister
 * base class, while the three safe*Delete methods run fixed SQL through JdbcQueryHelper. Those
 * fixed statements delete a task only when its owner key and task_type code both match, so a task
 * id paired with the wrong course, group or user matches no row and nothing is deleted.
 */
package blackboard.persist.task.impl;

import blackboard.data.ValidationException;
import blackboard.data.task.Task;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.task.TaskDbPersister;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;

import java.sql.Connection;

/**
 * TaskDbPersisterImpl
 */
public class TaskDbPersisterImpl extends NewBaseDbPersister<Task> implements TaskDbPersister
{
  /**
   * Constructs a DbPersister of type Task
   */
  public TaskDbPersisterImpl()
  {
    super(false);
  }

  /**
   * @see blackboard.persist.task.TaskDbPersister#persist(blackboard.data.task.Task)
   */
  public void persist(Task target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * Implementation of TaskDbPersister
   * @see blackboard.persist.task.TaskDbPersister#persist(blackboard.data.task.Task, java.sql.Connection)
   */
  public void persist(Task target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(TaskDbMap.MAP, target, con);
  }

  /**
   * @see blackboard.persist.task.TaskDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * @see blackboard.persist.task.TaskDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The delete is driven by the map and the "id" property, which TaskDbMap maps to pk1.
    DeleteProcedureQuery query = new DeleteProcedureQuery(TaskDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void safeCourseTaskDelete(Id taskId, Id courseId)
  {
    // Progress rows in tasks_users are removed first, because the subquery finds them through the
    // tasks row; deleting the task first would leave them unmatched and in place.
    JdbcQueryHelper deleteProgress = new JdbcQueryHelper("DELETE FROM tasks_users WHERE tasks_pk1 in (select pk1 from tasks where pk1=? and crsmain_pk1=? and task_type='C')");
    deleteProgress.setId(1, taskId);
    deleteProgress.setId(2, courseId);
    deleteProgress.executeUpdate();

    // Matches only course tasks ('C') of this course.
    JdbcQueryHelper deleteTask = new JdbcQueryHelper("DELETE FROM tasks WHERE pk1=? and crsmain_pk1=? and task_type='C'");
    deleteTask.setId(1, taskId);
    deleteTask.setId(2, courseId);
    deleteTask.executeUpdate();
  }

  public void safeGroupTaskDelete(Id taskId, Id groupId)
  {
    // Deletes only the tasks row; tasks_users is not touched here.
    JdbcQueryHelper deleteTask = new JdbcQueryHelper("DELETE FROM tasks WHERE pk1=? and groups_pk1=? and task_type='G'");
    deleteTask.setId(1, taskId);
    deleteTask.setId(2, groupId);
    deleteTask.executeUpdate();
  }

  public void safeUserTaskDelete(Id taskId, Id userId)
  {
    // users_pk1 is the column TaskDbMap maps to CreatorUserId, so this matches personal tasks
    // ('P') created by userId. As in the course case, progress rows go before the task row.
    JdbcQueryHelper deleteProgress = new JdbcQueryHelper("DELETE FROM tasks_users WHERE tasks_pk1 in (select pk1 from tasks where pk1=? and users_pk1=? and task_type='P')");
    deleteProgress.setId(1, taskId);
    deleteProgress.setId(2, userId);
    deleteProgress.executeUpdate();

    JdbcQueryHelper deleteTask = new JdbcQueryHelper("DELETE FROM tasks WHERE pk1=? and users_pk1=? and task_type='P'");
    deleteTask.setId(1, taskId);
    deleteTask.setId(2, userId);
    deleteTask.executeUpdate();
  }
}
