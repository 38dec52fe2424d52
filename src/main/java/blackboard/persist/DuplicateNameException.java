package blackboard.persist;

/**
 * Exception for use when a duplicate name field is detected while persisting a resource.
 */
public class DuplicateNameException extends PersistenceException
  {
  /**
   * Constructs a new exception with the specified message.
   * 
   * @param msg
   *          String describing message.
   */
  public DuplicateNameException(String msg)
    {
    // Only a message constructor exists, so no cause can be chained.
    super(msg);
    }

  }
