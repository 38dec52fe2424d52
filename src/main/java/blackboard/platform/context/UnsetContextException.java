package blackboard.platform.context;

/**
 * Thrown when the context is asked for on a thread where none has been set and the default
 * installation's can't be had yet (while the services start).
 */
public class UnsetContextException extends RuntimeException
{
  public UnsetContextException()
  {
    super();
  }

  public UnsetContextException(String message)
  {
    super(message);
  }
}
