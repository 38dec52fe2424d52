package blackboard.db;

import blackboard.base.NestedException;

/**
 * Thrown when a value read from the database breaks a constraint the reader expects, e.g. a NULL
 * in a column that must hold a value.
 */
public class ConstraintViolationException
  extends NestedException
{
  public ConstraintViolationException(String msg)
  {
    super(msg);
  }
}
