package blackboard.platform.redis;

/**
 * Raised when a Redis operation fails, e.g. because the server cannot be reached.
 */
public class RedisRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public RedisRuntimeException(String message)
  {
    super(message);
  }

  public RedisRuntimeException(Throwable cause)
  {
    super(cause);
  }

  public RedisRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
