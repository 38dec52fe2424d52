package blackboard.base;

/**
 * Signals an exception during an object's initialization operation.
 * 
 * @see NestedException
 */
public class InitializationException extends NestedException
{
  /**
   * Changing this value makes instances serialized before the change fail to deserialize.
   */
  private static final long serialVersionUID = 2175529283807283915L;

  /**
   * Constructs an exception.
   * 
   * @param msg
   *          A human-readable message, typically containing diagnostic
   *          information.
   */
  public InitializationException(String msg)
  {
    super(msg);
  }

  /**
   * Constructs an exception.
   * 
   * @param nestedException
   *          The nested exception object wrapped by the exception.
   */
  public InitializationException(Throwable nestedException)
  {
    super(nestedException);
  }

  /**
   * Constructs an exception.
   * 
   * @param msg
   *          A human-readable message, typically containing diagnostic
   *          information.
   * @param nestedException
   *          The nested exception object wrapped by the exception.
   */
  public InitializationException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }
}
