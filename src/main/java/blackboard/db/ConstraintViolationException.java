package blackboard.db;

import java.sql.SQLException;

/**
 * Thrown when a value read from the database breaks a constraint the reader expects, e.g. a NULL
 * in a column that must hold a value. A kind of SQLException, so that row readers that declare
 * SQLException pass it on.
 */
public class ConstraintViolationException
  extends SQLException
{
  public ConstraintViolationException(String msg)
  {
    super(msg);
  }
}
