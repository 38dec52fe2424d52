package blackboard.platform.filesystem;

import blackboard.persist.Id;

import java.io.File;

/**
 * The FileManager is the heart of the {@link blackboard.platform.filesystem.FileSystemService}. The
 * FileManager provides methods to access the root directory of all data types (the DataType is non specific
 * -- it uses only the Id to dispatch the file access request). It also provides an unprotected root directory too
 * that can be used to store arbitrary data of any datatype.
 */
public interface FileManager
{
  /**
   *  This here is the delimiter that is used with the web root directory to build a String that is a web path
   *  relative to the blackboard installation. //courses/, courses/MATH_101, etc...
   */
  public final char WEB_DELIMITER = '/';  // note: do not change this. ever.

  /**
   * Returns  a directory File object to the root of the data type. All elements in this directory are protected
   * by Blackboard based on single-sign on authentication. It can not be accessed directly through an HTTP call.
   *
   * @param id an {@link blackboard.persist.Id} of an object from the specific data type
   * @return root directory of the data type
   * @throws FileSystemException if something bad happens during the directory get.
   */
  File getRootDirectory(Id id) throws FileSystemException;

  /**
   * Returns  a directory String object to the root of the data type. This is a relative path to a directory
   * near the root of the physical file system. It is meant to be used for cases such as web based resources
   * that require http access.
   *
   * @param id an {@link blackboard.persist.Id} of an object from the specific data type
   * @return root directory of the data type
   * @throws FileSystemException if something bad happens during the directory get.
   */
  String getWebRootDirectory(Id id) throws FileSystemException;

  /**
   * Returns  a directory File object to the root of the data type. All elements in this directory are NOT
   * protected  by Blackboard based on single-sign on authentication. It can be accessed directly through an
   * HTTP call.
   *
   * @param id an {@link blackboard.persist.Id} of an object from the specific data type
   * @return root directory of the data type
   * @throws FileSystemException if something bad happens during the directory get.
   */
  File getUnprotectedRootDirectory(Id id) throws FileSystemException;

  /**
   * Returns  a directory String object to the root of the data type. This is a relative path to a directory
   * near the root of the physical file system. It is meant to be used for cases such as web based resources
   * that require http access.
   * <p>
   * NOTE: this web root directory is not protected.
   * <p>
   * @param id an {@link blackboard.persist.Id} of an object from the specific data type
   * @return root directory of the data type
   * @throws FileSystemException if something bad happens during the directory get.
   */
  String getUnprotectedWebRootDirectory(Id id) throws FileSystemException;
}
