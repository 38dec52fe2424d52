package blackboard.persist;

/**
 * Exception for use when a duplicate batch uid value is detected while persisting a resource.
 */
public class DuplicateBatchUidException extends PersistenceException
  {

  /**
   * Constructs a new exception with the specified message.
   * 
   * @param msg
   *          String describing message.
   */
  public DuplicateBatchUidException(String msg)
    {
    // Duplicate batch uid is reported as a PersistenceException subtype so callers can catch it
    // apart from other persist failures.
    super(msg);
    }

  /**
   * Constructs a new exception with the specified nested exception.
   * 
   * @param nestedException
   *          Throwable exception that occured.
   */
  public DuplicateBatchUidException(Throwable nestedException)
    {
    super(nestedException);
    }

  /**
   * Constructs a new exception with the specified message and nested exception.
   * 
   * @param msg
   *          String describing message.
   * @param nestedException
   *          Throwable exception that occured.
   */
  public DuplicateBatchUidException(String msg, Throwable nestedException)
    {
    super(msg, nestedException);
    }
  /**
   * Fixed serialVersionUID keeps serialized forms compatible while the fields stay unchanged.
   */
  private static final long serialVersionUID = 6276491313464880054L;
  }
