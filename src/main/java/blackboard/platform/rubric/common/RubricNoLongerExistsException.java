package blackboard.platform.rubric.common;

/**
 * RubricNoLongerExistsException
 * 
 *
 */
public class RubricNoLongerExistsException extends FailedToCreateException
{
  /**
   * Error key for a save that fails because the rubric was deleted while it was being saved.
   */
  public static final String FAILED_DUE_TO_DELETED_RUBRIC = "FailedToSaveDueToRubricBeingDeleted";

  /**
   * Constructor
   */
  public RubricNoLongerExistsException()
  {
    // Each constructor only delegates, so FailedToCreateException decides how the description,
    // error key and cause are handled.
    super();
  }

  /**
   * Constructor
   * @param description
   */
  public RubricNoLongerExistsException(String description)
  {
    super(description);
  }

  /**
   * Constructor
   * @param description
   * @param errorKey
   */
  public RubricNoLongerExistsException(String description, String errorKey)
  {
    super(description, errorKey);
  }

  /**
   * Constructor
   * @param description
   * @param cause
   */
  public RubricNoLongerExistsException(String description, Throwable cause)
  {
    super(description, cause);
  }

  /**
   * Constructor
   * @param description
   * @param errorKey
   * @param cause
   */
  public RubricNoLongerExistsException(String description, String errorKey, Throwable cause)
  {
    super(description, errorKey, cause);
  }
}
