package blackboard.platform.course;

import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.impl.services.task.TaskException;
import blackboard.platform.impl.services.task.TaskManagerService;
import blackboard.platform.impl.services.task.TaskManagerServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The Full disk usage task for system maintenance that runs occasionally.
 * Checks course_size table to see if exists any records or not, if not, then that course is inactive.
 *
 */
public class FullDiskUsageTask extends DiskUsageTask
{
  /**
   * The default task name for running the task immediately.
   */
  private static final String TASK_ID = "bb.full.disk_usage";

  /**
   * Lock name passed to the base task. It is kept distinct from TASK_ID, which names the
   * registered task.
   */
  private static final String LOCK_ID = "bb.full.disk.usage.task";

  /**
   * Creates a new instance of this task.
   */
  public FullDiskUsageTask()
  {
    super(LOCK_ID);
    _log = LogServiceFactory.getInstance().getDefaultLog();
  }

  public boolean isRunning()
  {
    // The task counts as running while its descriptor is registered. execute() unregisters it when
    // the run ends.
    return null != TaskManagerServiceFactory.getInstance().getTaskDescriptor(TASK_ID);
  }

  public void start() throws TaskException
  {
    // Registration must come before forceRunTask, which runs the task by its registered name.
    registerTask();
    TaskManagerServiceFactory.getInstance().forceRunTask(TASK_ID);
  }

  @Override
  public void execute() throws Exception
  {
    try
    {
      super.execute();
    }
    finally
    {
      // Unregistering in finally makes isRunning() turn false even when the run throws.
      TaskManagerService tm = TaskManagerServiceFactory.getInstance();
      tm.unRegisterTask(TASK_ID);
    }
  }

  /**
   * Get Inactive Courses
   * 
   * @return List<String>
   * @throws PersistenceException
   */
  @Override
  protected List<String> getCourses()
      throws PersistenceException
  {
    InactiveCourseSelectQuery query = new InactiveCourseSelectQuery();
    query.run();
    return query.getInactiveCourses();
  }

  @Override
  protected String getRegisteredTaskName()
  {
    return TASK_ID;
  }

  /**
   * The period is Long.MAX_VALUE because runs come from start(), not from a schedule.
   */
  @Override
  protected long getRegisterTaskPeriod() 
  {
    // On-demand task
    return Long.MAX_VALUE;
  }

  /**
   * Select inactive courses query class where apply the following query
   * =================================================================
   * select cm.course_id
   * from course_main cm
   *  where cm.course_id != 'SYSTEM'
   *  and not exists(select cs.pk1 from course_size cs where cs.crsmain_pk1 = cm.pk1)
   *  and not exists(select aa.course_pk1 from activity_accumulator aa where aa.course_pk1 = cm.pk1
   *                 and timestamp is within the last active days) 
   */
  private class InactiveCourseSelectQuery extends SelectQuery
  {
    private List<String> _courses = null;

    /**
     * Constructs this query object.
     */
    public InactiveCourseSelectQuery()
    {
      _courses = new ArrayList<String>();
    }

    /**
     * Gets the courses present inactive
     * @return List<String>
     */
    public List<String> getInactiveCourses()
    {
      return _courses;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      _courses.add(rst.getString(1));
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException, PersistenceException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select cm.course_id");
      sql.append("  from course_main cm");
      sql.append(" where cm.course_id != 'SYSTEM'");
      sql.append("   and not exists (select cs.pk1 from course_size cs where cs.crsmain_pk1 = cm.pk1)");
      sql.append("   and not exists (select aa.course_pk1 from activity_accumulator aa where aa.course_pk1 = cm.pk1");
      
      // Each branch compares against midnight today minus the active-day count. With 30 active
      // days, any activity since midnight 30 days back keeps a course active. Style 112 gives
      // yyyymmdd, which drops the time of day.
      if (getBbDatabase().isOracle())
      {
        sql.append("   and (timestamp > trunc(sysdate) - ?)");
      }
      else if (getBbDatabase().isSqlServer())
      {
        sql.append("   and (timestamp > CAST(CONVERT(varchar(12),GETDATE(), 112) AS datetime) - ?)");
      }
      else
      {
        sql.append("   and (timestamp > CURRENT_DATE - ?)");
      }

      // Closes the activity_accumulator subquery opened above.
      sql.append("   )");
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // The only bind parameter, the day count subtracted in the date expression.
      DbUtil.setInteger(stmt, 1, DiskUsageTask.getActiveDays());
      
      return stmt;
    }
  }
}
