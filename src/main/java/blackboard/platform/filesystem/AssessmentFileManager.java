/*
 * Builds disk and web paths for assessment and assignment files under a course directory obtained
 * from the FileSystemService, which is looked up through BbServiceManager. Each disk method nests
 * one level deeper by calling a shallower method first, then creates its directory if it is
 * absent, so parent folders are prepared before a child is returned. The web methods only join
 * strings with '/' and never touch the disk. Every method rejects a null, empty or unset
 * identifier with FileSystemException before any service lookup.
 */
package blackboard.platform.filesystem;

import blackboard.persist.Id;
import blackboard.platform.BbServiceManager;

import java.io.File;

/**
 * Handles file system directories and their names for the new version of Assessments. This class
 * looks similar to the gradebook class because we will be writing data to the directories. Its
 * copied here to service the new Assessments so it doesn't muddy the old Gradebook code.
 *  <p>
 * The methods that have fileGuid are specifically for the virtual installation area, and prevent
 * name collisions. You can serve a file from ROOT/GUID/fileName.
 * 
 */
public class AssessmentFileManager
{
  public static File getAssessmentDirectory(String courseId) throws FileSystemException
  {
    File result;

    // Checked before the service lookup so a bad id fails fast; the message ends with the id as
    // given, e.g. "Invalid Course Id:null".
    if((courseId == null) || (courseId.length() == 0))
    {
      throw new FileSystemException("Invalid Course Id:" + courseId);
    }

    FileSystemService fileService;
    fileService = (FileSystemService) BbServiceManager.safeLookupService(FileSystemService.class);

    // The trailing separator in the child name is dropped when java.io.File normalizes the path,
    // so the result is <course dir>/assessment.
    result = new File(fileService.getCourseDirectory(courseId), "assessment" + File.separatorChar);

    // Creates the directory and any missing parents only when it is absent, so calls after the
    // first skip the work.
    if(!result.exists())
    {
      result.mkdirs();
    }

    return result;
  }

  public static String getWebAssessmentDirectory(String courseId) throws FileSystemException
  {
    if((courseId == null) || (courseId.length() == 0))
    {
      throw new FileSystemException("Invalid Course Id:" + courseId);
    }

    FileSystemService fileService;
    fileService = (FileSystemService) BbServiceManager.safeLookupService(FileSystemService.class);

    // Plain string concatenation with no disk access: a web course directory of "/courses/C1/"
    // gives "/courses/C1/assessment/". No '/' is added before "assessment", so the result is
    // well-formed only if the service's value ends in one.
    return fileService.getWebCourseDirectory(courseId) + "assessment" + '/';
  }

  public static File getAssessmentDirectory(String courseId, String fileGuid) throws FileSystemException
  {
    // Only the GUID is checked here; courseId is checked by the one-argument overload called
    // below.
    if((fileGuid == null) || (fileGuid.length() == 0))
    {
      throw new FileSystemException("Invalid File GUID:" + fileGuid);
    }

    File result;

    // Calling the one-argument overload first makes sure the assessment folder exists before the
    // GUID subfolder, giving <course dir>/assessment/<fileGuid>.
    result = new File(getAssessmentDirectory(courseId), fileGuid + File.separatorChar);

    if(!result.exists())
    {
      result.mkdirs();
    }

    return result;
  }

  public static String getWebAssessmentDirectory(String courseId, String fileGuid) throws FileSystemException
  {
    if((fileGuid == null) || (fileGuid.length() == 0))
    {
      throw new FileSystemException("Invalid File GUID:" + fileGuid);
    }

    // With the same base, GUID "g1" gives "/courses/C1/assessment/g1/".
    return getWebAssessmentDirectory(courseId) + fileGuid + '/';
  }

  public static File getAssignmentDirectory(String courseId) throws FileSystemException
  {
    File result;

    if((courseId == null) || (courseId.length() == 0))
    {
      throw new FileSystemException("Invalid Course Id: " + courseId);
    }

    FileSystemService fileService;
    fileService = (FileSystemService) BbServiceManager.safeLookupService(FileSystemService.class);

    // Resolves to the same assessment subfolder as getAssessmentDirectory, so assignment folders
    // sit beside assessment GUID folders.
    result = new File(fileService.getCourseDirectory(courseId), "assessment" + File.separatorChar);

    if(!result.exists())
    {
      result.mkdirs();
    }

    return result;
  }

  public static File getAssignmentDirectory(String courseId, Id assignmentId) throws FileSystemException
  {
    File result;

    if((assignmentId == null) || (!assignmentId.isSet()))
    {
      throw new FileSystemException("Invalid Assignment Id: " + assignmentId);
    }

    // The folder is named by the Id's external string, giving <course dir>/assessment/<assignment
    // id>.
    result = new File(getAssignmentDirectory(courseId), assignmentId.toExternalString()
        + File.separatorChar);

    if(!result.exists())
    {
      result.mkdirs();
    }

    return result;
  }

  public static File getAssignmentDirectory(String courseId, Id assignmentId, String fileGuid) throws FileSystemException
  {
    if((fileGuid == null) || (fileGuid.length() == 0))
    {
      throw new FileSystemException("Invalid File GUID:" + fileGuid);
    }

    File result;

    // Chains through both shallower overloads, so the course id, the assignment id and the GUID
    // are each checked, and each level is created in turn.
    result = new File(getAssignmentDirectory(courseId, assignmentId), fileGuid + File.separatorChar);

    if(!result.exists())
    {
      result.mkdirs();
    }

    return result;
  }

}
