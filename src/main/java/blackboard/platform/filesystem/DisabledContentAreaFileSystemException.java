package blackboard.platform.filesystem;

/**
 * Thrown when a local file may not be uploaded into a folder of the content area; the path is
 * the folder the upload was denied for, when known.
 */
public class DisabledContentAreaFileSystemException extends FileSystemException
{
  private static final long serialVersionUID = 1L;

  private final String _path;

  public DisabledContentAreaFileSystemException(String msg, String path)
  {
    super(msg);
    _path = path;
  }

  /**
   * @return the folder the upload was denied for, or null when not known
   */
  public String getPath()
  {
    return _path;
  }
}
