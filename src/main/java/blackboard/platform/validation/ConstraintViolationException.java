package blackboard.platform.validation;

/**
 * Indicates a constraint violation occurred while reading or testing
 * business object data.
 */
public class ConstraintViolationException
  extends Exception
{
  private String _bundle;

  /** Values for the placeholders of the message; none of the constraint handlers gives any. */
  private Object[] _messageParams;

  /**
   * The bundle name may be empty, since constraint annotations default it to an empty string.
   */
  public ConstraintViolationException(String bundle, String message, Throwable cause)
  {
    super(message, cause);
    _bundle = bundle;
  }

  public ConstraintViolationException(String bundle, String message)
  {
    super(message);
    _bundle = bundle;
  }

  /**
   * @return A name identifying the bundle containing the message in this constraint.
   */
  public String getBundle()
  {
    return _bundle;
  }

  /**
   * @return The values for the placeholders of the message, or null if there are none.
   */
  public Object[] getMessageParams()
  {
    return _messageParams;
  }
}
