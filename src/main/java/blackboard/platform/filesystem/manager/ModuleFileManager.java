/*
 * Resolves a course module's file area: the directory "modules/<external id>" under the VI data
 * directory, created on first request, and the matching web path "/modules/<external id>/".
 * Failures in either method are wrapped in a FileSystemException with the "filesys.err.dir.module"
 * message.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

public class ModuleFileManager extends AbstractFileManager
{

  /*
   * @see blackboard.platform.filesystem.FileManager#getRootDirectory(blackboard.persist.Id)
   */
  @Override
  public File getRootDirectory(Id moduleId) throws FileSystemException
  {
    try
    {
      // The trailing separator does no harm, because java.io.File drops it when it normalizes the
      // path.
      String idDir = "modules" +
                     File.separatorChar +
                     moduleId.toExternalString() +
                     File.separatorChar;
      File fModuleDir = new File(FileSystemServiceFactory.getInstance()
          .getVIDataDirectory(), idDir);
      if (!fModuleDir.exists())
      {
        // mkdirs also creates the "modules" folder itself when it is absent.
        fModuleDir.mkdirs();
      }
      return fModuleDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.module");
      throw new FileSystemException(errMsg, e);
    }
  }

  /*
   * @see blackboard.platform.filesystem.FileManager#getWebRootDirectory(blackboard.persist.Id)
   */
  @Override
  public String getWebRootDirectory(Id moduleId) throws FileSystemException
  {
    try
    {
      // Only toExternalString can throw here, so a null moduleId surfaces as a FileSystemException
      // rather than a NullPointerException.
      String strWebModuleDir = '/' +
                               "modules" +
                               '/' +
                               moduleId.toExternalString() +
                               '/';
      return strWebModuleDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.module");
      throw new FileSystemException(errMsg, e);
    }
  }

}
