/*
 * Builds the disk directories and web URL prefixes for assessment files by taking a course's root
 * from the course file manager and appending an "assessment" segment. Each method first checks its
 * course id, file GUID or assignment id and throws FileSystemException when it is null, unset or
 * empty. The File-returning methods then pass the result to FileUtilEx.mkdirs. The GUID and
 * assignment methods call the course-level root method first, so one call asks for every level
 * down to the requested directory. Web methods create nothing and return strings ending in '/',
 * ready for a file name to be appended.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.FileUtilEx;
import blackboard.util.StringUtil;

import java.io.File;

/**
 * Manages assessment files.
 */
public class AssessmentFileManager
    extends AbstractFileManager
{
  /**
   * Shared segment name for both the disk path and the web path, so the two layouts stay parallel.
   */
  public static final String ASSESSMENT_DIR = "assessment";
  
  @Override
  public File getRootDirectory(Id crsId)
      throws FileSystemException
  {
    // The Id overloads reject both null and ids whose getIsSet is false. A null id shows as
    // "Invalid Course Id:null" in the message.
    if (crsId == null || !crsId.getIsSet())
    {
      throw new FileSystemException("Invalid Course Id:" + crsId);
    }

    // The assessment folder sits directly beneath the course's own root, for example <course
    // root>/assessment.
    File result = new File(getCourseFileManager().getRootDirectory(crsId), ASSESSMENT_DIR);
    FileUtilEx.mkdirs(result);

    return result;
  }

  public File getRootDirectory(String courseId) throws FileSystemException
  {
    // The String overload checks only for emptiness with StringUtil.isEmpty and does not check the
    // course id's format.
    if (StringUtil.isEmpty(courseId))
    {
      throw new FileSystemException("Invalid Course Id:" + courseId);
    }

    File result = new File(getCourseFileManager().getRootDirectory(courseId), ASSESSMENT_DIR);
    FileUtilEx.mkdirs(result);

    return result;
  }

  @Override
  public String getWebRootDirectory(Id crsId)
      throws FileSystemException
  {
    if (crsId == null || !crsId.getIsSet())
    {
      throw new FileSystemException("Invalid Course Id:" + crsId);
    }

    StringBuilder wBuffer = new StringBuilder();
    // The course web root is appended without adding a separator, so it must already end in '/'.
    // For example "/courses/1/ABC/" becomes "/courses/1/ABC/assessment/".
    wBuffer.append(getCourseFileManager().getWebRootDirectory(crsId));
    wBuffer.append(ASSESSMENT_DIR);
    wBuffer.append('/');

    return wBuffer.toString();
  }

  public String getWebRootDirectory(String courseId)
      throws FileSystemException
  {
    if (StringUtil.isEmpty(courseId))
    {
      throw new FileSystemException("Invalid Course Id:" + courseId);
    }

    StringBuilder wBuffer = new StringBuilder();
    wBuffer.append(getCourseFileManager().getWebRootDirectory(courseId));
    wBuffer.append(ASSESSMENT_DIR);
    wBuffer.append('/');

    return wBuffer.toString();
  }

  public File getRootDirectory(Id crsId, String fileGuid)
      throws FileSystemException
  {
    // The GUID is checked before the course root is resolved, so an empty GUID is reported even
    // when the course id is also invalid.
    if (StringUtil.isEmpty(fileGuid))
    {
      throw new FileSystemException("Invalid File GUID:" + fileGuid);
    }

    File result = new File(getRootDirectory(crsId), fileGuid);
    FileUtilEx.mkdirs(result);

    return result;
  }

  public String getWebRootDirectory(Id crsId, String fileGuid)
      throws FileSystemException
  {
    // Unlike the File overload, this one creates no directory. The result is <course web
    // root>assessment/<guid>/.
    if (fileGuid == null || fileGuid.length() == 0)
    {
      throw new FileSystemException("Invalid File GUID:" + fileGuid);
    }

    StringBuilder sb = new StringBuilder();
    sb.append(getWebRootDirectory(crsId));
    sb.append(fileGuid);
    sb.append('/');

    return sb.toString();
  }

  /**
   * Get the directory for the specified assignment, creating it if needed.
   */
  public File getAssignmentDirectory(Id crsId, Id assignmentId)
      throws FileSystemException
  {
    // Only the assignment id is checked here; the course id is checked later inside
    // getRootDirectory.
    if ((assignmentId == null) || !assignmentId.isSet())
    {
      throw new FileSystemException("Invalid Assignment Id: " + assignmentId);
    }

    File result = new File(getRootDirectory(crsId), assignmentId.toExternalString());

    FileUtilEx.mkdirs(result);

    return result;
  }

  /**
   * Get the directory for the given file GUID within the specified assignment's
   * directory, creating it if needed.
   */
  public File getAssignmentDirectory(Id crsId, Id assignmentId, String fileGuid)
      throws FileSystemException
  {
    if (fileGuid == null || fileGuid.length() == 0)
    {
      throw new FileSystemException("Invalid File GUID:" + fileGuid);
    }

    // java.io.File drops the trailing separator when it normalizes the path, so the result names
    // the GUID directory itself.
    File result = new File(getAssignmentDirectory(crsId, assignmentId), fileGuid + File.separatorChar);
    FileUtilEx.mkdirs(result);

    return result;
  }
}
