package blackboard.data.gradebook.impl;

import blackboard.base.NestedException;

/**
 * This exception defines an problem with the loading or persisting operation of the implied object.
 *
 */
public class NoSuchOutcomeException
  extends NestedException
{
  /**
   * Constructs the NoSuchOutcomeException object using the given string for the details of the exception.
   *
   * @param msg  Gives a string with the details about the exception.
   */
  public NoSuchOutcomeException(String msg)
  {
    // The three constructors mirror NestedException's message, nested and combined forms.
    super(msg);
  }

  /**
   * Constructs the NoSuchOutcomeException object, using the Exception parameter.
   *
   * @param nested  Gives the details of a nested exception.
   */
  public NoSuchOutcomeException(Exception nested)
  {
    super(nested);
  }

  /**
   * Constructs the NoSuchOutcomeException object from the given string and the Exception parameter,
   * describing the details of the parent, or nested exception.
   *
   * @param msg  Gives a string with the details about the exception.
   * @param nested  Gives the details of a nested exception.
   */
  public NoSuchOutcomeException(String msg, Exception nested)
  {
    super(msg, nested);
  }
}
