package blackboard.platform.filesystem;

import blackboard.platform.BbServiceException;

/**
 * A general use exception object that can be used for all exception like activities within the
 * {@link blackboard.platform.filesystem.FileSystemService} implementation.
 */
public class FileSystemException extends BbServiceException
{
  /**
   * Fixed serial id keeps serialized forms compatible while the fields stay unchanged.
   */
  private static final long serialVersionUID = -5122488998384290770L;

  /**
   * A ctor for filesystem exceptions
   *
   * @param msg Additional details about the exception
   */
  public FileSystemException(String msg)
  {
    super(msg);
  }


  /**
   * A ctor for filesystem exceptions
   *
   * @param e a thrown exception
   */
  public FileSystemException(Throwable e)
  {
    super(e);
  }

  /**
   * A ctor for filesystem exceptions
   *
   * @param msg Additional details about the exception
   * @param e   a thrown exception
   */
  public FileSystemException(String msg, Throwable e)
  {
    // The cause is stored in the inherited _nestedException field instead of being passed to the
    // super constructor.
    super(msg);
    _nestedException = e;
  }
}
