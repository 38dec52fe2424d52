package blackboard.platform.filesystem;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Process-wide service for locating storage directories and handling uploads and embedded files;
 * obtain it through FileSystemServiceFactory.
 */
public interface FileSystemService extends CorePlatformService, SingletonService
{

  /**
   * Returns a File representing the root of any given course. Using this call
   * is the same as calling the method with a Course object.
   *
   * @param course_id the course ID.
   * @return the course directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getCourseDirectory(String course_id) throws FileSystemException;

  /**
   * Returns a File representing the root of course. Using this call
   * and the course ID way is the same.
   *
   * @param course the course.
   * @return the course directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getCourseDirectory(Course course) throws FileSystemException;

  /**
   * Returns the Course Directory, which is relative to the root web server
   * directory. Using this method is the same as calling the call with the Course.
   *
   * @param course_id the course ID.
   * @return the course directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebCourseDirectory(String course_id) throws FileSystemException;

  /**
   * Returns the Course Directory, which is relative to the root web server
   * directory. Using this method is the same as calling the call with the
   * course ID string.
   *
   * @param course the course.
   * @return the course directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebCourseDirectory(Course course) throws FileSystemException;

  /**
   * Returns a <code>File</code> representing the top level
   * folder for course content, given a course ID.
   *
   * @return a <code>File</code>.
   * @throws <code>FileSystemException</code>
   */
  @Deprecated
  File getRootCourseDirectory() throws FileSystemException;

  /**
   * Returns the Content Directory, which is relative to the root web server
   * directory. Using this way is the same as using the call with the strings.
   *
   * @param course_id  the course ID.
   * @param content_id the content ID.
   * @return the course directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebContentDirectory(String course_id, Id content_id) throws FileSystemException;

  /**
   * Returns the Content Directory, which is relative to the root web server
   * directory. Using this way is the same as using the call with the strings.
   *
   * @param course  course.
   * @param content_id the content ID.
   * @return the course directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebContentDirectory(Course course, Id content_id) throws FileSystemException;

  /**
   * This method uses a <code>String</code> for the content id. If you have a
   * <code>String</code> use this way - if you have a number, use the Id.
   *
   * @param course_id the course ID.
   * @param str_id    the content <code>String</code> id.
   * @return the course directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebContentDirectory(String course_id, String str_id) throws FileSystemException;

  /**
   * Returns the Content Directory, which is the absolute local path for the content file directory
   *
   * @param course_id  the course ID.
   * @param content_id the content ID.
   * @return the course directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getContentDirectory(String course_id, Id content_id) throws FileSystemException;

  /**
   * Returns the Content Directory, which is the absolute local path for the content file directory
   *
   * @param course     the course.
   * @param content_id the content ID.
   * @return the course directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getContentDirectory(Course course, Id content_id) throws FileSystemException;

  /**
   * Returns the Attempt Directory, which is relative to the root web server
   * directory. Using this way is the same as using the call with the strings.
   *
   * @param course_id  the course ID.
   * @param attempt_id the attempt ID.
   * @return the attempt directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebAttemptDirectory(String course_id, Id attempt_id, AttemptFile.FileType type) throws FileSystemException;

  /**
   * Returns the Attempt Directory, which is relative to the root web server
   * directory. Using this way is the same as using the call with the strings.
   *
   * @param course_id  the course ID.
   * @param attempt_id the attempt ID.
   * @return the attempt directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebAttemptDirectory(String course_id, String attempt_id, AttemptFile.FileType type) throws FileSystemException;

  /**
   * Returns the Attempt Directory, which is relative to the root web server
   * directory. Using this way is the same as using the call with the strings.
   *
   * @param course     the course object.
   * @param attempt_id the attempt ID.
   * @return the attempt directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebAttemptDirectory(Course course, Id attempt_id, AttemptFile.FileType type) throws FileSystemException;

  /**
   * Returns the Attempt Directory, which is the absolute path, not
   * relative to the root web server directory. Using this way is the same as using the call with the strings.
   *
   * @param course_id  the course ID.
   * @param attempt_id the attempt ID.
   * @return the attempt directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getAttemptDirectory(String course_id, Id attempt_id, AttemptFile.FileType type) throws FileSystemException;

  /**
   * Returns the Attempt Directory, which is the absolute path, not
   * relative to the root web server directory. Using this way is the
   * same as using the course ID way.
   *
   * @param course     the course ID
   * @param attempt_id the attempt ID
   * @return the attempt directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getAttemptDirectory(Course course, Id attempt_id, AttemptFile.FileType type) throws FileSystemException;

  /**
   * Retrieves the branding directory.
   *
   * @param branding_id <code>Branding ID</code>.
   * @return the branding directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getBrandingDirectory(Id branding_id) throws FileSystemException;

  /**
   * Retrieves the branding directory.
   *
   * @param branding_id <code>Branding ID</code>.
   * @return the branding directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebBrandingDirectory(Id branding_id) throws FileSystemException;

  /**
   * Retrieves the module directory.
   *
   * @param module_id <code>Module ID</code>.
   * @return the module directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getModuleDirectory(Id module_id) throws FileSystemException;

  /**
   * Retrieves the module directory.
   *
   * @param module_id <code>Module ID</code>.
   * @return the module directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebModuleDirectory(Id module_id) throws FileSystemException;

  /**
   * Retrieves the product directory.
   *
   * @param product_id <code>Product ID</code>.
   * @return the product directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getProductDirectory(Integer product_id) throws FileSystemException;

  /**
   * Retrieves the product directory.
   *
   * @param product_id <code>Product ID</code>.
   * @return the product directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebProductDirectory(Integer product_id) throws FileSystemException;

  /**
   * Retrieves the sponsors directory.
   *
   * @param sponsors_id <code>Sponsors ID</code>.
   * @return the sponsors directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getSponsorsDirectory(Id sponsors_id) throws FileSystemException;

  /**
   * Retrieves the sponsors directory.
   *
   * @param sponsors_id <code>Sponsors ID</code>.
   * @return the sponsors directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebSponsorsDirectory(Id sponsors_id) throws FileSystemException;

  /**
   * Returns the root Installation Directory.
   *
   * @return a <code>Support Directory</code>.
   * @throws <code>FileSystemException</code>.
   */
  File getVIDataDirectory() throws FileSystemException;

  /**
   * Returns the installation Directory, that was
   * found in the passed in Virtual Installation.
   *
   * @param vi current VI we're working with.
   * @return a <code>Support Directory</code>.
   * @throws <code>FileSystemException</code>.
   */
  File getVIDataDirectory(VirtualInstallation vi) throws FileSystemException;

  /**
   * Returns the root Installation Directory, which is relative to the root web server
   * directory. Using this way is the same as using the call with the strings.
   *
   * @return the installation directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebVIDataDirectory() throws FileSystemException;

  /**
   * Returns the root Installation Directory, which is relative to the root web server
   * directory. Using this way is the same as using the call with the strings.
   *
   * @param vi an installation.
   * @return the installation directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebVIDataDirectory(VirtualInstallation vi) throws FileSystemException;

  /////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // System restricted Installation Directory get methods.
  //
  /////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Returns the System Installation Directory.
   *
   * @return a <code>Support Directory</code>.
   * @throws <code>FileSystemException</code>.
   */
  File getVISystemDataDirectory() throws FileSystemException;

  /**
   * Returns the System Installation Directory, which is relative to the root web server
   * directory.
   *
   * @return the installation directory.
   * @throws <code>FileSystemException</code>.
   */
  String getWebVISystemDataDirectory() throws FileSystemException;

  /**
   * Returns the Web directory for storing session files which is relative to
   * the root context path.
   *
   * @return the session directory
   * @throws <code/>FileSystemException<code>.
   */
  @Deprecated
  File getSessionDirectoryRoot() throws FileSystemException;
  /**
   * Returns the Web directory for storing session files which is relative to
   * the root context path.
   * <p/>
   * The web accessible session directory path pattern starts with
   * <ul>
   * <li><i>sessions</i>/users/<i>user-id</i>/aid/<i>session-id</i></li>
   * <li><i>sessions</i>/users/<i>user-id</i>/ib/<i>session-id</i></li>
   * </ul>
   * <p/>
   * Please note, we are not returning the physical path.
   *
   * @return the web accessible session directory root. Use this only to store files that should be accessed
   * through URL.
   * @throws FileSystemException if there's an issue with the local filesystem API while constructing the
   *                             session directory root.
   */
  @Deprecated
  String getWebSessionDirectoryRoot() throws FileSystemException;
  /**
   * @return the web-accessible physical path directory to the session directory root.
   * @see #getWebSessionDirectoryRoot()
   * @throws FileSystemException
   */
  File getWebServiceSessionDirectoryRoot() throws FileSystemException;

  /**
   * Returns the server-wide temporary directory.
   * <p/>
   * The temporary directory path pattern that can be WRITEABLE only starts with
   * <ul>
   * <li>tmp/<i>user-id</i>/aid/<i>session-id</i></li>
   * <li>tmp/<i>user-id</i>/ib/<i>session-id</i></li>
   * <li>tmp/ib/<i>session-id</i></li>
   * <li>tmp/aid/<i>session-id</i></li>
   * </ul>
   * and contains only temporary files that can be published to an additional source or deleted.
   * <br/>
   * Please note, this directory is not Cluster-Safe, so no two cluster servers
   * can be able to share the same temporary directory root. Note, regardless
   * of any session capabilities, a user can sometimes be serviced by more than
   * one cluster server in the same session. In other words, A's first request
   * could have been served by server X, and the subsequent request by server Y.
   * Any temporary files written to server X can not be then accessible to the
   * server Y. Therefore, storing files on the server specific temporary
   * directories is not cluster-safe, and you should use <i>Cluster-Safe</i>
   * area, otherwise, you must have strict business requirements to identifying
   * the user sessions with the cluster servers, taking into consideration
   * failovers.
   * <p/>
   * This directory might get wiped out if the server is restarted.
   * <p/>
   * You should always use the <i>User-Safe directory APIs</i> to have the
   * user-id and session information be made known to downstreams to pick up
   * correct directory root.
   * <p/>
   * Additionally, do not use this directory API to store any valuable state
   * changing information. If you must use, prepare yourself for reconciling
   * and recovering valuable files upon any unrecoverable failovers such as
   * server crash, <i>kill -9</i>, RAID failure, OS failure, etc.. And your
   * solution will definitely not be Cluster-safe.
   * <p/>
   * IMPORTANT: If you add anything directly under it, <b>you</b> are
   * responsible for cleaning it up before you're done.
   *
   * @return the local server's temporary directory.
   * @throws FileSystemException if there's an issue with the local filesystem API while constructing the
   *                             temp directory.
   */
  File getTempDirectory() throws FileSystemException;

  /**
   * @return a new temporary directory of the local server that no one else uses
   * @throws FileSystemException if the directory cannot be created
   */
  File getUniqueLocalTempDirectory() throws FileSystemException;

  /**
   * @return the root of the session directories, as {@link #getSessionDirectoryRoot()}
   */
  File getSessionDirectory() throws FileSystemException;

  /**
   * Returns the logs directory.
   *
   * @return the logs directory.
   * @throws FileSystemException
   */
  File getLogsDirectory() throws FileSystemException;

  /**
   * Returns the directory where the recyclebin is stored
   *
   * @return the deleted file directory.
   * @throws FileSystemException
   */
  File getRecycleDirectory() throws FileSystemException;

  /**
   * Returns the directory where the deleted files are stored for the given
   * course
   *
   * @param course the course.
   * @return the deleted file directory.
   * @throws FileSystemException
   */
  @Deprecated
  File getRecycleDirectory(Course course) throws FileSystemException;

  /**
   * Obtain the target recycle private location that may contain the original target file.
   *
   * @param originalFile Original file that will be compared against the recycle private target to
   *                     determine if it is already present.
   * @return Private location under the recycle directory that the original file will be copied to.
   * @throws FileSystemException Unable to determine the recycle location.
   * @throws IOException         Unable to resolve the original file.
   */
  File getRecycleDirectory(File originalFile) throws FileSystemException, IOException;

  /**
   * Returns the directory where the messageboard is stored for the given
   * course
   *
   * @param course_id the course ID.
   * @return the messaging directory.
   * @throws FileSystemException
   */
  @Deprecated
  File getMessagingDirectory(String course_id) throws FileSystemException;

  /**
   * Returns the directory where the messageboard is stored for the given
   * course
   *
   * @param course the course.
   * @return the messaging directory.
   * @throws FileSystemException
   */
  @Deprecated
  File getMessagingDirectory(Course course) throws FileSystemException;

  /**
   * @param messaging_id
   * @return the directory where the messaging area is stored for the given ID
   * @throws <code>FileSystemException</code>
   */
  @Deprecated
  File getMessagingDirectory(Id messaging_id) throws FileSystemException;

  /**
   * @param course_id
   * @return the web directory where the messaging area is stored for the given ID
   * @throws <code>FileSystemException</code>
   */
  @Deprecated
  String getWebMessagingDirectory(String course_id) throws FileSystemException;

  /**
   * @param course the course with this information.
   * @return the web directory where the messaging area is stored for the given object
   * @throws <code>FileSystemException</code>
   */
  @Deprecated
  String getWebMessagingDirectory(Course course) throws FileSystemException;

  /**
   * @param messaging_id
   * @return the web directory where the messaging area is stored for the given ID
   * @throws <code>FileSystemException</code>
   */
  @Deprecated
  String getWebMessagingDirectory(Id messaging_id) throws FileSystemException;

  /**
   * This method processes a servlet request to return embedded files within it.
   *
   * @param request
   * @return
   * @throws IOException
   */
  public MultipartRequest processUpload(HttpServletRequest request) throws IOException;

  /**
   * Returns the directory that collaboration documents for uploads.
   *
   * @return
   * @throws IOException
   */
  @Deprecated
  public File getCollabDocDirectory() throws IOException;

  /**
   * Returns the Web Database Directory for a course, which is relative to the root web server
   * directory.
   *
   * @param course_id   the course ID.
   * @param database_id the database ID.
   * @return the database directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebDbDirectory(String course_id, Id database_id) throws FileSystemException;

  /**
   * Returns the Web Database Directory for a course, which is relative to the root web server
   * directory.
   *
   * @param course      the course.
   * @param database_id the database ID.
   * @return the database directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebDbDirectory(Course course, Id database_id) throws FileSystemException;

  /**
   * Returns the Web Database Directory.
   *
   * @param course_id course.
   * @param str_id    database id
   * @return the database directory.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  String getWebDbDirectory(String course_id, String str_id) throws FileSystemException;

  /**
   * Retrieves the database directory.
   *
   * @param course_id course.
   * @param db_id     database id
   * @return a <code>File</code> representing the location that
   * the database's <code>EmbeddedServer</code> will use for
   * its database.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getDbDirectory(String course_id, Id db_id) throws FileSystemException;

  /**
   * Retrieves the database directory.
   *
   * @param course course.
   * @param db_id  database id
   * @return a <code>File</code> representing the location that
   * the database's <code>EmbeddedServer</code> will use for
   * its database.
   * @throws <code>FileSystemException</code>.
   */
  @Deprecated
  File getDbDirectory(Course course, Id db_id) throws FileSystemException;

  /**
   * This method should be used for all Location info sets.  This allows extension of the original design.
   * The user object implements Location and is populated with all the data needed by the service to operate.
   *
   * @param loc Location object that collects all the required data
   * @return
   * @throws FileSystemException
   */
  FormattedText processEmbeddedFiles(Location loc, FormattedText text) throws FileSystemException;

  /**
   * This method should be used for all Location info sets. This allows extension of the original design.
   * The user object implements Location and is populated with all the data needed by the service to operate.
   * <p/>
   * As well, the Location can be used to tell FS Service to pull an embedded text field which *may* already
   * exist to an alternate location other than its original.
   *
   * @param sourceLocation
   * @param targetLocation
   * @throws FileSystemException
   */
  void processEmbeddedFiles(Location sourceLocation, Location targetLocation) throws FileSystemException;

  /**
   * Returns the directory that located all of the course materials.
   *
   * @return the directory that holds all the shared files.
   * @throws <code>FileSystemException</code>.
   */
  public File getDocsDirectory() throws FileSystemException;

  /**
   * Returns the {@link FileManager} instance responsible for this {@link blackboard.persist.DataType}
   *
   * @param type <code>DataType</code> that describes what kind of fileManager is requested
   * @return a {@link FileManager} instance for a specific datatype.
   */
  FileManager getFileManager(DataType type);
}
