/*
 * Names the properties of a rubric link as string constants, covering both its own fields and the
 * ones inherited from its base type.
 */
package blackboard.data.rubric;

import blackboard.data.BbObjectDef;

public interface RubricLinkDef extends BbObjectDef
{
  public static final String RUBRIC_ID = "rubricId";
  public static final String EVAL_ENTITY_ID = "evalEntityId";
  public static final String VERSION = "version";
  public static final String SUB_RUBRIC_ASSOC_ID = "subRubricAssociationId";
  public static final String RUBRIC_VISIBLE = "rubricVisible";
  public static final String USED_FOR_GRADING = "usedForGrading";
}
