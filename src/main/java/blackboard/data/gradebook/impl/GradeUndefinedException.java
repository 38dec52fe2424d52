package blackboard.data.gradebook.impl;

import blackboard.base.NestedException;

/**
 * This exception defines an problem with a grading operation.
 *
 */
public class GradeUndefinedException
  extends NestedException
{
  /**
   * Constructs the GradeUndefinedException object using the given details of the exception.
   *
   * @param msg  Gives a string with the details about the exception.
   */
  public GradeUndefinedException(String msg)
  {
    // The message-only, nested-only and combined forms all pass straight to NestedException.
    super(msg);
  }

  /**
   * Constructs the GradeUndefinedException object, using the Exception parameter.
   *
   * @param nested  Gives the details of a nested exception.
   */
  public GradeUndefinedException(Exception nested)
  {
    super(nested);
  }

  /**
   * Constructs the GradeUndefinedException object from the given details and the Exception parameter,
   * describing the details of the parent, or nested exception.
   *
   * @param msg  Gives a string with the details about the exception.
   * @param nested  Gives the details of a nested exception.
   */
  public GradeUndefinedException(String msg, Exception nested)
  {
    super(msg, nested);
  }
}
