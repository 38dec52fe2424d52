package blackboard.text;

import blackboard.base.NestedRuntimeException;

/**
 * A string could not be parsed into the value a Formatter makes; unchecked, as callers of
 * Formatter.parse need not handle it.
 */
public class InvalidFormatException extends NestedRuntimeException
{
  private static final long serialVersionUID = 1L;

  public InvalidFormatException(Throwable cause)
  {
    super(cause);
  }
}
