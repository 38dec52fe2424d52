package blackboard.platform.rubric.common;

/**
 * Failed to find a rubric definition or it's tree  
 * 
 * This exception is thrown used when some operation failed (such as trying to 
 * find a rubric definition with the provided Id). 
 * 
 * Reasons this can be thrown:
 * <ul>
 * <li>Failed to load a rubric due to data type being unsupported.</li>
 * </ul>
 */
public class FailedToFindException
 extends Exception
{
  /**
   * This exception extends Exception directly and is not a kind of FailedToCreateException.
   */
  public static final String DATA_TYPE_NOT_SUPPORTED = "DataTypeNotSupported";

  protected String _errorKey;
  
  public FailedToFindException()
  {
    // Doesn't do anything special
  }
  
  public FailedToFindException(String message)
  {
    super(message);
  }
  
  public FailedToFindException(String message, String errorKey)
  {
    super(message);
    _errorKey = errorKey;
  }
  
  public FailedToFindException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public FailedToFindException(String description, String errorKey, Throwable cause)
  {
    // The description is stored as the ordinary exception message.
    super(description, cause);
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
