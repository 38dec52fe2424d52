package blackboard.platform.fulltextsearch;

/**
 * Raised when a full text index cannot be built, updated or searched.
 */
public class FullTextSearchException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public FullTextSearchException(String message)
  {
    super(message);
  }

  public FullTextSearchException(Throwable cause)
  {
    super(cause);
  }
}
