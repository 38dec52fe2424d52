/*
 * Maps a deployment Id to a folder under deployment in the factory's data directory, and to the
 * web path /deployment/<dir>/, where the folder name comes from DeploymentFileUtil.getStubDir; the
 * unprotected variants throw IllegalAccessError.
 */
package blackboard.platform.filesystem;

import blackboard.persist.Id;
import blackboard.platform.deployment.util.DeploymentFileUtil;

import java.io.File;

public class DeploymentFileManager implements FileManager
{
  public static final String ROOT = "deployment";

  public File getRootDirectory(Id deploymentId) throws FileSystemException
  {
    // The disk path and the web path use the same stub name, so both point at one folder.
    String fileDir = DeploymentFileUtil.getStubDir(deploymentId);
    return new File(new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), ROOT), fileDir);
  }

  public String getWebRootDirectory(Id deploymentId) throws FileSystemException
  {
    String webDir = DeploymentFileUtil.getStubDir(deploymentId);
    return '/' + ROOT + '/' + webDir + '/';
  }

  public File getUnprotectedRootDirectory(Id deploymentId) throws FileSystemException
  {
    throw new IllegalAccessError();
  }

  public String getUnprotectedWebRootDirectory(Id deploymentId) throws FileSystemException
  {
    throw new IllegalAccessError();
  }

}
