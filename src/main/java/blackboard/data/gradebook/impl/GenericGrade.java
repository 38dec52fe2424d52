package blackboard.data.gradebook.impl;

/**
 * Base of the grade kinds; each is built around the grade it is made from.
 */
public abstract class GenericGrade
  implements Grade
{
  protected Grade _grade;

  public GenericGrade(Grade grade)
  {
    _grade = grade;
  }
}
