package blackboard.platform.filesystem;

import blackboard.platform.BbServiceManager;

/**
 * Factory class for {@link FileSystemService} reference.
 */
public class FileSystemServiceFactory
{
  /**
   * Constructor.
   */
  public FileSystemServiceFactory()
  {
    super();
  }

  /**
   * Returns a {@link FileSystemService} instance.
   * @return {@link FileSystemService} instance.
   */
  public static final FileSystemService getInstance() {
    // The cast assumes the service manager registered a FileSystemService under this class.
    return((FileSystemService)BbServiceManager.safeLookupService(FileSystemService.class));
  }
}
