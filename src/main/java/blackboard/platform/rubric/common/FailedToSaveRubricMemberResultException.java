package blackboard.platform.rubric.common;

/**
 *  Failed to save the rubric member result.
 *  
 *  This exception is thrown if attempt to save rubric member result fails to pass 
 *  validation or fail to connect a rubric to a meaningful resource such as an 
 *  assignment or discussion board etc.
 */
public class FailedToSaveRubricMemberResultException 
  extends FailedToCreateException
{
  /** The rubric member result is null. Create a rubric member result that is valid. */
  public static final String MEMBER_RESULT_NULL = "MemberResultNull";
  
  /** The rubric member result does not contain enough data to perform a save function. */
  public static final String MEMBER_RESULT_INSUFFICIENT_DATA = "MemberResultInsufficientData";
  
  /** The corresponding rubric evaluation's editable attribute is set to false. */
  public static final String MEMBER_RESULT_NOT_EDITABLE = "MemberResultNotEditable";
  
  /** The member result did not contain valid cell evaluations. */
  public static final String MEMBER_RESULT_INVALID_CELL_EVALS = "MemberResultInvalidCellEvals";
  
  /** The member result using a valid grid (rubric) that did not link to existing criterion cells. */
  public static final String MEMBER_RESULT_NO_CELL_EVALS = "MemberResultNoCellEvals";
  
  /** The member result using an invalid rubric link or association to this meaningful resource such as an assignment or student submission. */
  public static final String MEMBER_RESULT_INVALID_RUBRIC_LINK = "MemberResultInvalidRubricLink";
  
  /**
   * Every constructor requires an error key, so callers always state which validation rule failed.
   */
  public FailedToSaveRubricMemberResultException(String message, String errorKey)
  {
    super(message, errorKey);
  }
  
  public FailedToSaveRubricMemberResultException(String message, String errorKey, Throwable cause)
  {
    super(message, errorKey, cause);
  }
}
