package blackboard.text;

import blackboard.base.NestedException;

/**
 * A string could not be parsed into the value a Formatter makes.
 */
public class InvalidFormatException extends NestedException
{
  private static final long serialVersionUID = 1L;

  public InvalidFormatException(Throwable cause)
  {
    super(cause);
  }
}
