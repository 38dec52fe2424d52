package blackboard.platform.filesystem;

/**
 * Exception raised when there is a permission issue accessing the file or
 * directory.
 *
 */
public class FileSystemAccessException extends FileSystemException
{
  /**
   * The type of file permission exception
   */
  public enum Type
  {
    /**
     * Which operation was refused; callers read it through getType to tell read, write and delete
     * failures apart.
     */
    READ,
    WRITE,
    DELETE
  }

  /**
   * The type of permission error that occurred
   */
  private final Type _type;

  /**
   * Constructs a new instance
   *
   * @param msg - the message
   * @param accessType - the type of exception
   */
  public FileSystemAccessException(String msg, Type accessType)
  {
    super(msg);
    // accessType is stored as given, including null.
    _type = accessType;
  }

  /**
   * Returns the type of access exception
   *
   * @return the type
   */
  public Type getType()
  {
    return _type;
  }
}
