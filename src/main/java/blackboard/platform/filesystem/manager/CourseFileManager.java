/*
 * Defines the course directory layout that the other managers build on: course files live at <VI
 * data dir>/courses/1/<courseId>/, and the web prefix is /courses/1/<courseId>/. Id overloads load
 * the Course with getCourseObject and pass it to the Course overloads, which pass the course id
 * string to the String overloads where paths are actually composed. Failures inside the Id
 * overloads' try blocks become FileSystemException. Messaging, page banner and recycle directories
 * are built beneath these roots, and page banners use the system course when no course id is set.
 * Disk methods ask FileUtilEx.mkdirs to create directories, while web methods only build strings.
 */
package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtilEx;

import java.io.File;
import java.io.IOException;

/**
 * Manages course files and directories.
 */
public class CourseFileManager
    extends AbstractFileManager
{
  /**
   * The no-argument root is <VI data dir>/courses, the parent of the fixed "1" segment that every
   * course path passes through.
   */
  public File getRootDirectory()
      throws FileSystemException
  {
    try
    {
      String strCourseDir = "courses";

      File fCourseDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(),
          strCourseDir);
      FileUtilEx.mkdirs(fCourseDir);

      return fCourseDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.courseroot");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get the directory used as a base for the specified courses files.
   */
  @Override
  public File getRootDirectory(Id entityId)
      throws FileSystemException
  {
    try
    {
      // The course's string id, not the database id, decides the folder, so the Course must be
      // loaded first.
      Course crs = getCourseObject(entityId);
      return getRootDirectory(crs);
    }
    catch (Exception exc)
    {
      String errMsg = buildMessage("filesys.err.dir.course");
      throw new FileSystemException(errMsg, exc);
    }
  }

  /**
   * Get the web directory used as a base for the specified course's files.
   */
  @Override
  public String getWebRootDirectory(Id entityId)
      throws FileSystemException
  {
    try
    {
      Course crs = getCourseObject(entityId);
      return getWebRootDirectory(crs);
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.course");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get the directory to be used for the messaging functionality within this course.
   */
  public File getMessagingDirectory(Id crs)
      throws FileSystemException
  {
    try
    {
      Course course = getCourseObject(crs);
      // Goes through the String overload, so the Id path and the String path always resolve to the
      // same messaging folder.
      return getMessagingDirectory(course.getCourseId());
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.messaging");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get the directory to be used for the messaging functionality within this course.
   */
  public File getMessagingDirectory(String courseId)
      throws FileSystemException
  {
    try
    {
      // getRootDirectory(String) has already asked for the course root to be created; mkdirs here
      // adds only the messaging folder.
      File fMessagingDir = new File(getRootDirectory(courseId), "messaging");
      FileUtilEx.mkdirs(fMessagingDir);

      return fMessagingDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.messaging");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get the web directory to be used for the messaging functionality within this course.
   */
  public String getWebMessagingDirectory(Id crs)
      throws FileSystemException
  {
    StringBuilder messagingUrl = new StringBuilder();
    // No try block is needed here: getWebRootDirectory(Id) already throws FileSystemException, and
    // the prefix ends in '/'. The result is, for example, "/courses/1/ABC/messaging/".
    messagingUrl.append(getWebRootDirectory(crs));
    messagingUrl.append("messaging");
    messagingUrl.append('/');

    return messagingUrl.toString();
  }

  /**
   * Get the directory where a Page Banner's files are located.
   */
  public File getPageBannerDirectory(Id course, Id id)
      throws FileSystemException
  {
    // The relative path is computed before the try, so a null id throws NullPointerException
    // without wrapping. Example: pagebanner/<data type name>/<externalId>/.
    String strBannerDir = "pagebanner" + File.separatorChar + id.getDataType().getName() + File.separatorChar +
      id.toExternalString() + File.separatorChar;

    try
    {
      Course crs = null;

      // A null or unset course id selects the system course, so banners not tied to a course still
      // get a home.
      if (course != null && course.isSet())
      {
        crs = getCourseObject(course);
      }
      else
      {
        crs = CourseDbLoader.Default.getInstance().loadSystemCourse();
      }
      
      // Joins the banner path onto the course root and asks for the whole chain to be created.
      File fDbDir = new File(getRootDirectory(crs), strBannerDir);
      FileUtilEx.mkdirs(fDbDir);

      return fDbDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.pagebanner");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get the directory where a Page Banner's files are located in web url.
   */
  public String getWebPageBannerDirectory(Id course, Id id)
    throws FileSystemException
  {
    // Same layout as the disk banner path but with '/' separators. Like the disk method, it is
    // built before the try.
    String strBannerDir = "pagebanner/" + id.getDataType().getName() + '/' +
      id.toExternalString() + '/';

    try
    {
      Course crs = null;
      if (course != null && course.isSet())
      {
        crs = getCourseObject(course);
      }
      else
      {
        crs = CourseDbLoader.Default.getInstance().loadSystemCourse();
      }
      
      // The course web root ends in '/', so plain concatenation yields
      // "/courses/1/<courseId>/pagebanner/<type>/<externalId>/".
      String strWebBannerDir = getWebRootDirectory(crs) + strBannerDir;
      return strWebBannerDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.pagebanner");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get the directory to which to delete course's files
   *
   * @return Recycle directory
   */
  public File getRecycleDirectory(Id course) throws FileSystemException
  {
    File courseRecycleDir = null;

    try
    {
      File recycleDir = FileSystemServiceFactory.getInstance().getRecycleDirectory();

      // Only a null id returns the shared recycle root. An unset but non-null id still goes to
      // getCourseObject and fails there.
      if (null == course)
      {
        return recycleDir;
      }

      Course crs = getCourseObject(course);
      // Reuses the course's local layout, so deleted files sit at <recycle
      // dir>/courses/1/<courseId>/.
      String localCourseDirName = getCourseDirectoryLocalName(crs.getCourseId());
      courseRecycleDir = new File(recycleDir, localCourseDirName);

      if (!courseRecycleDir.exists())
      {
        // A failed mkdirs raises IOException, which the catch below rewraps under key
        // filesys.err.dir.temp.
        if (!courseRecycleDir.mkdirs()) {
          throw new IOException("Could not create recycle directory: " + courseRecycleDir.toString());
        }
      }
      return courseRecycleDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.temp");
      throw new FileSystemException(errMsg, e);
    }
  }
  
  /**
   * Get the name of the course directory.
   *
   * @param courseId The course ID
   * @return The local storage course directory
   */
  private String getCourseDirectoryLocalName(String courseId)
  {
    // Builds the shared relative course path, courses/1/<courseId>/, with the platform separator.
    // The fixed "1" segment matches the web prefix.
    StringBuilder courseDir = new StringBuilder();
    
    courseDir.append("courses");
    courseDir.append(File.separatorChar);
    courseDir.append("1");
    courseDir.append(File.separatorChar);

    courseDir.append(courseId);
    courseDir.append(File.separatorChar);
    
    return courseDir.toString();
  }

  public File getRootDirectory(Course crs) throws FileSystemException
  {
    // A null Course throws NullPointerException here; no course lookup is done.
    return getRootDirectory(crs.getCourseId());
  }

  public File getRootDirectory(String courseId) throws FileSystemException
  {
    // The course id is inserted as given, so it must be a valid directory name. There is no try
    // block, so failures from the service propagate as they are.
    String strCourseDir = getCourseDirectoryLocalName(courseId);
    File fCourseDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(),
        strCourseDir);
    FileUtilEx.mkdirs(fCourseDir);

    return fCourseDir;
  }

  public String getWebRootDirectory(Course crs)
  {
    return getWebRootDirectory(crs.getCourseId());
  }

  public String getWebRootDirectory(String courseId)
  {
    StringBuilder webCourseDir = new StringBuilder();
    // Mirrors the disk layout from getCourseDirectoryLocalName but always uses '/', whatever the
    // platform separator.
    webCourseDir.append('/');
    webCourseDir.append("courses");
    webCourseDir.append('/');
    webCourseDir.append("1");
    webCourseDir.append('/');
    webCourseDir.append(courseId);
    webCourseDir.append('/');

    return webCourseDir.toString();
  }
}
