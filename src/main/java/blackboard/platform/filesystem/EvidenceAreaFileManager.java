/*
 * Maps an entity Id to evidence_area/<external id> under the factory's data directory and to the
 * web path /evidence_area/<external id>/, without touching the disk. The two unprotected lookups
 * are not supported and throw IllegalAccessError, which a caller that catches only
 * FileSystemException will not catch.
 */
package blackboard.platform.filesystem;

import blackboard.persist.Id;

import java.io.File;

public class EvidenceAreaFileManager implements FileManager
{
  public static final String ROOT = "evidence_area";

  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileManager#getRootDirectory(blackboard.persist.Id)
   */
  public File getRootDirectory(Id entityId) throws FileSystemException
  {
    return new File(new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), ROOT), entityId.getExternalString());
  }

  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileManager#getWebRootDirectory(blackboard.persist.Id)
   */
  public String getWebRootDirectory(Id entityId) throws FileSystemException
  {
    // An external id of "abc" yields "/evidence_area/abc/"; because ROOT is a String, the leading
    // char '/' is joined as text rather than added as a number.
    return '/' + ROOT + '/' + entityId.getExternalString() + '/';
  }

  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileManager#getUnprotectedRootDirectory(blackboard.persist.Id)
   */
  public File getUnprotectedRootDirectory(Id entityId) throws FileSystemException
  {
    throw new IllegalAccessError();
  }

  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileManager#getUnprotectedWebRootDirectory(blackboard.persist.Id)
   */
  public String getUnprotectedWebRootDirectory(Id entityId) throws FileSystemException
  {
    throw new IllegalAccessError();
  }

}
