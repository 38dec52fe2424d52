/*
 * Builds web paths and on-disk folders for a course's gradebook files. The instance methods
 * compose web paths from the FileSystemService's web course directory. The static methods nest
 * folders as course, gradebook, attempt, then instructor or student, then GUID; each one calls the
 * shallower method and creates any missing directory, so checks and creation run from the top
 * down.
 */
package blackboard.platform.filesystem;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.BbServiceManager;

import java.io.File;

/**
 * Handles file system directories and their names for the gradebook.
 *  <p>
 * The methods that have fileGuid are specifically for the virtual installation area, and prevent
 * name collisions. You can serve a file from ROOT/GUID/fileName.
 * 
 */

public class GradebookFileManager
{
  public GradebookFileManager()
  {
  }

  public String getWebContentDirectory(Course crs) throws FileSystemException
  {

    FileSystemService fileService;
    fileService = (FileSystemService) BbServiceManager.safeLookupService(FileSystemService.class);

    // Build the web directory path with the dir separator char
    String strWebContentDir = fileService.getWebCourseDirectory(crs) + "gradebook" + '/';
    return (strWebContentDir);
  }

  public String getWebContentDirectory(Course crs, Id contentId) throws FileSystemException
  {
    // Appends the content id to the gradebook web path: "/courses/C1/gradebook/" plus "abc" gives
    // "/courses/C1/gradebook/abc/".
    return this.getWebContentDirectory(crs) + contentId.toExternalString() + '/';
  }

  // static directory calls
  public static File getGradebookDirectory(String courseId) throws FileSystemException
  {
    File result;

    // A null or empty id is rejected before the service lookup.
    if((courseId == null) || (courseId.length() == 0))
    {
      throw new FileSystemException("Invalid Course Id:" + courseId);
    }

    FileSystemService fileService;
    fileService = (FileSystemService) BbServiceManager.safeLookupService(FileSystemService.class);

    result = new File(fileService.getCourseDirectory(courseId), "gradebook" + File.separatorChar);

    if(!result.exists())
    {
      result.mkdirs();
    }

    return result;
  }

  public static File getGradebookDirectory(String courseId, Id attemptId) throws FileSystemException
  {
    File result;

    // An Id that is null or not set is rejected here; the course id is then checked by the call to
    // getGradebookDirectory(courseId).
    if((attemptId == null) || (!attemptId.isSet()))
    {
      throw new FileSystemException("Invalid Attempt Id:" + attemptId);
    }

    String localDirName = attemptId.toExternalString() + File.separatorChar;
    result = new File(getGradebookDirectory(courseId), localDirName);

    if(!result.exists())
    {
      result.mkdirs();
    }

    return result;
  }

  public static File getGradebookInstructorDirectory(String courseId, Id attemptId, String fileGuid)
      throws FileSystemException
  {
    if((fileGuid == null) || (fileGuid.length() == 0))
    {
      throw new FileSystemException("Invalid File GUID:" + fileGuid);
    }

    File result = null;

    // The child name spans two levels, so the mkdirs below creates both the instructor folder and
    // the GUID folder, giving .../gradebook/<attempt>/instructor/<fileGuid>.
    String localDirName = "instructor" + File.separatorChar + fileGuid + File.separatorChar;

    result = new File(getGradebookDirectory(courseId, attemptId), localDirName);

    if(!result.exists())
    {
      result.mkdirs();
    }

    return result;
  }

  public static File getGradebookStudentDirectory(String courseId, Id attemptId, String fileGuid)
      throws FileSystemException
  {
    if((fileGuid == null) || (fileGuid.length() == 0))
    {
      throw new FileSystemException("Invalid File GUID:" + fileGuid);
    }

    File result;

    // Uses the instructor layout but under student, so instructor and student files for one
    // attempt never share a folder, even when their GUIDs are equal.
    String localDirName = "student" + File.separatorChar + fileGuid + File.separatorChar;

    result = new File(getGradebookDirectory(courseId, attemptId), localDirName);

    if(!result.exists())
    {
      result.mkdirs();
    }

    return result;
  }

}
