/*
 * Maps an entity Id to a content_area folder under the factory's data directory and to the
 * matching web path; the unprotected variants are not supported and throw IllegalAccessError, an
 * Error rather than a FileSystemException.
 */
package blackboard.platform.filesystem;

import blackboard.persist.Id;

import java.io.File;

public class ContentAreaFileManager implements FileManager
{
  public static final String ROOT = "content_area";

  public File getRootDirectory(Id entityId) throws FileSystemException
  {
    // Nothing is created on disk here, so callers must create the folder themselves.
    return new File(new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), ROOT),
        entityId.getExternalString());
  }

  public String getWebRootDirectory(Id entityId) throws FileSystemException
  {
    return '/' + ROOT + '/' + entityId.getExternalString() + '/';
  }

  public File getUnprotectedRootDirectory(Id entityId) throws FileSystemException
  {
    throw new IllegalAccessError();
  }

  public String getUnprotectedWebRootDirectory(Id entityId) throws FileSystemException
  {
    throw new IllegalAccessError();
  }
}
