/*
 * Base for handlers that remove one course's data. The constructor stores the course, builds a
 * log-friendly name and fetches a log service and the database persistence manager, which
 * subclasses use in execute. Subclasses recycle files by passing path segments to recycleDir or
 * recycleFile. These resolve the segments against the course root and move the item to the same
 * relative path under the course's recycle directory.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;

abstract class AbstractRecycleHandler implements RecycleHandler
{
  /**
   * Fixed segment placed between the recycle root and the course id string in getCourseRecycleDir.
   */
  protected static final String SOS_ID_PK2 = "1";

  protected Course _course;
  protected String _name;
  protected LogService _logService;
  protected BbPersistenceManager _persistenceManager;

  /**
   * Constructor.
   * 
   * @param course
   */
  public AbstractRecycleHandler(Course course)
  {
    _course = course;
    // The name reads like "AssessmentRecycleHandler for course <external id>"; a null course or
    // course Id fails here with a NullPointerException.
    _name = new StringBuilder(this.getClass().getSimpleName())
      .append(" for course ")
      .append(_course.getId().getExternalString())
      .toString();

    _logService = LogServiceFactory.getInstance();

    // Would be nice to have a persistence manager tied into the transaction...
    _persistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  /**
   * {@inheritDoc}
   */
  public String getName()
  {
    return _name;
  }

  protected File getCourseDir() throws FileSystemException
  {
    CourseFileManager fMgr = (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
    return fMgr.getRootDirectory(_course);
  }

  protected File getCourseRecycleDir() throws FileSystemException
  {
    // Resolves to recycleRoot/SOS_ID_PK2/<course id string>; it uses getCourseId, not the
    // persistence Id used in the name.
    return new File(new File(FileSystemServiceFactory.getInstance().getRecycleDirectory(), SOS_ID_PK2), _course.getCourseId());
  }

  /**
   * Appends the segments in order, so ("content", "_5_1") gives root/content/_5_1; with no
   * segments the root itself is returned.
   */
  protected File getChild(File root, String ...path)
  {
    File result = root;

    for (String name : path)
    {
      result = new File(result, name);
    }

    return result;
  }


  protected void recycleDir(String ...path) throws FileSystemException, IOException
  {
    File dir = getChild(getCourseDir(), path);

    // A missing source is skipped without error, so a course that never had this area recycles
    // cleanly.
    if (dir.exists())
    {
      FileUtil.moveDirectory(dir, getChild(getCourseRecycleDir(), path));
    }
  }

  protected void recycleFile(String ...path) throws FileSystemException, IOException
  {
    File file = getChild(getCourseDir(), path);

    if (file.exists())
    {
      FileUtil.moveFile(file, getChild(getCourseRecycleDir(), path));
    }
  }
}
