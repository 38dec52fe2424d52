package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.deployment.util.DeploymentFileUtil;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

/**
 * The DeploymentFileManager manages deployment files. Each deployment has a
 * stub directory under [VIDataDirectory]/deployment; the matching web path is
 * {@code /deployment/<stubDir>/}.
 */
public class DeploymentFileManager  implements FileManager
{
   /**
    * Deployment paths are named by DeploymentFileUtil.getStubDir, both on disk and on the web, so
    * the two always agree.
    */
   public static final String ROOT = "deployment";

   /**
    * @see blackboard.platform.filesystem.FileManager#getRootDirectory(blackboard.persist.Id)
    */
   public File getRootDirectory(Id deploymentId) throws FileSystemException
   {
      String fileDir = DeploymentFileUtil.getStubDir(deploymentId);
      File fDeployRoot = new File(
          FileSystemServiceFactory.getInstance().getVIDataDirectory(),
          ROOT);

      // The directory is returned without being created, unlike the course-based managers.
      return new File(fDeployRoot, fileDir);
   }

    /**
    * Get the web accessible url for files of a given deployment, eg
    * {@code /deployment/<stubDir>/}.<p>
    * Note the string ends in a slash indicating this is a 'directory listing'.
    * <p>
    * @param deploymentId the deployment
    */
   public String getWebRootDirectory(Id deploymentId)
   {
      String webDir = DeploymentFileUtil.getStubDir(deploymentId);
      return "/" + ROOT + "/" + webDir + '/';
   }

   /**
    * Not supported for deployments.
    *
    * @param deploymentId the deployment
    * @throws IllegalAccessError always
    */
   public File getUnprotectedRootDirectory(Id deploymentId)
   {
      // Any unprotected access is an Error, so callers catching Exception will not catch it.
      throw new IllegalAccessError();
   }

   public String getUnprotectedWebRootDirectory(Id deploymentId)
   {
      throw new IllegalAccessError();
   }
}
