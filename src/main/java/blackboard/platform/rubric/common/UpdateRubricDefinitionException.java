/*
 * An error for updating a rubric definition, built as a CreateRubricDefinitionException so that
 * handlers catching the creation error also catch this one. It adds error key strings for
 * update-only failures and passes every constructor argument unchanged to the parent.
 */
package blackboard.platform.rubric.common;

/**
 * UpdateRubricDefinitionException
 */
public class UpdateRubricDefinitionException extends CreateRubricDefinitionException
{
  /**
   * These are errorKey values for a rubric that already has links, one that no longer exists, and
   * a cell whose row or column reference is invalid.
   */
  public static final String RUBRIC_HAS_LINKS_ERROR = "RubricHasLinks";
  public static final String RUBRIC_NO_LONGER_EXISTS_ERROR = "RubricNoLongerExists";
  public static final String CELL_HAS_INVALID_ROW_REFERENCE_ERROR = "CellHasInvalidRowReference";
  public static final String CELL_HAS_INVALID_COLUMN_REFERENCE_ERROR = "CellHasInvalidColumnReference";

  /**
   * UpdateRubricDefinitionException
   */
  public UpdateRubricDefinitionException()
  {
    super();
  }
  
  /**
   * UpdateRubricDefinitionException
   * @param description
   */
  public UpdateRubricDefinitionException(String description)
  {
    super(description);
  }

  /**
   * UpdateRubricDefinitionException
   * @param description
   * @param errorKey
   */
  public UpdateRubricDefinitionException(String description, String errorKey)
  {
    super(description, errorKey);
  }

  /**
   * UpdateRubricDefinitionException
   * @param description
   * @param errorKey
   * @param cause
   */
  public UpdateRubricDefinitionException(String description, String errorKey, Throwable cause)
  {
    super(description, errorKey, cause);
  }
  
}
