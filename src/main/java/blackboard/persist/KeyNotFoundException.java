package blackboard.persist;

/**
 * Exception for use when the key of a requested resource matches no stored object.
 */
public class KeyNotFoundException extends PersistenceException
  {

  /**
   * Constructs a new exception with the specified message.
   * 
   * @param msg
   *          String describing message.
   */
  public KeyNotFoundException(String msg)
    {
    super(msg);
    }

  /**
   * Constructs a new exception with the specific nested exception.
   * 
   * @param nestedException
   *          Throwable exception that occurred.
   */
  public KeyNotFoundException(Throwable nestedException)
    {
    super(nestedException);
    }

  /**
   * Constructs a new exception with the specified message and nested exception.
   * 
   * @param msg
   *          String describing message.
   * @param nestedException
   *          Throwable exception that occurred.
   */
  public KeyNotFoundException(String msg, Throwable nestedException)
    {
    super(msg, nestedException);
    }
  }
