package blackboard.platform.contentsystem.manager;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;
import java.util.List;

/**
 * Document store of the content system with the operations that the rest of the platform uses on
 * course folders and on the links between content items and stored files.
 */
public interface DocumentManagerEx extends DocumentManager
{
  ResourceFile loadFile(String location) throws PersistenceException;

  /**
   * Loads a document with administrator rights, whatever the current user may see.
   */
  Resource getDocumentWithAdminContext(String location) throws PersistenceException;

  /**
   * Throws when the current user may not read the document.
   */
  void assertDocumentIsAccessible(String location) throws PersistenceException;

  ResourceFolder createFolder(String parentLocation, String name) throws PersistenceException;

  /**
   * Moves a file or folder to a new location.
   *
   * @param useAdminContext whether to move with administrator rights, whatever the current user
   *          may do
   */
  void move(String sourceLocation, String targetLocation, DuplicateFileHandling duplicateFileHandling,
            boolean useAdminContext) throws PersistenceException;

  /**
   * @return the path relative to the WebDAV servlet under which the file is served
   */
  String getRelativeWebDAVURI(String location);

  /**
   * Copies a stored file into the local temporary directory.
   */
  File writeToLocalTempDir(String location, String fileName) throws FileSystemException;

  /**
   * @return the location of the course's files folder
   */
  String getHomeDirectory(Course course);

  String getDefaultHomeDirectory(Course course) throws PersistenceException;

  String getDefaultHomeDirectory(String courseId, boolean isCourse) throws PersistenceException;

  boolean isUsingDefaultHomeDirectory(Course course) throws PersistenceException;

  ResourceFolder findOrCreateCourseHomeDirectory(Course course);

  /**
   * @return the home folder of the text editor in the current context
   */
  String getVTBEHomeByContext();

  /**
   * Records that the object of the course links to the stored file.
   */
  void registerResourceLink(Id courseId, Id objectId, String resourceId) throws PersistenceException;

  /**
   * Records the links of the files embedded in the text.
   *
   * @return the ids of the files embedded in the text
   */
  List<String> registerEmbeddedResourceLink(Id courseId, Id objectId, FormattedText text) throws PersistenceException;

  void registerEmbeddedResourceLinks(Id courseId, Id objectId, FormattedText text);

  /**
   * Forgets every link the object of the course has to stored files.
   */
  void unregisterResourceLinks(Id courseId, Id objectId) throws PersistenceException;

  /**
   * Removes the content folders of the courses with the given batch uids.
   */
  void removeCourseContent(String[] courseBatchUids) throws PersistenceException;
}
