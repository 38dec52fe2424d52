package blackboard.db;

import java.sql.SQLException;

/**
 * Reads the database's own error codes out of SQL exceptions.
 */
public interface DbTypeSQLExceptions
{
  public boolean isSQLDeadlockException(SQLException exception);

  public boolean connectionInvalidForException(SQLException exception);
}
