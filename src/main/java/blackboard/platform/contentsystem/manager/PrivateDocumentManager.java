package blackboard.platform.contentsystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;

import java.io.File;
import java.io.InputStream;

/**
 * Store for files that the platform keeps for itself (attempt files, blog files, language
 * packs), out of the users' sight. Course paths are relative to the course's private folder.
 */
public interface PrivateDocumentManager extends IDocumentManager
{
  /**
   * @return the location of the private folder of the course
   */
  String getCourseLocation(Course course);

  String getCourseLocation(String courseId);

  Resource loadResource(Course course, String path) throws PersistenceException;

  ResourceFolder loadFolder(Course course, String path) throws PersistenceException;

  ResourceFolder createFolder(Course course, String path) throws PersistenceException;

  ResourceFile createFile(Course course, String path, String fileName, InputStream is,
                          DuplicateFileHandling duplicateFileHandling, Id ownerId) throws PersistenceException;

  boolean resourceExists(String location) throws PersistenceException;

  boolean resourceExists(Course course, String path) throws PersistenceException;

  void remove(String location) throws PersistenceException;

  void removeResource(Course course, String path) throws PersistenceException;

  void copy(String sourceLocation, String targetFolder) throws PersistenceException;

  void moveResources(String sourceLocation, String targetLocation) throws PersistenceException;

  /**
   * Copies the stored resources at the location into the local directory.
   */
  void copyToLocalResources(String location, File target) throws PersistenceException;

  /**
   * Removes the private folder of a course, after archiving its files into the given directory.
   */
  void purgeCourseResources(Course course, File archiveDir) throws PersistenceException;
}
