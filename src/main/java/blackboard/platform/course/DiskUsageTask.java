package blackboard.platform.course;

import blackboard.data.course.Course;
import blackboard.data.course.size.CourseSize;
import blackboard.data.course.size.CourseSizeManager;
import blackboard.db.DbUtil;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.course.impl.NautilusQuotaNotifyModule;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.impl.services.task.TaskException;
import blackboard.platform.impl.services.task.TaskManagerServiceFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.UnitUtil;
import blackboard.util.singleton.SingletonTimerTask;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Periodically updates CourseSize statistics for active courses.<br>
 * <p>
 * Arguments:
 * <li><code>active-days</code> - how many days a course has to have an activity in
 * to be considered active (default: 30)
 * </p>
 * 
 * 
 */
@BackendProcess
public class DiskUsageTask extends SingletonTimerTask
{
  /** Registration key */
  public static final String TASK_KEY = "bb.disk_usage";
  
  /**
   * Task property giving the activity window in days; read in init().
   */
  private static final String ACTIVE_DAYS = "active-days";
  
  /** Unique ID for task execution */
  private static final String LOCK_ID = "bb.disk.usage.task";
  
  /**
   * Stays null until init() runs; execute() and every helper log through it, so init() must come
   * first.
   */
  protected Log _log = null;
  
  /** how many days of activity indicates active course */
  private static int _activeDays = 30;
  
  
  /**
   * Default constructor.
   */
  public DiskUsageTask()
  {
    // Uses the fixed LOCK_ID; the package-private constructor below lets another lock id be
    // supplied.
    this(LOCK_ID);
  }
  
  /**
   * Takes a unique lock Id.
   * 
   * @param lockId
   *          any String that uniquely identifies this runtime execution
   */
  DiskUsageTask(String lockId)
  {
    super(lockId);
  }
  

  @Override
  public void init(TaskDescriptor td)
  {
    super.init(td);
    _log = LogServiceFactory.getInstance().getDefaultLog();
    Properties props = td.getTaskProperties();
    if (props.containsKey(ACTIVE_DAYS))
    {
      try
      {
        // The value goes into a static field, so it is shared by all instances and kept until a
        // later init() replaces it. A non-numeric value keeps the current setting, 30 unless
        // changed before.
        _activeDays = Integer.parseInt((String) props.get(ACTIVE_DAYS));
      }
      catch (NumberFormatException e)
      {
        _log.logWarning("Invalid setting for active-days; using " +
                        _activeDays + " instead");
      }
    }
  }
  
  /**
   * Accesses the active days setting.
   * @return the number of days within which a course needs an activity to be
   *  considered active.
   */
  protected static int getActiveDays()
  {
    return _activeDays;
  }

  /**
   * Registers this task instance with the task manager under getRegisteredTaskName(); like
   * PeerDiscoveryTask it first runs at once, then every getRegisterTaskPeriod() ms.
   */
  protected void registerTask() throws TaskException
  {
    TaskDescriptor td = new TaskDescriptor();
    td.setKey(getRegisteredTaskName());
    td.setClassName(getClass().getName());
    td.setTimerTask(this);
    td.setTaskProperties(new Properties());
    td.setDelay(0L);
    td.setPeriod(getRegisterTaskPeriod());
    TaskManagerServiceFactory.getInstance().registerTask(td);
  }

  protected String getRegisteredTaskName()
  {
    return TASK_KEY;
  }

  /**
   * @return the period of the task's descriptor, as given to init()
   */
  protected long getRegisterTaskPeriod()
  {
    return getInterval();
  }

  /**
   * Execute TimerTask logic
   */
  public void execute() throws Exception
  {
    // get all courses with activities within the configured number of active days
    long total = 0L;
    // Courses are handled one at a time. A PersistenceException for one course is logged inside
    // calculateDiskUsage and does not stop the loop.
    for (String courseId : getCourses())
    {
      total += calculateDiskUsage(courseId);
    }
 
    // Integer division: a total of 1,500,000 bytes logs as 1464 kb.
    _log.logDebug("DiskUsageTask: Total course disk usage: " +
                 (total / 1024) + " kb");
  }
  
  /**
   * Load the course ids of active courses.
   *
   * @return list of all course ids with activity within the active days
   */
  protected List<String> getCourses() throws PersistenceException
  {
    // can look directly in activities table and see if any activity done within the active days
    ActiveCourseSelectQuery query = new ActiveCourseSelectQuery();
    // processRow fills the list as rows arrive, so the list is read only after run().
    query.run();
    return query.getActiveCourses();
  }
  
  /**
   * Calculate and update the disk usage stats for the course.
   * 
   * 
   * @param courseId - course to update
   * @return the total disk usage of the course in bytes, 0 if it could not be loaded
   */
  private long calculateDiskUsage(String courseId)
  {
    CourseSize courseSize = null;

    try
    {
      FileSystemService fss = FileSystemServiceFactory.getInstance();
      
      // Row status is ignored when loading; the course query below does not filter on it either.
      Course course = CourseDbLoaderEx.Default.getInstance().loadByCourseIdIgnoreRowStatus(courseId);
      
      /*********************************************
       * disk usage of legacy file system
       *********************************************/
      try
      {
        // Reuses the stored size record when there is one; otherwise a new record is started and
        // the save below creates it.
        courseSize = CourseSizeManager.getInstance().loadByCourseId(course.getId());
      }
      catch (KeyNotFoundException e)
      {
        courseSize = new CourseSize(course.getId());
      }
      
      try
      {
        // Legacy size is the recursive byte total of the course root directory on disk.
        CourseFileManager fMgr = (CourseFileManager)fss.getFileManager(Course.DATA_TYPE);
        
        File courseDir = fMgr.getRootDirectory(courseId);
        courseSize.setSizeLegacyFiles(getDirectorySize(courseDir));
      }
      catch (FileSystemException e)
      {
        // leave the legacy file size unchanged if the directory doesn't exist
        _log.logDebug("No course directory exists on file system", e);
      }

      /*********************************************
       * disk usage of course files in CS
       *********************************************/
      long maxCourseSize = -1;
      try
      {
        // Any Exception is caught, so a content system failure leaves the course file size
        // unchanged and the record is still saved.
        DocumentManagerEx dMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
        ResourceFolder rf = dMgr.loadFolder(dMgr.getHomeDirectory(course));
        courseSize.setSizeCourseFiles(rf.getFileSize());
        // The folder quota becomes the hard limit passed to sendNotification; it stays -1 if this
        // block fails.
        maxCourseSize = rf.getDirectoryQuota();
      }
      catch (Exception e)
      {
        // simply do not update anything if the documents don't exist
        _log.logDebug("Could not retrieve disk usage for the course " + courseId + 
        " on CS", e);
      }
      
      try
      {
        // Only KeyNotFoundException is caught here; any other PersistenceException skips the save
        // and the notification and is logged by the outer catch.
        PrivateDocumentManager pMgr = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();
        courseSize.setSizeProtectedFiles(pMgr.loadResource(course,
                                                           "").getFileSize());
      }
      catch (KeyNotFoundException e)
      {
        // simply do not update anything if the private documents don't exist
        _log.logDebug("Could not retrieve disk usage for the private documents of course " + courseId, e);
      }
      
      _log.logDebug("DiskUsageTask: Course " + courseId + " disk usage " + courseSize.getSizeTotal().longValue() / 1024 + " kb");
      // Saving comes before the notification, so if save throws, no notification is queued.
      CourseSizeManager.getInstance().save(courseSize);
      sendNotification(courseSize, maxCourseSize);
    }
    catch (PersistenceException e)
    {
      _log.logError("Unable to update course disk usage for course " +
                    courseId, e);
    }

    // The computed total is returned even when save failed; 0 only when no CourseSize was
    // obtained.
    return (null == courseSize) ? 0 : ((long) courseSize.getSizeTotal());
  }
  
  /**
   * If a course has crossed its softlimit add this course to the nautilus pending notification queue
   * 
   * @param courseSize
   * @param maxCourseSize
   */
  private void sendNotification(CourseSize courseSize, long maxCourseSize)
  {
    Long totalSize = courseSize.getSizeTotal();
    Course course = courseSize.getCourse();
    long softLimitSize = DiskUsageUtil.getSoftLimitSize(course);

    // Notifies only when both limits are set and the total is strictly greater than the soft
    // limit; a total exactly equal to the soft limit sends nothing.
    if (DiskUsageUtil.isDiskLimitSet(softLimitSize)
        && DiskUsageUtil.isDiskLimitSet(maxCourseSize)
        && (totalSize != null && totalSize > softLimitSize))
    {
      try
      {
        String totalSizeStr = UnitUtil.toUnitbytes(totalSize);
        // The limit in the message is the content system quota, not the soft limit that triggered
        // it.
        String hardLimitStr = UnitUtil.toUnitbytes(maxCourseSize);
        NautilusQuotaNotifyModule
            .addNotification(course, totalSizeStr, hardLimitStr);
      }
      catch (Exception e)
      {
        _log.logError("Unable to add the soft limit notification for course: " +
                      course.getCourseId(), e);
      }
    }
  }
  
  /**
   * Helper method to get directory size in bytes
   * 
   * @param dir
   * @return
   */
  private long getDirectorySize(File dir)
  {
    long size = 0;
    
    // listFiles() returns null when dir is not a directory or cannot be read; that counts as 0
    // bytes.
    File[] entries = dir.listFiles();
    if (null != entries)
    {
      for (File entry : entries)
      {
        // Only regular files add bytes; directory entries themselves add nothing, and other entry
        // types are logged and skipped.
        if (entry.isDirectory())
        {
          // recurse!
          size += getDirectorySize(entry);
        }
        else if (entry.isFile())
        {
          size += entry.length();
        }
        else
        {
          _log.logWarning("DiskUsageTask: Unknown file type: " + entry);
        }
      }
    }
    
    return size;
  }
  
  /**
   * Collects course_main.course_id strings, not pk1 values, for courses with recent activity.
   */
  private class ActiveCourseSelectQuery extends SelectQuery
  {
    private List<String> _courses = null;
    
    public ActiveCourseSelectQuery()
    {
      super();
      _courses = new ArrayList<String>();
    }


    public List<String> getActiveCourses()
    {
      return _courses;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException,
                                                    PersistenceException
    {
      _courses.add(rst.getString(1));
    }


    @Override
    protected Statement prepareStatement(Connection con) throws SQLException,
                                                                PersistenceException
    {
      // get all CMs with an activity within the active days
      StringBuilder sql = new StringBuilder();
      sql.append("select cm.course_id");
      sql.append("  from course_main cm");
      // The SYSTEM course is never measured.
      sql.append(" where cm.course_id != 'SYSTEM'");
      sql.append("   and exists (select aa.course_pk1 from activity_accumulator aa where aa.course_pk1 = cm.pk1");
      // Each branch compares against midnight today minus N days. With 30 active days, any run
      // today counts activity after midnight 30 days ago. PostgreSQL subtracts the days from
      // CURRENT_DATE.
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
      sql.append("   )");
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      
      // Binds the only placeholder. The day count is read when the statement is built, so a later
      // init() changes the next run.
      DbUtil.setInteger(stmt, 1, getActiveDays());
      
      return stmt;
    }
    
  }
}
