package blackboard.platform.rubric.common;

/**
 * Failed to create the rubric and save it for some reason.
 * 
 * This exception is thrown if attempt to create failed. It could fail for
 * many reasons including not having the proper entitlements/privileges
 * to do this function however, an access denied exception would be thrown 
 * instead to signify this. 
 * 
 * Reasons this can be thrown:
 * <ul>
 * <li>The rubric data is invalid (ie missing title field)</li>
 * <li>The rubric is not connected correctly to a meaningful resource such as an 
 * assignment or discussion board.</li>
 * <li>The rubric association failed to be created for some reason.</li>
 * <li>A database issue</li>
 * </ul>
 */
public class FailedToCreateException
  extends Exception
{
  /**
   * Constructors without an errorKey argument leave the key null, so callers must handle a missing
   * key.
   */
  public static final String ILLEGAL_ARGUMENT = "IllegalArgument";

  protected String _errorKey;
  
  public FailedToCreateException()
  {
    // Doesn't do anything special
  }
  
  public FailedToCreateException(String message)
  {
    super(message);
  }
  
  public FailedToCreateException(String message, String errorKey)
  {
    super(message);
    // The key is kept apart from the message, so callers can branch on it without parsing text.
    _errorKey = errorKey;
  }
  
  public FailedToCreateException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public FailedToCreateException(String message, String errorKey, Throwable cause)
  {
    super(message, cause);
    _errorKey = errorKey;
  }
  
  public String getErrorKey()
  {
    return _errorKey;
  }

  public void setErrorKey(String errorKey)
  {
    _errorKey = errorKey;
  }
}
