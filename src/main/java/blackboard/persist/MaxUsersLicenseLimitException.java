package blackboard.persist;

/**
 * Exception for use when a max user license is attempting to be surpassed
 */
public class MaxUsersLicenseLimitException extends PersistenceException
  {
  /**
   * Constructs a new exception with the specified message.
   * 
   * @param msg
   *          String describing message.
   */
  public MaxUsersLicenseLimitException(String msg)
    {
    // Subclass of PersistenceException so the license limit can be caught apart from general
    // persist errors.
    super(msg);
    }

  /**
   * Constructs a new exception with the specified nested exception.
   * 
   * @param nestedException
   *          Throwable exception that occured.
   */
  public MaxUsersLicenseLimitException(Throwable nestedException)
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
  public MaxUsersLicenseLimitException(String msg, Throwable nestedException)
    {
    super(msg, nestedException);
    }
  /**
   * Fixed serialVersionUID keeps serialized forms compatible while the fields stay unchanged.
   */
  private static final long serialVersionUID = 6159278923464880054L;
  }
