/*
 * Maps an entity Id to portfolio/<external id> under the factory's data directory and to
 * /portfolio/<external id>/ for the web, creating nothing on disk; the unprotected lookups throw
 * IllegalAccessError.
 */
package blackboard.platform.filesystem;

import blackboard.persist.Id;

import java.io.File;

/**
 * Handles file system directories and their names for portfolios.
 */
public class PortfolioFileManager implements FileManager
{
  /**
   * Private, so callers cannot read it; PortfolioStyleFileManager spells the same "portfolio"
   * segment on its own and adds a style level, so style folders sit inside this same tree beside
   * the entity folders.
   */
  private static final String ROOT = "portfolio";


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
