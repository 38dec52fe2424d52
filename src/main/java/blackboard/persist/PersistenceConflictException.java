package blackboard.persist;

/**
 * An exception that indicates a conflict during a persistence update.
 */
public class PersistenceConflictException extends PersistenceRuntimeException
{
  /**
   * Keep this value unchanged so serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = -497369585917309397L;

  /**
   * Constructs a persistence conflict exception.
   * @param message the message associated with the exception
   */
  public PersistenceConflictException(String message)
  {
    super(message);
  }
}
