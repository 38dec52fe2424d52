/*
 * Names the rubric row properties as string constants.
 */
package blackboard.data.rubric;

import blackboard.data.BbObjectDef;

public interface RubricRowDef extends BbObjectDef
{
  public static final String RUBRIC_ID = "rubricId";
  public static final String HEADER = "header";
  public static final String POSITION = "position";
  public static final String PERCENTAGE = "percentage";
}
