package blackboard.persist;

import blackboard.base.NestedException;

/**
 * Standard data access exception indicating an error occurred during any stage of a CRUD operation.
 */
public class PersistenceException extends NestedException
  {

  /**
   * Constructs a new exception with the specified message.
   * 
   * @param msg
   *          String describing message.
   */
  public PersistenceException(String msg)
    {
    // Base of the persist exceptions; callers catch this to handle any CRUD-stage failure.
    super(msg);
    }

  /**
   * Constructs a new exception with the specific nested exception.
   * 
   * @param nestedException
   *          Throwable exception that occurred.
   */
  public PersistenceException(Throwable nestedException)
    {
    // The message comes from the nested exception's handling in NestedException.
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
  public PersistenceException(String msg, Throwable nestedException)
    {
    // Keeps both a local message and the original cause.
    super(msg, nestedException);
    }
  }
