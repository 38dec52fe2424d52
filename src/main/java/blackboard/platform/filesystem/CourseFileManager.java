/*
 * Resolves legacy course content locations: a web path for a single content item, and on-disk
 * content folders for a course and for one item within it. The disk methods create any missing
 * directory before returning, and the per-item method builds on the course-level one.
 */
package blackboard.platform.filesystem;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.BbServiceManager;

import java.io.File;

/**
 * Handles file system directories and their names for courses(Legacy Content System)
 * 
 * 
 */

public class CourseFileManager
{
  /**
   * Builds the path by concatenation alone, with no disk access; a web course directory of
   * "/courses/C1/" and id string "abc" give "/courses/C1/content/abc/".
   */
  public String getWebContentDirectory(Course crs, Id contentId) throws FileSystemException
  {
    String strContentId = contentId.toExternalString();

    FileSystemService fileService;
    fileService = (FileSystemService) BbServiceManager.safeLookupService(FileSystemService.class);
    /* Build the web directory path with the dir separator char */
    String strWebContentDir = fileService.getWebCourseDirectory(crs) + "content" + '/'
        + strContentId + '/';
    return (strWebContentDir);
  }

  public static File getContentDirectory(String courseId) throws FileSystemException
  {
    String strContentDir = null;
    File result = null;

    // Null and empty course ids fall through to the else branch and raise FileSystemException.
    if ((null != courseId) && (!"".equals(courseId)))
    {
      strContentDir = "content" + File.separatorChar;

      FileSystemService fileService;
      fileService = (FileSystemService) BbServiceManager.safeLookupService(FileSystemService.class);
      result = new File(fileService.getCourseDirectory(courseId), strContentDir);
      /* check to make sure the directory exists */
      if (!result.exists())
      {
        result.mkdirs();
      }
      return (result);

    }
    else
    {
      throw new FileSystemException("Invalid course.");
    }
  }

  public static File getContentDirectory(String courseId, Id contentId) throws FileSystemException
  {
    String strContentId = null;
    String strContentDir = null;
    File result = null;

    // An Id that was never persisted is rejected before any path is built or any directory is
    // created.
    if (!contentId.isSet())
    {
      throw new FileSystemException("Content doesn't exist or isn't persisted.");
    }
    else
    {
      strContentId = contentId.toExternalString();
    }
    strContentDir = strContentId + File.separatorChar;

    // Calling the course-level overload checks courseId and creates the content folder before the
    // item folder is made.
    result = new File(getContentDirectory(courseId), strContentDir);

    /* check to make sure the directory exists */
    if (!result.exists())
    {
      result.mkdirs();
    }
    return (result);
  }
}
