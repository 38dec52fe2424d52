package blackboard.data.gradebook.student;

import blackboard.data.gradebook.impl.GradebookDef;

/**
 * Interface for StudentGradebookData.
 */
public interface StudentGradebookDataDef extends GradebookDef
{
  /**
   * The attempt date field.
   */
  public static final String ATTEMPT_DATE = "AttemptDate";

  /**
   * The class average field.
   */
  public static final String CLASS_AVERAGE = "ClassAverage";

}
