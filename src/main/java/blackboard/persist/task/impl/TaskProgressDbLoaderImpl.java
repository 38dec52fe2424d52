/*
 * Reads task progress records from tasks_users. Most lookups build query objects over
 * TaskProgressDbMap and hand them to NewBaseDbLoader or DAOSupport. The overloads without a
 * Connection pass null on to the overload that takes one. Two reports use hand-written SQL
 * instead: users' names with their progress on one task, and per-task status counts for a course.
 */
package blackboard.persist.task.impl;

import blackboard.base.BbEnum;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.task.TaskProgress.Status;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleJoinQuery.JoinType;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.task.TaskProgressDbLoader;
import blackboard.persist.task.TaskProgressSummary;
import blackboard.persist.task.UserTaskProgress;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TaskProgressDbLoaderImpl extends NewBaseDbLoader<TaskProgress> implements TaskProgressDbLoader
{

    public TaskProgress loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        return this.loadById(id, null);
    }

    public TaskProgress loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(TaskProgressDbMap.MAP);
        query.addWhere("id", id);
        return super.loadObject(query, con);
    }

    public TaskProgress loadByTaskIdAndUserId(Id taskId, Id userId) throws KeyNotFoundException, PersistenceException
    {
        return this.loadByTaskIdAndUserId(taskId, userId, null);
    }

    public TaskProgress loadByTaskIdAndUserId(Id taskId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(TaskProgressDbMap.MAP);
        // Filters use the mapping names defined in TaskProgressDbMap ("TaskId", "UserId"), not the
        // column names.
        query.addWhere("TaskId", taskId);
        query.addWhere("UserId", userId);
        return super.loadObject(query, con);
    }

    public List<TaskProgress> loadByUserIdAndStatus(Id userId, BbEnum status)
    	throws KeyNotFoundException, PersistenceException
    {
        return this.loadByUserIdAndStatus(userId, status, null);
    }

    public List<TaskProgress> loadByUserIdAndStatus(Id userId, BbEnum status, Connection con)
    	throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(TaskProgressDbMap.MAP);
        query.addWhere("UserId", userId);
        query.addWhere("Status", status);
        return super.loadList(query, con);
    }

    public List<TaskProgress> loadByCourseId(Id courseId)
        throws KeyNotFoundException, PersistenceException
    {
        return this.loadByCourseId(courseId, null);
    }

    public List<TaskProgress> loadByCourseId(Id courseId, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
        return super.loadList(query, con);
    }

    public List<TaskProgress> loadByUserIdAndCourseId(Id userId, Id courseId) {
    	// Joins progress (alias p) to tasks (alias t) on t.id = p.TaskId, so that the course
    	// filter applies to the task and the user filter applies to the progress row.
    	SimpleJoinQuery q = new SimpleJoinQuery(TaskProgressDbMap.MAP, "p");
        q.addJoin(JoinType.Inner, TaskDbMap.MAP, "t", "id", "TaskId", false);
        Criteria c = q.getCriteria();
        c.add(c.createBuilder("t").equal("CourseId", courseId));
        c.add(c.createBuilder("p").equal("UserId", userId));
        q.setSingleObject(true);
        DAOSupport<TaskProgress> daoSupport = new DAOSupport<TaskProgress>(TaskProgressDbMap.MAP);
        return daoSupport.loadList(q);    	

    }

    public List<TaskProgress> loadByUserId(Id userId)
	throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(TaskProgressDbMap.MAP);
        query.addWhere("UserId", userId);
        // Unlike the other lookups, this one has no Connection overload; it passes null directly.
        return super.loadList(query, null);
    }
    
    @Override
    public List<UserTaskProgress> loadUserProgressForTaskId(Id taskId) {
    	JdbcQueryHelper select = new JdbcQueryHelper(
                "SELECT firstname, lastname, status FROM tasks_users tu " +
        		"JOIN users u ON u.pk1 = tu.users_pk1 " +
        		"WHERE u.row_status = 0 AND tasks_pk1=?");
    	select.setId(1, taskId);
    	try {
	    	select.executeQuery();
	    	List<UserTaskProgress> userTaskProgresses = new ArrayList<UserTaskProgress>();
	    	while (select.next()) {
				UserTaskProgress progress = new UserTaskProgress();
				progress.setFirstName(select.getString(1));
				progress.setLastName(select.getString(2));
				DbBbEnumMapping statusMap = (DbBbEnumMapping) TaskProgressDbMap.MAP.getMapping("Status");
	            // Decodes through the same Status mapping the loaders use, so a stored 'I' becomes
	            // IN_PROGRESS.
	            progress.setStatus((Status) statusMap.stringToEnum(select.getString(3)));
				userTaskProgresses.add(progress);
	    	}
	    	return userTaskProgresses;
    	} finally {
    		select.close();
    	}
    }
    
    @Override
    public List<TaskProgressSummary> loadSummaryByCourseId(Id courseId) {
      try {
    	// Loads a named external query and binds the course. The row handler turns each row's pk1
    	// into a Task id and copies the three status counts into a TaskProgressSummary.
    	ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("task/task/load_status_summary");
        query.setValue("course_id", courseId);
        query.setRowHandler(new RowHandler()
        {
            public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
            {
            	TaskProgressSummary progress = new TaskProgressSummary();
            	progress.setTaskId(Id.generateId(Task.DATA_TYPE, rst.getInt("pk1")));
            	progress.setNumNotStarted(rst.getInt("not_started"));
            	progress.setNumCompleted(rst.getInt("completed"));
            	progress.setNumInProgress(rst.getInt("in_progress"));
                return progress;
            }
        });
        // A PersistenceException from running the query is wrapped in RuntimeException; the outer
        // catch passes any throwable on unchanged through sneakyThrow.
        try {
			query.run();
	    	QueryLoader<TaskProgressSummary> ql = new QueryLoader<TaskProgressSummary>();
	        return ql.getResults(query);
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		}
      } catch (Throwable undeclared) {
        throw sneakyThrow(undeclared);
      }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    

    /**
     * Builds its own SQL that joins tasks_users to tasks in order to select progress rows by
     * course. The column list and the unmarshaller both come from TaskProgressDbMap.
     */
    public class LoadByCourseIdQuery extends UnmarshallSelectQuery
    {

	Id _courseId = Id.UNSET_ID;

	public LoadByCourseIdQuery(Id courseId)
	{
	    _courseId = courseId;
	}

	@Override
	protected DbUnmarshaller createUnmarshaller()
	{
	    // The alias "tu" must match the alias used in the select column list and FROM clause
	    // below, or the columns will not unmarshal.
	    DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskProgressDbMap.MAP, "tu");
	    return um;
	}

	protected Statement prepareStatement(Connection con)
	throws KeyNotFoundException, SQLException
	{
	    StringBuffer sql = new StringBuffer();
	    sql.append("SELECT " + TaskProgressDbMap.MAP.getSelectColumnListSql("tu"));
	    sql.append(" FROM " + TaskProgressDbMap.MAP.getTableName() + " tu, ");
	    sql.append("      " + TaskDbMap.MAP.getTableName() + " t");
	    sql.append(" WHERE t.crsmain_pk1 = ?");
	    sql.append("       AND t.pk1 = tu.tasks_pk1");
	    // Rows come out grouped by task and then by user within each task.
	    sql.append(" ORDER BY tu.tasks_pk1, tu.users_pk1");

	    // An unset course id fails here, before any statement is prepared.
	    _courseId.assertIsSet();
	    PreparedStatement stmt = con.prepareStatement(sql.toString());
	    Bb5Util.setId(stmt, 1, _courseId);

	    return stmt;
	}
    }

}
