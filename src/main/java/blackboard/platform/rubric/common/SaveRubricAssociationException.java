/*
 * A FailedToCreateException for failures while saving a rubric association, with string constants
 * that callers can pass as the error key. Its constructors only forward the description, error key
 * and cause to the parent.
 */
package blackboard.platform.rubric.common;

/**
 * SaveRubricAssociationException
 * 
 *
 */
public class SaveRubricAssociationException extends FailedToCreateException
{
  /**
   * These are values for the errorKey argument below. The strings themselves are what reaches the
   * parent, so editing one changes the key seen by whoever reads it.
   */
  public static final String INVALID_ENTITY_DATA_TYPE = "EntityDataTypeNotSpported";
  public static final String CREATE_ASSOC_ENTITY_FAILED = "DatabaseErrorInCreateAssocEntity";
  public static final String CREATE_EVAL_ENTITY_FAILED = "DatabaseErrorInCreateEvalEntity";
  public static final String CREATE_RUBRIC_ASSOC_FAILED = "DatabaseErrorInCreateRubricAssoc";  
  public static final String CREATE_RUBRIC_LINK_FAILED = "DatabaseErrorInCreateRubricEval";
  public static final String INVALID_RUBRIC = "InvalidRubric";


  public SaveRubricAssociationException()
  {
    super();
  }

  public SaveRubricAssociationException(String description)
  {
    super(description);
  }

  public SaveRubricAssociationException(String description, String errorKey)
  {
    super(description, errorKey);
  }

  public SaveRubricAssociationException(String description, Throwable cause)
  {
    super(description, cause);
  }

  public SaveRubricAssociationException(String description, String errorKey, Throwable cause)
  {
    super(description, errorKey, cause);
  }
}
