/*
 * Base FileManager whose four root-directory methods throw IllegalAccessError, so a subclass must
 * override any it serves. It also gives subclasses helpers to load a course by id, fetch messages
 * from the "platform" bundle, and look up the course file manager through the file system service.
 */
package blackboard.platform.filesystem;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.io.File;

public abstract class AbstractFileManager implements FileManager
{
  public File getRootDirectory(Id entityId) throws FileSystemException
  {
    throw new IllegalAccessError();
  }

  public String getWebRootDirectory(Id entityId) throws FileSystemException
  {
    throw new IllegalAccessError();
  }

  public File getUnprotectedRootDirectory(Id entityId)
  {
    throw new IllegalAccessError();
  }

  public String getUnprotectedWebRootDirectory(Id entityId)
  {
    throw new IllegalAccessError();
  }

  protected Course getCourseObject(Id idObj) throws Exception
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    // When the id matches the current context's course, that course is returned and no database
    // load happens.
    if (ctx.getCourseId().equals(idObj))
    {
      return ctx.getCourse();
    }

    return CourseDbLoader.Default.getInstance().loadById(idObj);  // now this is a completely populated object.
  }

  protected String buildMessage(String key)
  {
    String msg = BundleManagerFactory.getInstance().getBundle("platform").getString(key);
    return msg;
  }

  protected CourseFileManager getCourseFileManager()
  {
    // The cast fails with ClassCastException if the manager registered for Course.DATA_TYPE is not
    // a CourseFileManager.
    return (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
  }
}
