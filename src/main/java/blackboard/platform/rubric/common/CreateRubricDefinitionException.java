package blackboard.platform.rubric.common;

/**
 * Failed to create the rubric and save it to the database for some reason.
 * 
 * This exception is thrown if attempt to create a rubric definition fails. 
 * It could fail for many reasons. If it were by whom the rubric was created 
 * not having the proper entitlements/privileges to do this, then this 
 * exception would not be thrown however, an access denied exception would 
 * be thrown instead. 
 * 
 * Reasons this can be thrown:
 * <ul>
 * <li>The grid used to create the rubric was invalid</li>
 * <li>The rubric data itself was invalid (title field missing etc..).</li>
 * <li>A database issue</li>
 * </ul>
 */
public class CreateRubricDefinitionException 
  extends FailedToCreateException
{
  /**
   * These keys are passed as errorKey to say which rubric check failed.
   */
  public static final String INVALID_RUBRIC = "InvalidRubric";
  public static final String INVALID_RUBRIC_TITLE = "InvalidRubricTitle";
  public static final String INVALID_RUBRIC_ROWS = "InvalidRubricRowNumber";
  public static final String INVALID_RUBRIC_COLUMNS = "InvalidRubricColumnNumber";
  public static final String INVALID_RUBRIC_CELLS = "InvalidRubricCellNumber";

  /**
   * Built this way, the error key stays null until setErrorKey is called.
   */
  public CreateRubricDefinitionException()
  {
    // Doesn't do anything special
  }
  
  public CreateRubricDefinitionException(String message)
  {
    super(message);
  }
  
  public CreateRubricDefinitionException(String message, String errorKey)
  {
    super(message, errorKey);
  }
  
  public CreateRubricDefinitionException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public CreateRubricDefinitionException(String message, String errorKey, Throwable cause)
  {
    super(message, errorKey, cause);
  }
}
