/*
 * Declares the property-name constants for a course rubric association's id, rubric id and
 * gradebook id.
 */
package blackboard.data.rubric;

import blackboard.data.BbObjectDef;

public interface CourseRubricAssociationDef
  extends BbObjectDef
{
  static final String ID = "id";
  static final String RUBRIC_ID = "rubricId";
  static final String GRADEBOOK_ID = "gradebookId";
}
