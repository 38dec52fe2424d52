/*
 * Maps an entity Id to workflow_task/<external id> under the factory's data directory and to the
 * web path /workflow_task/<external id>/, without creating anything. Calls to the unprotected
 * variants throw IllegalAccessError, an Error that a catch of FileSystemException lets through.
 */
package blackboard.platform.filesystem;

import blackboard.persist.Id;

import java.io.File;

public class WorkflowTaskFileManager implements FileManager
{
  public static final String ROOT = "workflow_task";

  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileManager#getRootDirectory(blackboard.persist.Id)
   */
  public File getRootDirectory(Id entityId) throws FileSystemException
  {
    // The external id becomes a single folder level, so "abc" gives <data dir>/workflow_task/abc;
    // whether that folder exists is left to the caller.
    return new File(new File(
        FileSystemServiceFactory.getInstance().getVIDataDirectory(), ROOT),
        entityId.getExternalString());
  }

  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileManager#getWebRootDirectory(blackboard.persist.Id)
   */
  public String getWebRootDirectory(Id entityId) throws FileSystemException
  {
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
