package blackboard.data.gradebook.impl;

import blackboard.persist.DataType;

public class NumericGrade
  extends GenericGrade
{
  public NumericGrade(Grade grade)
  {
    super(grade);
  }

  /**
   * Returning null means no scale type is required for this grade.
   */
  @Override
  public DataType getValidScaleType()
  {
    // No scale type is known for numeric grades.
    return (null);
  }

  @Override
  public Grade asNumber()
  {
    // A numeric grade is already a number, so it returns itself with no conversion.
    return(this);
  }
}
