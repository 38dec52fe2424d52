/*
 * Finds the on-disk files and web URLs of files attached to a deployment. loadEmailFiles gets the
 * deployment's related files through BaseFileRelationship and places each one under the
 * deployment's root directory from DeploymentFileManager. The path is the root, then a
 * subdirectory named by the file's external id, then the file name. Only LOCAL storage is handled;
 * any other storage type throws DeploymentException. getDeploymentId reads a deployment id out of
 * a request URI, and getRootDir uses it to locate that deployment's directory.
 */
package blackboard.platform.deployment.util;

import blackboard.data.BbFile;
import blackboard.data.Identifiable;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.FileRelationship;
import blackboard.persist.metadata.impl.BaseFileRelationship;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.impl.DeploymentException;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.DeploymentFileManager;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeploymentFileUtil
{
  /**
   * The directory name is the deployment's external id string, unchanged.
   */
  public static String getStubDir(Id deploymentId)
  {
    String strDepId = deploymentId.toExternalString();
    String dir = strDepId;
    return dir;
  }
  
  /**
   * The id is the path segment after "deployment", skipping the one separator character. For
   * "/x/deployment/abc/f.txt": index 3, start 14, rest "abc/f.txt", slash at 3, id "abc". If no
   * '/' follows the id, substring(0, -1) throws StringIndexOutOfBoundsException.
   */
  public static Id getDeploymentId(String requestUri) throws PersistenceException {
    
    int index = requestUri.indexOf("deployment");
    int start = index + "deployment".length() + 1;
    String subReqUri = requestUri.substring(start);
    int end = subReqUri.indexOf('/');
    String strDepId = subReqUri.substring(0, end);
    Id depId = Id.generateId(Deployment.DATA_TYPE, strDepId);
    return depId;
  }
  
  /**
   * The deployment id is read from the file's "entityId" attribute. The next overload takes it as
   * an explicit argument instead.
   */
  public static String getWebUrl(AbstractContentFile relObj) throws Exception {
    
    Id entityId = relObj.getBbAttributes().getSafeId("entityId");
    FileManager fMgr = FileSystemServiceFactory.getInstance().getFileManager(Deployment.DATA_TYPE);
    String webRootDir = fMgr.getWebRootDirectory(entityId);
    return getWebUrl(webRootDir, relObj);
  }
  
  public static String getWebUrl(Id deploymentId, AbstractContentFile relObj) throws Exception {
    
    FileManager fMgr = FileSystemServiceFactory.getInstance().getFileManager(Deployment.DATA_TYPE);
    String webRootDir = fMgr.getWebRootDirectory(deploymentId);
    return getWebUrl(webRootDir, relObj);
  }
  
  /**
   * The URL is webRootDir, the file's external id, '/' and the file name, joined as they are. Any
   * separator between the root and the id must already end webRootDir.
   */
  private static String getWebUrl(String webRootDir, AbstractContentFile relObj) {
    
    if (relObj.getStorageType() == AbstractContentFile.StorageType.LOCAL) {
      StringBuffer webUrl = new StringBuffer();
      webUrl.append(webRootDir);
      webUrl.append(relObj.getId().toExternalString());
      webUrl.append('/');
      webUrl.append(relObj.getName());
      return webUrl.toString();
    } else {
      throw new DeploymentException("Email lists are only uploaded locally.");
    }
  }
  
  public static File getFile(AbstractContentFile relObj) throws FileSystemException {

    DeploymentFileManager fMgr = new DeploymentFileManager();
    Id deploymentId = relObj.getBbAttributes().getSafeId("entityId");
    File dir = fMgr.getRootDirectory(deploymentId);
    return getFile(dir, relObj);
  }
  
  public static File getFile(Id deploymentId, AbstractContentFile relObj) throws FileSystemException {

    DeploymentFileManager fMgr = new DeploymentFileManager();
    File dir = fMgr.getRootDirectory(deploymentId);
    return getFile(dir, relObj);
  }
  
  public static List<BbFile> getBbFiles(Deployment deployment) {
    
    List<BbFile> bbFiles = new ArrayList<BbFile>();
    
    List<BbFile> files = loadEmailFiles(deployment);

    for (BbFile file : files) {
      BbFile bbFile = new BbFile(file.getFile(), file.getFilename(), false);
      bbFiles.add(bbFile);
    }
    return bbFiles;
  }
  
  /**
   * Returns true if at least one attached file has a length above zero, and false for an empty
   * list. File.length() returns 0 for a file that does not exist, so a missing file counts as
   * empty.
   */
  public static boolean hasNonEmptyFile(Deployment deployment) {
    
    List<BbFile> emailFiles = getBbFiles(deployment);
    boolean isEmails = false;
    for (BbFile emailFile : emailFiles) {
      if (emailFile.getFile().length()>0) {
        isEmails = true;
      }
    }
    return isEmails;
  }
  
  /**
   * Each file is located with deployment.getId() and not from its own entityId attribute. Any
   * exception, including a DeploymentException from a file that is not local, is wrapped in a new
   * DeploymentException, so one bad file discards the whole list.
   */
  public static List<BbFile> loadEmailFiles(Deployment deployment) {

    FileRelationship<Identifiable> rel = new BaseFileRelationship();
    List<BbFile> emailFiles = new ArrayList<BbFile>();
    try {
      List<EntityContentFile> theList  = rel.getRelatedObjects(deployment);
      Iterator<EntityContentFile> iterObj = theList.iterator();
      while (iterObj.hasNext()) {
        EntityContentFile relObj = iterObj.next();
        File f = getFile(deployment.getId(), relObj);
        emailFiles.add(new BbFile(f, relObj.getName()));
      }
    } catch (Exception e) {
      throw new DeploymentException("Could not load email file.", e);
    }
    return emailFiles;
  }

  public static File getRootDir(String requestUri) throws FileSystemException, PersistenceException {

    DeploymentFileManager fMgr = new DeploymentFileManager();
    Id depId = getDeploymentId(requestUri);
    File dir = fMgr.getRootDirectory(depId);
    return dir;
  }
  
  private static File getFile(File deploymentDir, AbstractContentFile relObj) {

    if (relObj.getStorageType() == AbstractContentFile.StorageType.LOCAL) {
      File fileDir = new File(deploymentDir, relObj.getId().toExternalString());
      File oldFileRef = new File(fileDir, relObj.getName());
      File encodedFileRef = FileUtil.findEncodedFileName(oldFileRef);
      return encodedFileRef;
    } else {
      throw new DeploymentException("Email lists are only uploaded locally.");
    }

  }
}
