package blackboard.platform.rubric.common;

/**
 * Failed to delete the rubric definition (row in database) or 
 * its corresponding rubric "tree" (all rubric contents).
 * 
 * This exception is thrown if attempt to remove a rubric definition fails. 
 * It could fail for many reasons. If it were by whom the rubric was created
 * not having the proper entitlements/privileges to do this, or because it
 * was used in another resource (meaning it was associated to, ie an 
 * assignment, content item, discussion, grading contents, etc..)
 */
public class FailedToDeleteException 
  extends FailedToCreateException
{
  
  /**
   * This key is meant for a refused delete of a rubric that still has associations.
   */
  public static final String RUBRIC_IN_USE = "RubricInUse";

  /**
   * This class extends the create exception, so code catching FailedToCreateException also catches
   * delete failures.
   */
  public FailedToDeleteException()
  {
    // Doesn't do anything special
  }
  
  public FailedToDeleteException(String message)
  {
    super(message);
  }
  
  public FailedToDeleteException(String message, String errorKey)
  {
    super(message, errorKey);
  }
  
  public FailedToDeleteException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public FailedToDeleteException(String message, String errorKey, Throwable cause)
  {
    super(message, errorKey, cause);
  }
}
