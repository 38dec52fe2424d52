/*
 * Property name constants for rubric cells: row and column ids, description, points, the point
 * range bounds, and the percentage with its minimum and maximum.
 */
package blackboard.data.rubric;

import blackboard.data.BbObjectDef;

public interface RubricCellDef extends BbObjectDef
{
  public static final String RUBRIC_ROW_ID = "rubricRowId";
  public static final String RUBRIC_COLUMN_ID = "rubricColumnId";
  public static final String DESCRIPTION = "description";
  public static final String NUMERIC_POINTS = "numericPoints";
  public static final String NUMERIC_POINTS_START_RANGE = "startPointRange";
  public static final String NUMERIC_POINTS_END_RANGE = "endPointRange";
  public static final String PERCENTAGE = "percentage";
  public static final String PERCENTAGE_MIN = "percentageMin";
  public static final String PERCENTAGE_MAX = "percentageMax";
}
