/*
 * Maps an entity id to its content-area directory under <VI data dir>/content_area and to the
 * matching URL prefix. An existing flat directory named by the id's external string is used first.
 * Otherwise a hashed layout, <hash>/<externalId>, is built from FileUtilEx.buildDirectoryHash.
 * getRootDirectory asks for that hashed directory to be created, and getWebRootDirectory makes the
 * same choice so that URLs match the disk layout. The two unprotected-directory methods always
 * throw IllegalAccessError.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtilEx;

import java.io.File;

public class ContentAreaFileManager implements FileManager
{
  public static final String ROOT = "content_area";

  /**
   * @see blackboard.platform.filesystem.FileManager#getRootDirectory(blackboard.persist.Id)
   */
  @Override
  public File getRootDirectory(Id entityId) throws FileSystemException
  {
    // Checking the flat directory first keeps entities that already have one at their existing
    // place. Only entities without it use the hashed layout.
    File legacyEntityDir = getLegacyEntityDir(entityId);
    if (legacyEntityDir.exists())
    {
      return legacyEntityDir;
    }


    File contentAreaDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), ROOT);

    // The hashed layout splits entities across subfolders rather than putting them all directly
    // under content_area.
    File entityDir = new File(contentAreaDir, getHashedDirectory(entityId));
    FileUtilEx.mkdirs(entityDir);

    return entityDir;
  }

  /**
   * @see blackboard.platform.filesystem.FileManager#getWebRootDirectory(blackboard.persist.Id)
   */
  @Override
  public String getWebRootDirectory(Id entityId) throws FileSystemException
  {
    String relativePath;

    File legacyEntityDir = getLegacyEntityDir(entityId);
    if (legacyEntityDir.exists())
    {
      relativePath = entityId.getExternalString();
    }
    else
    {
      relativePath = getHashedDirectory(entityId);
    }

    // The result is "/content_area/<externalId>/" for a flat directory or
    // "/content_area/<hash>/<externalId>/" otherwise. The web method never creates the directory.
    return '/' + ROOT + '/' + relativePath + '/';
  }

  private File getLegacyEntityDir(Id entityId) throws FileSystemException
  {
    File contentAreaDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), ROOT);

    return new File(contentAreaDir, entityId.getExternalString());
  }

  String getHashedDirectory(Id entityId)
  {
    // Uses '/' as the separator in both the disk and the web path; java.io.File accepts '/' as a
    // separator.
    return FileUtilEx.buildDirectoryHash(entityId) + '/' + entityId.getExternalString();
  }

  /**
   * @see blackboard.platform.filesystem.FileManager#getUnprotectedRootDirectory(blackboard.persist.Id)
   */
  @Override
  public File getUnprotectedRootDirectory(Id entityId)
  {
    // This manager has no unprotected area, so callers of either method get an error rather than a
    // path.
    throw new IllegalAccessError();
  }

  /**
   * @see blackboard.platform.filesystem.FileManager#getUnprotectedWebRootDirectory(blackboard.persist.Id)
   */
  @Override
  public String getUnprotectedWebRootDirectory(Id entityId)
  {
    throw new IllegalAccessError();
  }
  
}
