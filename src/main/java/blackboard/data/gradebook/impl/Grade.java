package blackboard.data.gradebook.impl;

import blackboard.persist.DataType;

/**
 * A grade value of some kind.
 */
public interface Grade
{
  /**
   * The scale data type this grade needs, or null when it needs none.
   */
  public DataType getValidScaleType();

  /**
   * This grade as a numeric grade.
   */
  public Grade asNumber();
}
