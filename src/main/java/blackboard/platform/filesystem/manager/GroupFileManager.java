package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;

/**
 * This is the file manager for course group files.
 */
public class GroupFileManager extends AbstractFileManager
{
  /*
   * Web path of a group's files below the course's web root.
   */
  public String getWebRootDirectory(Id crsId, Id groupId) throws FileSystemException
  {
    StringBuffer webGroupFilesDir = new StringBuffer();
    // Assumes the course web root ends with '/', giving "<course web root>groups/<group id>/".
    webGroupFilesDir.append(getCourseFileManager().getWebRootDirectory(crsId));
    webGroupFilesDir.append("groups");
    webGroupFilesDir.append('/');
    webGroupFilesDir.append(groupId.getExternalString());
    webGroupFilesDir.append('/');

    return webGroupFilesDir.toString();
  }

  /*
   * Directory of a group's files below the course's root, created if missing.
   */
  public File getRootDirectory(Id crsId, Id groupId) throws FileSystemException
  {
    // Errors from the course root propagate unchanged; the group id itself is not checked.
    File courseRoot = getCourseFileManager().getRootDirectory(crsId);
    File groupFileRoot = new File(courseRoot, "groups");
    groupFileRoot = new File(groupFileRoot, groupId.toExternalString());
    if (!groupFileRoot.exists())
      groupFileRoot.mkdirs();
    return groupFileRoot;
  }
}
