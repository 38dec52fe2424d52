/*
 * Runs the course_user_uploads_rm stored procedure with the course's Id, then moves the course's
 * uploads directory into the recycle area. The directory move runs only if the procedure call
 * returns without an exception.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.io.IOException;

public class DropboxRecycleHandler extends AbstractRecycleHandler
{
  private static final String DROPBOX_DIR = "uploads";
  
  /**
   * Binds the course Id as the procedure's crsmain_pk1 input under the name courseId; it is built
   * once and shared by all instances.
   */
  private static final DbMapping COURSE_ID_MAPPING = new DbIdMapping("courseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, false);
  
  /**
   * Constructor.
   * 
   * @param course
   */
  public DropboxRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * {@inheritDoc}
   */
  public void execute()
  {
    try
    {
      final SimpleProcedureQuery query = new SimpleProcedureQuery("course_user_uploads_rm");
      query.addInputParameter(COURSE_ID_MAPPING, _course.getId());
      _persistenceManager.runDbQuery(query);
      recycleDir(DROPBOX_DIR);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    catch (FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}
