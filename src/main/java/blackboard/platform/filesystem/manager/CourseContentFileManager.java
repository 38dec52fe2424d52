/*
 * Resolves where the files of a course content item or a staff information item live, both on disk
 * and as URL prefixes. The layouts are <course root>/content/<contentId>/ and <course
 * root>/staffinformation/<staffInfoId>/. Id-based overloads load the Course through
 * getCourseObject and delegate to the Course or course-id-string overloads; failures in the try
 * blocks become FileSystemException with a message key. The disk overloads reject an unset content
 * id or a missing course. Only the Course overload asks for the content directory to be created.
 * The staff-info disk directory is derived from its web path.
 */
package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtilEx;
import blackboard.util.StringUtil;

import java.io.File;

/**
 * Manages course content files.
 */
public class CourseContentFileManager
    extends AbstractFileManager
{
  /**
   * Get course content location for a Web URL.
   */
  public String getWebRootDirectory(Id crsId, Id contentId)
      throws FileSystemException
  {
    try
    {
      Course crs = getCourseObject(crsId);
      // A failed course load, for example for an unknown id, surfaces as FileSystemException with
      // key filesys.err.dir.content.
      return getWebRootDirectory(crs, contentId);
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.content");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get course content location for a Web URL.
   */
  public String getWebRootDirectory(Course crs, Id contentId)
  {
    // The course's string id, not its database Id, names the course folder.
    return getWebRootDirectory(crs.getCourseId(), contentId);
  }

  /**
   * Get course content location for a Web URL.
   */
  public String getWebRootDirectory(String courseId, Id contentId)
  {
    StringBuilder webContentDir = new StringBuilder();
    // The course web root ends in '/', so "content" is appended directly. Example:
    // "/courses/1/ABC/" + "content/<contentId>/".
    webContentDir.append(getCourseFileManager().getWebRootDirectory(courseId));
    webContentDir.append("content");
    webContentDir.append('/');
    webContentDir.append(contentId.toExternalString());
    webContentDir.append('/');

    return webContentDir.toString();
  }

  /**
   * Get the directory where a piece of content's files are located.
   */
  public File getRootDirectory(Id crs, Id contentId)
      throws FileSystemException
  {
    // contentId.isSet() is evaluated outside the try, so a null contentId throws
    // NullPointerException rather than FileSystemException.
    if (contentId.isSet() && (crs != null) && crs.isSet())
    {
      try
      {
        Course course = getCourseObject(crs);
        // Delegates to the String overload, which does not create the content directory itself;
        // only the course root is passed to mkdirs.
        return getRootDirectory(course.getCourseId(), contentId);
      }
      catch (Exception e)
      {
        String errMsg = buildMessage("filesys.err.dir.content");
        throw new FileSystemException(errMsg, e);
      }
    }
    else
    {
      throw new FileSystemException("Content doesn't exist or isn't persisted.");
    }
  }

  /**
   * Get the directory where a piece of content's files are located.
   */
  public File getRootDirectory(String courseId, Id contentId)
      throws FileSystemException
  {
    File result = null;

    // This overload accepts any non-empty course id string; the course is not looked up.
    if (contentId.isSet() && !StringUtil.isEmpty(courseId))
    {
      result = new File(getCourseFileManager().getRootDirectory(courseId), "content");
      result = new File(result, contentId.toExternalString());
    }
    else
    {
      throw new FileSystemException("Content doesn't exist or isn't persisted.");
    }

    return result;
  }

  /**
   * Get the directory where a piece of content's files are located.
   */
  public File getRootDirectory(Course crs, Id contentId)
      throws FileSystemException
  {
    File result = null;

    // This overload checks the Course object's own Id. It is the only content overload that asks
    // FileUtilEx.mkdirs to create the leaf directory.
    if (contentId.isSet() && (crs != null) && crs.getId().isSet())
    {
      result = new File(getCourseFileManager().getRootDirectory(crs), "content");
      result = new File(result, contentId.toExternalString());
      FileUtilEx.mkdirs(result);
    }

    else
    {
      throw new FileSystemException("Content doesn't exist or isn't persisted.");
    }

    return result;
  }

  /**
   * Get the directory where a Staff Info object's files are located.
   */
  public File getStaffInfoDirectory(Id courseId, Id staffInfoId)
      throws FileSystemException
  {
    // The web path, for example "/courses/1/ABC/staffinformation/<id>/", is reused as a relative
    // path. This only works because the disk and web layouts use the same segments.
    String strStaffInfoDir = getWebStaffInfoDirectory(courseId, staffInfoId);
    // java.io.File turns an absolute child string into one relative to the parent, so the leading
    // '/' does not escape the VI data directory.
    return new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), strStaffInfoDir);
  }

  /**
   * Get staff info location for a Web URL.
   */
  public String getWebStaffInfoDirectory(Id courseId, Id staffInfoId)
      throws FileSystemException
  {
    StringBuilder webContentDir = new StringBuilder();
    try
    {
      Course course = getCourseObject(courseId);

      webContentDir.append(getCourseFileManager().getWebRootDirectory(course));
      webContentDir.append("staffinformation");
      webContentDir.append('/');
      webContentDir.append(staffInfoId.toExternalString());
      webContentDir.append('/');
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.content");
      throw new FileSystemException(errMsg, e);
    }

    return webContentDir.toString();
  }
}
