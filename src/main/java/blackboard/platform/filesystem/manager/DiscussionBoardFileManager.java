/*
 * Builds the web path and the on-disk directory for one discussion message's files inside its
 * course's file area, both under a "db" folder named by the message's external id. Each method
 * first resolves the course through getCourseObject, which falls back to the system course when no
 * usable course id is given, then asks the course file manager for that course's root. Any failure
 * on the way is wrapped in a FileSystemException carrying the "filesys.err.dir.db" message.
 */
package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;

/**
 * A file manager for discussion boards.
 */
public class DiscussionBoardFileManager extends AbstractFileManager
{

  public String getWebRootDirectory(Id crsId, Id msgId) throws FileSystemException
  {
    StringBuffer webDbDir = new StringBuffer();
    try
    {
      // "db" is appended directly, so the course web root must end with '/'; a root "/courses/X/"
      // yields "/courses/X/db/<message id>/".
      webDbDir.append(getCourseFileManager().getWebRootDirectory(getCourseObject(crsId)));
      webDbDir.append("db");
      webDbDir.append('/');
      webDbDir.append(msgId.toExternalString());
      webDbDir.append('/');
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.db");
      throw new FileSystemException(errMsg, e);
    }
    return webDbDir.toString();
  }

  public File getRootDirectory(Id crsId, Id msgId) throws FileSystemException
  {
    try
    {
      File fDbDir = new File(getCourseFileManager().getRootDirectory(getCourseObject(crsId)), "db");
      fDbDir = new File(fDbDir, msgId.toExternalString());
      if (!fDbDir.exists())
      {
        // mkdirs also creates the "db" folder itself when it is absent, so no separate setup step
        // is needed.
        fDbDir.mkdirs();
      }
      return fDbDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.db");
      throw new FileSystemException(errMsg, e);
    }
  }

  /*
   * Falls back to the system course when no course id is given.
   */
  @Override
  protected Course getCourseObject(Id crsId) throws Exception
  {
    Course crs = null;
    // An id that is present but not set counts as absent, so it also selects the system course.
    if (crsId != null && crsId.isSet()) {
	crs = super.getCourseObject(crsId);
    } else {
	crs = CourseDbLoader.Default.getInstance().loadSystemCourse();
    }
    return crs;
  }
}
