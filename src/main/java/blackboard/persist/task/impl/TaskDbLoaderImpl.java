/*
 * Loads Task objects through the NewBaseDbLoader base class, which turns rows into Tasks using the
 * column mappings in TaskDbMap.MAP. Simple lookups build a SimpleSelectQuery and add conditions by
 * property name, while the user, group and "active" lookups use inner UnmarshallSelectQuery
 * subclasses that write their own joined SQL and bind the parameters by position. Each of those
 * subclasses unmarshalls with the table alias "t", so its SQL must select the task columns under
 * that same alias. Overloads without a Connection argument pass null on to the Connection overload
 * or straight to the base loader.
 */
package blackboard.persist.task.impl;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.task.TaskDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * TaskDbLoaderImpl.
 */

public class TaskDbLoaderImpl extends NewBaseDbLoader<Task> implements TaskDbLoader
{
  public TaskDbLoaderImpl()
  {
  }

  /**
   * Implementation of TaskDbLoader
   * @see blackboard.persist.task.TaskDbLoader#loadById(blackboard.persist.Id)
   */
  public Task loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null connection; the two-argument overload exists so a caller can supply
    // its own Connection.
    return loadById(id, null);
  }

  /**
   * Implementation of TaskDbLoader
   * @see blackboard.persist.task.TaskDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  public Task loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TaskDbMap.MAP);
    // "id" is the TaskDbMap property that maps to the pk1 column, so this matches at most one task
    // row.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * Implementation of TaskDbLoader
   * @see blackboard.persist.task.TaskDbLoader#loadByCourseId(blackboard.persist.Id)
   */
  public List<Task> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  /**
   * Implementation of TaskDbLoader
   * @see blackboard.persist.task.TaskDbLoader#loadByCourseId(blackboard.persist.Id, java.sql.Connection)
   */
  public List<Task> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TaskDbMap.MAP);
    // "CourseId" maps to crsmain_pk1, and the Type condition below keeps only rows whose task_type
    // is 'C', so group or personal tasks that carry the same course key are left out.
    query.addWhere("CourseId", courseId);
    query.addWhere("Type", Task.Type.COURSE);

    // Load from the database
    return super.loadList(query, con);
  }

  /**
   * @see blackboard.persist.task.TaskDbLoader#loadByGroupId(blackboard.persist.Id)
   */
  public List<Task> loadByGroupId(Id groupId) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TaskDbMap.MAP);
    // "groupId" maps to groups_pk1; the Type condition keeps only rows coded 'G'.
    query.addWhere("groupId", groupId);
    query.addWhere("Type", Task.Type.GROUP);

    // Load from the database
    return super.loadList(query, null);
  }

  /**
   * @see blackboard.persist.task.TaskDbLoader#loadGroupTasksByUserId(blackboard.persist.Id, boolean)
   */
  public List<Task> loadGroupTasksByUserId(Id userId, boolean includeCompleted) throws PersistenceException
  {
    // The includeCompleted flag decides which of the query class's two cached SQL strings is used.
    SelectQuery query = new LoadGroupTasksByUserIdQuery(userId, includeCompleted);

    // Load from the database
    return super.loadList(query, null);
  }

  /**
   * @see blackboard.persist.task.TaskDbLoader#loadGroupTasksByCourseUserId(blackboard.persist.Id, boolean)
   */
  public List<Task> loadGroupTasksByCourseUserId(Id courseUserId, boolean includeCompleted) throws PersistenceException
  {
    // Matches group membership by the course-membership key directly, not by user key.
    SelectQuery query = new LoadGroupTasksByCourseUserIdQuery(courseUserId, includeCompleted);

    // Load from the database
    return super.loadList(query, null);
  }

  /**
   * @see blackboard.persist.task.TaskDbLoader#loadGroupTasksByCourseId(blackboard.persist.Id)
   */
  public List<Task> loadGroupTasksByCourseId(Id courseId) throws PersistenceException
  {
    // Unlike the two group queries above, this one applies no availability, application or status
    // filter.
    SelectQuery query = new LoadGroupTasksByCourseIdQuery(courseId);

    // Load from the database
    return super.loadList(query, null);
  }

  /**
   * @see blackboard.persist.task.TaskDbLoader#loadByUserId(blackboard.persist.Id)
   */
  public List<Task> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, null);
  }

  /**
   * Implementation of TaskDbLoader
   * @see blackboard.persist.task.TaskDbLoader#loadByUserId(blackboard.persist.Id, java.sql.Connection)
   */
  public List<Task> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Returns one task per progress row the user has, ordered by type, course, due date, priority
    // and title.
    LoadByUserIdQuery query = new LoadByUserIdQuery(userId);
    return super.loadList(query, con);
  }

  /**
   * This query loads tasks from the "Current" section of a user's task list,
   * i.e. the user's tasks that are not completed.
   */
  public BbList<Task> loadActiveByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadActiveByUserId(userId, null);
  }

  /**
   * @see blackboard.persist.task.TaskDbLoader#loadActiveByUserId(blackboard.persist.Id, java.sql.Connection)
   */
  public BbList<Task> loadActiveByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Combines the user's unfinished course tasks with their unfinished tasks that belong to no
    // course; see the query class for the conditions.
    LoadActiveByUserIdCourseAvailabilityQuery query = new LoadActiveByUserIdCourseAvailabilityQuery(userId);
    return super.loadList(query, con);
  }

  /**
   * @see blackboard.persist.task.TaskDbLoader#loadActiveByCourseIdAndUserId(blackboard.persist.Id, blackboard.persist.Id)
   */
  public List<Task> loadActiveByCourseIdAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadActiveByCourseIdAndUserId(courseId, userId, null);
  }

  /**
   * @see blackboard.persist.task.TaskDbLoader#loadActiveByCourseIdAndUserId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
   */
  public List<Task> loadActiveByCourseIdAndUserId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Like loadActiveByUserId, but the course half of the query is limited to courseId.
    LoadActiveByCourseIdAndUserIdQuery query = new LoadActiveByCourseIdAndUserIdQuery(courseId, userId);
    return super.loadList(query, con);
  }

  //////////////////////////////////////////////////////////////////////////////
  // Inner Classes
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Query which loads all tasks that have progress records for a user.
   */
  public class LoadByUserIdQuery extends UnmarshallSelectQuery
  {
    /**
     * Starts as Id.UNSET_ID; prepareStatement calls assertIsSet on it before preparing the
     * statement.
     */
    Id _userId = Id.UNSET_ID;

    public LoadByUserIdQuery(Id userId)
    {
      _userId = userId;
    }

    /**
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias "t" must match the alias given to the tasks table in the SQL below, because the
      // column list is generated for that same alias.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP, "t");
      return um;
    }

    /**
     * Prepares a statement to load the object
     *
     * @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT ").append(TaskDbMap.MAP.getSelectColumnListSql("t"));
      // Comma join of the tasks table with the progress table; the WHERE clause below supplies the
      // join condition.
      sql.append(" FROM ").append(TaskDbMap.MAP.getTableName()).append(" t, ").append(TaskProgressDbMap.MAP.getTableName()).append(" tp");

      // A task is returned only when the user has a progress row for it, so tasks with no progress
      // row for this user are not loaded.
      sql.append(" WHERE ( tp.users_pk1 = ?");
      sql.append("         AND tp.tasks_pk1 = t.pk1 )");

      sql.append(" ORDER BY t.task_type, t.crsmain_pk1, t.duedate, t.priority, t.subject ");

      // Runs after the SQL text is built but before anything is sent to the database.
      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The user key is the only placeholder in this SQL.
      Bb5Util.setId(stmt, 1, _userId);

      return stmt;
    }
  }

  /**
   * Query which loads the tasks of the available groups a user belongs to.
   * Completed tasks are left out unless includeCompleted is set.
   */
  public static class LoadGroupTasksByUserIdQuery extends UnmarshallSelectQuery
  {
    Id _userId = Id.UNSET_ID;
    /**
     * Set to true here, but the constructor always overwrites it with the caller's value.
     */
    boolean includeCompleted = true;

    public LoadGroupTasksByUserIdQuery(Id userId, boolean includeCompleted)
    {
      this.includeCompleted = includeCompleted;
      _userId = userId;
    }

    /**
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP, "t");
      return um;
    }

    /**
     * Prepares a statement to load the object
     *
     * @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getQueryString();

      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _userId);

      return stmt;
    }

    private String getQueryString()
    {
      // Two static caches, one per flag value, are shared by every instance, since the text
      // depends only on the flag. For example, the first call with includeCompleted false builds
      // the SQL with the status filter and stores it in query; later calls with false return that
      // string without rebuilding it.
      if (query_completed != null && includeCompleted) { return query_completed; }
      if (query != null && !includeCompleted) { return query; }

      StringBuffer sql = new StringBuffer();

      sql.append("SELECT ").append(TaskDbMap.MAP.getSelectColumnListSql("t"));
      // Table and column names are written out here rather than taken from the maps, so renaming a
      // column in TaskDbMap does not update this SQL.
      sql.append(" FROM tasks t");
      sql.append(" JOIN groups g ON t.groups_pk1 = g.pk1 ");
      sql.append(" JOIN group_application ga ON ga.groups_pk1 = g.pk1 ");
      // Joins group members on the task's group and then course_users to reach the user key. A
      // task is therefore returned once for each matching group_users row.
      sql.append(" JOIN group_users gu ON gu.groups_pk1 = t.groups_pk1 ");
      sql.append(" JOIN course_users cu ON cu.pk1 = gu.course_users_pk1 ");
      // Only groups marked available and having a 'tasks' row in group_application qualify.
      sql.append(" WHERE cu.users_pk1 = ? and g.available_ind='Y' and ga.application='tasks'");

      if (!includeCompleted)
      {
        // 'C' is the code bound to TaskProgress.Status.COMPLETED for the tasks.status column in
        // TaskDbMap, so this filters on the task's own status, not on per-user progress.
        sql.append(" AND t.status<>'C'");
      }

      sql.append(" ORDER BY t.groups_pk1, t.duedate, t.priority, t.subject ");

      // Stores the built text in the cache that matches the flag, so each flag value is built once
      // per class until a cache is reset.
      if (includeCompleted) { query_completed = sql.toString(); return query_completed; }
      query = sql.toString();
      return query;
    }

    /**
     * Static caches stay null until the first query with the matching flag value is built.
     */
    private static String query;
    private static String query_completed;
  }

  /**
   * Query which loads the tasks of all groups in a course.
   */
  public static class LoadGroupTasksByCourseIdQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID;

    public LoadGroupTasksByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
    }

    /**
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP, "t");
      return um;
    }

    /**
     * Prepares a statement to load the object
     *
     * @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getQueryString();

      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }

    private String getQueryString()
    {
      // The SQL has no variable part, so a single static cache is enough.
      if (query != null) { return query; }

      StringBuffer sql = new StringBuffer();

      sql.append("SELECT ").append(TaskDbMap.MAP.getSelectColumnListSql("t"));
      sql.append(" FROM tasks t");
      sql.append(" JOIN groups g ON t.groups_pk1 = g.pk1 ");
      // Has no ORDER BY, so the order of the returned rows is left to the database.
      sql.append(" WHERE g.crsmain_pk1 = ? ");

      query = sql.toString();

      return query;
    }

    private static String query;
  }

  /**
   * Query which loads the tasks of the available groups a course membership belongs to.
   * Completed tasks are left out unless includeCompleted is set.
   */
  public static class LoadGroupTasksByCourseUserIdQuery extends UnmarshallSelectQuery
  {
    Id _courseUserId = Id.UNSET_ID;
    boolean includeCompleted = true;

    public LoadGroupTasksByCourseUserIdQuery(Id courseUserId, boolean includeCompleted)
    {
      this.includeCompleted = includeCompleted;
      _courseUserId = courseUserId;
    }

    /**
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP, "t");
      return um;
    }

    /**
     * Prepares a statement to load the object
     *
     * @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getQueryString();

      PreparedStatement stmt = con.prepareStatement(sql);
      // The course-membership key is the only placeholder.
      Bb5Util.setId(stmt, 1, _courseUserId);

      return stmt;
    }

    private String getQueryString()
    {
      // Same two-cache scheme as LoadGroupTasksByUserIdQuery, kept in this class's own static
      // fields.
      if (query_completed != null && includeCompleted) { return query_completed; }
      if (query != null && !includeCompleted) { return query; }

      StringBuffer sql = new StringBuffer();

      sql.append("SELECT ").append(TaskDbMap.MAP.getSelectColumnListSql("t"));
      sql.append(" FROM tasks t");
      sql.append(" JOIN groups g ON t.groups_pk1 = g.pk1 ");
      sql.append(" JOIN group_application ga ON ga.groups_pk1 = g.pk1 ");
      sql.append(" JOIN group_users gu ON gu.groups_pk1 = t.groups_pk1 ");
      // Filters on gu.course_users_pk1 directly, so no course_users join is needed.
      sql.append(" WHERE gu.course_users_pk1 = ? and g.available_ind='Y' and ga.application='tasks'");

      if (!includeCompleted)
      {
        sql.append("AND t.status<>'C'");
      }

      sql.append(" ORDER BY t.groups_pk1, t.duedate, t.priority, t.subject ");

      if (includeCompleted) { query_completed = sql.toString(); return query_completed; }
      query = sql.toString();
      return query;
    }

    private static String query;
    private static String query_completed;
  }

  /**
   * This query loads tasks from the "Current" section of a user's task list,
   * i.e. the user's tasks that are not completed.
   */
  public class LoadActiveByUserIdCourseAvailabilityQuery extends UnmarshallSelectQuery
  {
    /**
     * Only the user key is needed; the course role and status values are constants bound in
     * prepareStatement.
     */
    Id _userId = Id.UNSET_ID;

    public LoadActiveByUserIdCourseAvailabilityQuery(Id userId)
    {
      _userId = userId;
    }

    /**
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP, "t");
      return um;
    }

    /**
     * Prepares a statement to load the object
     *
     * @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      // Query 1:  get uncompleted course tasks in courses that are available or where the user is an instructor
      // Query 2:  get uncompleted tasks that belong to no course
      StringBuffer sql = new StringBuffer();
      // Adds the per-user priority from the progress row as tp__priority. Both halves of the UNION
      // ALL must list the same columns in the same order, which is why the second SELECT repeats
      // this exact list.
      sql.append("SELECT ").append(TaskDbMap.MAP.getSelectColumnListSql("t")).append(", ").append("tp.priority tp__priority");
      sql.append(" FROM ");
      sql.append(TaskDbMap.MAP.getTableName()).append(" t,");
      sql.append(TaskProgressDbMap.MAP.getTableName()).append(" tp,");
      sql.append(CourseMembershipDbMap.MAP.getTableName()).append(" cu,");
      sql.append(CourseDbMap.MAP.getTableName()).append(" cm");
      sql.append(" WHERE ( tp.users_pk1 = ?");
      sql.append("       AND t.pk1 = tp.tasks_pk1 )");
      sql.append("       AND t.crsmain_pk1=cm.pk1");
      sql.append("       AND tp.users_pk1=cu.users_pk1");
      sql.append("       AND cm.pk1=cu.crsmain_pk1");
      // Tasks of an unavailable course are still returned when the user's role in that course
      // equals the bound INSTRUCTOR value.
      sql.append("       AND ( cm.available_ind = 'Y' or cu.role = ? )");
      // Excludes completed work using the user's progress status, not the status column on the
      // task row.
      sql.append("       AND tp.status <> ?");
      // The halves cannot overlap, because the first requires t.crsmain_pk1 to match a course row
      // and the second requires it to be null; UNION ALL therefore adds no duplicates.
      sql.append(" UNION ALL ");
      sql.append("SELECT ").append(TaskDbMap.MAP.getSelectColumnListSql("t")).append(", ").append("tp.priority tp__priority");
      sql.append(" FROM ");
      sql.append(TaskDbMap.MAP.getTableName()).append(" t,");
      sql.append(TaskProgressDbMap.MAP.getTableName()).append(" tp");
      sql.append("     WHERE tp.users_pk1 = ?");
      sql.append("       AND t.crsmain_pk1 is null");
      sql.append("       AND t.pk1 = tp.tasks_pk1");
      sql.append("       AND tp.status <> ?");
      // In a UNION the ORDER BY must name result columns, so it uses the output aliases: the t__
      // names from the generated column list and the tp__priority alias added above.
      sql.append(" ORDER BY t__task_type, t__crsmain_pk1, t__duedate, tp__priority, t__subject");

      _userId.assertIsSet();

      // Placeholders are numbered left to right across both halves: 1 user, 2 role, 3 status, 4
      // user, 5 status. Adding a condition anywhere shifts every later index.
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // set user id
      Bb5Util.setId(stmt, 1, _userId);

      // set course role
      CourseMembershipDbMap.COURSE_ROLE_MAPPING.marshall(getContainer(), stmt, 2, CourseMembership.Role.INSTRUCTOR);

      // set status
      TaskProgressDbMap.MAP.getMapping("Status").marshall(getContainer(), stmt, 3, TaskProgress.Status.COMPLETED);

      // set user id & status again
      Bb5Util.setId(stmt, 4, _userId);
      // The same COMPLETED value is bound a second time for the status check in the second half.
      TaskProgressDbMap.MAP.getMapping("Status").marshall(getContainer(), stmt, 5, TaskProgress.Status.COMPLETED);

      return stmt;
    }
  }

  /**
   * This query loads a user's uncompleted tasks of one course, together with
   * the user's uncompleted tasks that belong to no course.
   */
  public class LoadActiveByCourseIdAndUserIdQuery extends UnmarshallSelectQuery
  {
    Id _userId = Id.UNSET_ID;
    /**
     * Only _userId is checked with assertIsSet before the statement is prepared; _courseId is
     * bound as given.
     */
    Id _courseId = Id.UNSET_ID;

    public LoadActiveByCourseIdAndUserIdQuery(Id courseId, Id userId)
    {
      _userId = userId;
      _courseId = courseId;
    }

    /**
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP, "t");
      return um;
    }

    /**
     * Prepares a statement to load the object
     *
     * @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      // Query 1:  get uncompleted tasks of the course if it is available or the user is an instructor
      // Query 2:  get uncompleted tasks that belong to no course
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT ").append(TaskDbMap.MAP.getSelectColumnListSql("t")).append(", ").append("tp.priority tp__priority");
      sql.append(" FROM ");
      sql.append(TaskDbMap.MAP.getTableName()).append(" t,");
      sql.append(TaskProgressDbMap.MAP.getTableName()).append(" tp,");
      sql.append(CourseMembershipDbMap.MAP.getTableName()).append(" cu,");
      sql.append(CourseDbMap.MAP.getTableName()).append(" cm");
      sql.append(" WHERE ( tp.users_pk1 = ?");
      sql.append("       AND t.pk1 = tp.tasks_pk1 )");
      sql.append("       AND t.crsmain_pk1=cm.pk1");
      sql.append("       AND tp.users_pk1=cu.users_pk1");
      sql.append("       AND cm.pk1=cu.crsmain_pk1");
      // The course restriction applies only to the first half; the second half still returns all
      // of the user's unfinished tasks that belong to no course.
      sql.append("       AND t.crsmain_pk1=?");
      sql.append("       AND ( cm.available_ind = 'Y' or cu.role = ? )");
      sql.append("       AND tp.status <> ?");
      sql.append(" UNION ALL ");
      sql.append("SELECT ").append(TaskDbMap.MAP.getSelectColumnListSql("t")).append(", ").append("tp.priority tp__priority");
      sql.append(" FROM ");
      sql.append(TaskDbMap.MAP.getTableName()).append(" t,");
      sql.append(TaskProgressDbMap.MAP.getTableName()).append(" tp");
      sql.append("     WHERE tp.users_pk1 = ?");
      sql.append("       AND t.crsmain_pk1 is null");
      sql.append("       AND t.pk1 = tp.tasks_pk1");
      sql.append("       AND tp.status <> ?");
      sql.append(" ORDER BY t__task_type, t__crsmain_pk1, t__duedate, tp__priority, t__subject");

      _userId.assertIsSet();

      // Binding order here is 1 user, 2 course, 3 role, 4 status, 5 user, 6 status, following the
      // placeholders from left to right.
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // set user id
      Bb5Util.setId(stmt, 1, _userId);

      // set courseId
      Bb5Util.setId(stmt, 2, _courseId);

      // set course role
      CourseMembershipDbMap.COURSE_ROLE_MAPPING.marshall(getContainer(), stmt, 3, CourseMembership.Role.INSTRUCTOR);

      // set status
      TaskProgressDbMap.MAP.getMapping("Status").marshall(getContainer(), stmt, 4, TaskProgress.Status.COMPLETED);

      // set user id & status again
      Bb5Util.setId(stmt, 5, _userId);
      // Completes the second half's status check with the same COMPLETED value.
      TaskProgressDbMap.MAP.getMapping("Status").marshall(getContainer(), stmt, 6, TaskProgress.Status.COMPLETED);

      return stmt;
    }
  }
}
