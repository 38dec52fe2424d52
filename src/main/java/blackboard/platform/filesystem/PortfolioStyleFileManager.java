package blackboard.platform.filesystem;

import blackboard.persist.Id;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Handles file system directories and their names for portfolio styles.
 */
public class PortfolioStyleFileManager implements FileManager
{
  public static final String PORTFOLIO = "portfolio";
  public static final String STYLE = "style";
  /**
   * Gives "portfolio/style/", so a style's web root is "/portfolio/style/<external id>/", matching
   * getRootDirectory on disk.
   */
  public static final String PORTFOLIO_STYLE_PATH = PORTFOLIO + '/' + STYLE + '/';

  /**
   * @see blackboard.platform.filesystem.FileManager#getRootDirectory(blackboard.persist.Id)
   */
  public File getRootDirectory(Id styleId) throws FileSystemException
  {
    File vi = FileSystemServiceFactory.getInstance().getVIDataDirectory();
    File portfolio = new File(vi, PORTFOLIO);
    File style = new File(portfolio, STYLE);
    return new File(style, styleId.getExternalString());
  }

  /**
   * @see blackboard.platform.filesystem.FileManager#getWebRootDirectory(blackboard.persist.Id)
   */
  public String getWebRootDirectory(Id styleId) throws FileSystemException
  {
    return '/' + PORTFOLIO_STYLE_PATH + styleId.getExternalString() + '/';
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
  
  /**
   * Copies all files in the source directory to the target directory. For example, to copy all files
   * in style folder "2E010471-8A7F-736F-9A14-A2ED8E69DC91" to new folder "AA7A4FBD-6A32-2A8D-729C-1E28AE4034B0",
   * call: PortfolioStyleFileManager.copyFileContentFolder(
   *					Id.generateId(PortfolioStyle.DATA_TYPE, "2E010471-8A7F-736F-9A14-A2ED8E69DC91")
   *					, Id.generateId(PortfolioStyle.DATA_TYPE, "AA7A4FBD-6A32-2A8D-729C-1E28AE4034B0"));
   * @param sourceId
   * @param targetId
   * @throws FileSystemException
   * @throws IOException
   */
  public static void copyFileContentFolder(Id sourceId, Id targetId)
  throws FileSystemException, IOException
  {
    // The manager is looked up by PortfolioStyle.DATA_TYPE, so whichever manager the factory
    // registers for styles decides both folders.
    FileManager fm = FileSystemServiceFactory.getInstance()
      .getFileManager(PortfolioStyle.DATA_TYPE);
    File sourceFolder = fm.getRootDirectory(sourceId);
    // A missing source is not an error; nothing is copied and no target is created.
    if(!sourceFolder.exists())
      return;
    File[] allFiles = sourceFolder.listFiles();
    // An empty source also leaves the target folder uncreated.
    if(allFiles.length == 0)
      return;
    // The target is created only once there is something to copy.
    File targetFolder = fm.getRootDirectory(targetId);
    // also creates any missing parent directories
    targetFolder.mkdirs();
    FileUtil.copyDirectoryFiles(sourceFolder,targetFolder);
  }


}
