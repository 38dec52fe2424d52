package blackboard.db;

import java.sql.SQLException;

/**
 * SQL Server specific SQL exception handling implementation.
 */
public class MsSqlServerDbTypeSQLExceptions implements DbTypeSQLExceptions
{

  /**
   * The SQL Server error code for a deadlock exception.
   */
  public static final int DEADLOCK_CODE = 1205;

  @Override
  public boolean isSQLDeadlockException(SQLException exception)
  {
    // Compares the vendor error code only; the SQL state is ignored.
    return exception.getErrorCode() == DEADLOCK_CODE;
  }

  @Override
  public boolean connectionInvalidForException(SQLException exception)
  {
    // Never reports a connection invalid.
    return false;
  }
}
